/*
 * Reads the default display's pixel size from the Activity's WindowManager into a small mutable
 * holder.
 */
package com.dortarix.vinnylive;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具
 */
public class GestureUtils {

	public static class Screen {
		public int widthPixels;
		public int heightPixels;

		public Screen(int widthPixels, int heightPixels) {
			this.widthPixels = widthPixels;
			this.heightPixels = heightPixels;
		}
	}

	// 当前屏幕的像素宽高，每次返回新对象
	public static Screen getScreenPix(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Values follow the current orientation, so width and height swap after a rotation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new Screen(dm.widthPixels, dm.heightPixels);
	}
}
