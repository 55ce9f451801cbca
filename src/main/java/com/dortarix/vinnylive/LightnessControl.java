/*
 * Static helpers for screen brightness at two levels: setLightness and setLightnessMax change only
 * the given activity's window, while the remaining setters write system-wide settings through the
 * content resolver. Values use the system's 0 to 255 scale.
 */
package com.dortarix.vinnylive;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

public class LightnessControl {

	// 判断是否开启了自动亮度调节
	public static boolean isAutoBrightness(Activity activity) {
		// Any failure reading the mode, including a missing setting, is reported as not automatic.
		boolean automicBrightness = false;
		ContentResolver aContentResolver = activity.getContentResolver();
		try {
			automicBrightness = Settings.System.getInt(aContentResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Exception e) {
			return false;
		}
		return automicBrightness;
	}

	/**
	 * 设置当前窗口的亮度(即时生效)
	 */
	public static void setLightness(Activity activity, int progress) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// The window takes a 0..1 fraction, so 255 gives 1.0 and 128 about 0.5; values outside
		// 0..255 are passed on unchecked.
		lp.screenBrightness = progress / 255.0f;
		activity.getWindow().setAttributes(lp);
	}

	// 获得系统当前的亮度值(系统的亮度值为0-255)
	public static int getLightness(Activity activity) {
		// Returns 0 when the setting cannot be found.
		int defVal = 0;
		try {
			defVal = Settings.System.getInt(activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
		}
		return defVal;
	}

	// 停止自动亮度调节
	public static void stopAutoBrightness(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	// 开启亮度自动调节
	public static void startAutoBrightness(Activity activity) {
		Settings.System.putInt(activity.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	// 保存系统亮度并通知变化
	public static void saveBrightness(Activity activity, int progress) {
		// Writes the system brightness, then notifies observers of that setting's URI so they see
		// the change.
		Uri uri = Settings.System
				.getUriFor("screen_brightness");
		Settings.System.putInt(activity.getContentResolver(),
				"screen_brightness", progress);
		activity.getContentResolver().notifyChange(uri, null);
	}

	public static void setLightnessMax(Activity activity) {
		// Automatic mode is switched to manual before the window is set to full brightness.
		if (isAutoBrightness(activity))
			stopAutoBrightness(activity);
		setLightness(activity, 255);
	}
}
