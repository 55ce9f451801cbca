/*
 * Writes the message at debug level under the caller's tag.
 */
package com.letv.ads.utils;

import android.util.Log;

public class LogInfo {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
