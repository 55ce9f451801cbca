/*
 * Parses one camera's id and play type.
 */
package com.lecloud.sdk.api.md.entity.action;

import org.json.JSONObject;

/**
 * 活动中的一个机位（一路直播）
 */
public class LiveInfo {
	private String liveId;
	/** 1 rtmp，2 hls */
	private int playType;

	public static LiveInfo fromJson(JSONObject json) {
		LiveInfo info = new LiveInfo();
		info.liveId = json.optString("liveId");
		// An absent playType defaults to 1, so playTypeHls is true only for an explicit 2.
		info.playType = json.optInt("playType", 1);
		return info;
	}

	public String getLiveId() {
		return liveId;
	}

	public boolean playTypeHls() {
		return playType == 2;
	}
}
