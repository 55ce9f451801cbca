package com.lecloud.sdk.api.stats.report;

import android.content.Context;

/**
 * 应用启动上报
 */
public class AppRunRequest extends StatsRequest {

	public AppRunRequest(Context context) {
		super(context);
	}

	@Override
	public String getPath() {
		return "stats/apprun";
	}

	@Override
	public Object parseData(Object data) {
		return data;
	}
}
