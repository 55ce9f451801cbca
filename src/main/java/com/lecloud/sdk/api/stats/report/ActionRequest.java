package com.lecloud.sdk.api.stats.report;

import android.content.Context;

/**
 * 播放动作上报（init、play、time、block 等）
 */
public class ActionRequest extends StatsRequest {

	public ActionRequest(Context context) {
		super(context);
	}

	@Override
	public String getPath() {
		return "stats/action";
	}

	@Override
	public Object parseData(Object data) {
		return data;
	}
}
