package com.lecloud.sdk.api.md.entity.vod.cloud;

import org.json.JSONObject;

/**
 * 一种码率的播放地址；main_url 为 Base64 编码
 */
public class MediaEntity {
	private String vtype;
	private String main_url;

	public static MediaEntity fromJson(JSONObject json) {
		MediaEntity media = new MediaEntity();
		media.vtype = json.optString("vtype");
		media.main_url = json.optString("main_url");
		return media;
	}

	public String getVtype() {
		return vtype;
	}

	public String getMain_url() {
		return main_url;
	}
}
