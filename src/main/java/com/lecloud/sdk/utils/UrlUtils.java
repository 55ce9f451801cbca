package com.lecloud.sdk.utils;

import android.content.Context;

/**
 * 请求中标识调用方应用的参数
 */
public final class UrlUtils {

	private UrlUtils() {
	}

	/** 应用的 key（keyType 2：应用包名） */
	public static String getKey(Context context) {
		return context.getPackageName();
	}

	/** 统计中的来源地址：app://应用包名 */
	public static String getUrl(Context context) {
		return "app://" + context.getPackageName();
	}
}
