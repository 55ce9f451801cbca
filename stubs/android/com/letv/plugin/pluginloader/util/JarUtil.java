/*
 * Stand-in for the ad plugin loader (com.letv.plugin.pluginloader), outside code that can't be had
 * here. The real loader unpacks the plugin jars shipped in the app's assets (ad_jars/); here the
 * stand-in plugin's classes are on the class path already, so there is nothing to unpack.
 */
package com.letv.plugin.pluginloader.util;

import android.content.Context;

public final class JarUtil {
	private JarUtil() {
	}

	public static void initJars(Context context) {
		initJars(context, "");
	}

	public static void initJars(Context context, String jarName) {
	}
}
