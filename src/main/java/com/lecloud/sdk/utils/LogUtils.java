package com.lecloud.sdk.utils;

import android.os.Bundle;

/**
 * 统计日志内容
 */
public final class LogUtils {

	private LogUtils() {
	}

	/** 两个 Bundle 的全部键值，形如 k1=v1&k2=v2，为 null 的 Bundle 略过 */
	public static String buildLogContent(Bundle status, Bundle extras) {
		StringBuilder sb = new StringBuilder();
		for (Bundle bundle : new Bundle[] { status, extras }) {
			if (bundle != null) {
				for (String key : bundle.keySet()) {
					sb.append(sb.length() == 0 ? "" : "&").append(key).append('=').append(bundle.get(key));
				}
			}
		}
		return sb.toString();
	}
}
