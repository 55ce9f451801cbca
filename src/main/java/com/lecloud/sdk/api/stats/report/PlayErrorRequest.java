package com.lecloud.sdk.api.stats.report;

import android.content.Context;

/**
 * 播放出错上报
 */
public class PlayErrorRequest extends StatsRequest {

	public PlayErrorRequest(Context context) {
		super(context);
	}

	@Override
	public String getPath() {
		return "stats/playerror";
	}

	@Override
	public Object parseData(Object data) {
		return data;
	}
}
