/*
 * Stand-in for the ad plugin loader (com.letv.plugin.pluginloader), outside code that can't be had
 * here: a plugin jar's classes are those of its package on the class path (the stand-in plugin
 * com.letv.adsdk for Letv_Ads.apk).
 */
package com.letv.plugin.pluginloader.loader;

import android.content.Context;

public final class JarLoader {
	private JarLoader() {
	}

	/** The class pkg.cls of the jar, or null when the jar holds no such class. */
	public static Class<?> loadClass(Context context, String jarName, String pkg, String cls) {
		try {
			return Class.forName(pkg + "." + cls, true, getJarClassLoader(context, jarName, pkg));
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static ClassLoader getJarClassLoader(Context context, String jarName, String pkg) {
		return JarLoader.class.getClassLoader();
	}
}
