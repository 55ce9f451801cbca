/*
 * Stand-in for the ad plugin loader (com.letv.plugin.pluginloader), outside code that can't be had
 * here: the stand-in plugin's resources are the app's own (its R is generated into the app), so
 * there is nothing to load.
 */
package com.letv.plugin.pluginloader.loader;

import android.content.Context;

public final class JarResources {
	private JarResources() {
	}

	public static JarResources getResourceByCl(ClassLoader loader, Context context) {
		return new JarResources();
	}
}
