/*
 * Stand-in for the live-class SDK's room callback type (com.gensee): the app only declares a field
 * of it. It receives nothing.
 */
package com.gensee.room;

public class RtSimpleImpl {
}
