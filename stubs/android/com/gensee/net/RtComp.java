/*
 * Stand-in for the live-class SDK's room join helper (com.gensee): the app only declares a field of
 * it. It connects nowhere.
 */
package com.gensee.net;

public class RtComp {
}
