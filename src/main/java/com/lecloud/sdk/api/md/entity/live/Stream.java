package com.lecloud.sdk.api.md.entity.live;

import org.json.JSONObject;

/**
 * 直播的一路流
 */
public class Stream {
	private String rateType;
	private String streamId;
	private String streamUrl;

	public static Stream fromJson(JSONObject json) {
		Stream stream = new Stream();
		stream.rateType = json.optString("rateType");
		stream.streamId = json.optString("streamId");
		stream.streamUrl = json.optString("streamUrl");
		return stream;
	}

	public String getRateType() {
		return rateType;
	}

	public String getStreamId() {
		return streamId;
	}

	public String getStreamUrl() {
		return streamUrl;
	}
}
