/*
 * Formats millisecond timestamps into three fixed patterns in the device's default time zone.
 */
package com.talbetec.angelwx.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtil {

	/** 登录时间，如 2016-05-01 08:30:00 */
	public static String parserTime1(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	/** 列表“最近更新”时间，如 05-01 08:30 */
	public static String formatDateTime(long time) {
		return format("MM-dd HH:mm", time);
	}

	/** 日期，与日期选择拼出的 年-月-日 一样不补零，如 2016-5-1 */
	public static String getDay(long time) {
		return format("yyyy-M-d", time);
	}

	private static String format(String pattern, long time) {
		// Creates a new SimpleDateFormat on each call, because that class keeps mutable state and
		// is not meant to be shared between threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}
}
