package com.lecloud.sdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

/**
 * 屏幕工具
 */
public final class DisplayUtils {

	private DisplayUtils() {
	}

	/** 屏幕分辨率：宽、高（像素） */
	public static Pair<Integer, Integer> getDisplayResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Pair<Integer, Integer>(dm.widthPixels, dm.heightPixels);
	}
}
