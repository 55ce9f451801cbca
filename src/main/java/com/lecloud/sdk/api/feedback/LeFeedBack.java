/*
 * Static-only sender of playback-error feedback to the stats server.
 */
package com.lecloud.sdk.api.feedback;

import android.content.Context;

import com.lecloud.sdk.api.stats.report.StatsRequest;

import java.util.Map;

/**
 * 播放出错反馈
 */
public final class LeFeedBack {

	private LeFeedBack() {
	}

	/** 上报一次播放出错，params 为错误码、内容 id、日志内容等 */
	public static void postPlayError(Context context, Map<String, String> params) {
		// Anonymous request for the path "stats/feedback"; the reply is passed through unparsed,
		// and nothing here waits for it after executeOnPoolExecutor.
		StatsRequest request = new StatsRequest(context) {
			@Override
			public String getPath() {
				return "stats/feedback";
			}

			@Override
			public Object parseData(Object data) {
				return data;
			}
		};
		request.setParams(params);
		request.executeOnPoolExecutor();
	}
}
