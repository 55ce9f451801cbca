package com.lecloud.sdk.api.playrecord;

import android.content.Context;

import com.lecloud.sdk.api.stats.report.StatsRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 播放记录上报：一次播放的开始和结束，带内容 id、时长和播放位置（秒）
 */
public class PlayReporter {
	private final Context context;
	private String contentId;

	public PlayReporter(Context context) {
		this.context = context;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void reportStart(long duration, long position) {
		report("start", duration, position);
	}

	public void reportStop(long duration, long position) {
		report("stop", duration, position);
	}

	private void report(String act, long duration, long position) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cid", contentId);
		params.put("act", act);
		params.put("dur", String.valueOf(duration));
		params.put("pos", String.valueOf(position));
		StatsRequest request = new StatsRequest(context) {
			@Override
			public String getPath() {
				return "stats/playrecord";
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
