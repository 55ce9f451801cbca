/*
 * Stand-in for the live-class SDK's room object (com.gensee), which no registry serves: the app
 * only creates one and never calls it. It joins no room and streams nothing.
 */
package com.gensee.room;

public class RtSdk {
}
