package com.lecloud.sdk.config;

import java.util.Locale;

/**
 * 播放器全局配置
 */
public final class LeCloudPlayerConfig {
	private static final LeCloudPlayerConfig INSTANCE = new LeCloudPlayerConfig();

	/** 终端类型：android-app 为手机，android-tv 为电视 */
	private String cf = "android-app";
	private String spf = "0";

	private LeCloudPlayerConfig() {
	}

	public static LeCloudPlayerConfig getInstance() {
		return INSTANCE;
	}

	public String getCf() {
		return cf;
	}

	public String getSpf() {
		return spf;
	}

	/** 当前语言，如 zh_cn */
	public static String getLangParam() {
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		return (locale.getLanguage() + (country.length() > 0 ? "_" + country : "")).toLowerCase(Locale.US);
	}
}
