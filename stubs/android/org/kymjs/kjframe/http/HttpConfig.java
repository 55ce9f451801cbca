/*
 * Stand-in for KJFrame's HttpConfig. cacheTime (minutes) is kept for the screens that set it; this
 * replacement keeps no cache, so every request reaches the server.
 */
package org.kymjs.kjframe.http;

public class HttpConfig {
	public int cacheTime = 5;
}
