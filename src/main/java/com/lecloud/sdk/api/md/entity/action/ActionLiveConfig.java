/*
 * Reads an activity's player settings: the online-count flag and the logo and loading image URLs.
 */
package com.lecloud.sdk.api.md.entity.action;

import org.json.JSONObject;

/**
 * 活动的播放器配置
 */
public class ActionLiveConfig {
	private int personNumStatus;
	private String logo;
	private String loading;

	public static ActionLiveConfig fromJson(JSONObject json) {
		ActionLiveConfig config = new ActionLiveConfig();
		// optInt yields 0 when the key is absent or not numeric; logo and loading become "" when
		// absent.
		config.personNumStatus = json.optInt("personNumStatus");
		config.logo = json.optString("logo");
		config.loading = json.optString("loading");
		return config;
	}

	/** 1 显示在线人数 */
	public int getPersonNumStatus() {
		return personNumStatus;
	}

	public String getLogo() {
		return logo;
	}

	public String getLoading() {
		return loading;
	}
}
