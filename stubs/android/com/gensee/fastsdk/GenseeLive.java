/*
 * Stand-in for the live-class SDK's entry point (com.gensee), a service that can't be had here. It
 * takes a start request, keeps it (getStarted) and tells the caller the class started with a toast
 * naming the live number and the mode. It logs in nowhere and captures, publishes or streams
 * nothing.
 */
package com.gensee.fastsdk;

import android.content.Context;
import android.widget.Toast;

import com.gensee.entity.InitParam;
import com.gensee.fastsdk.core.GSFastConfig;

import java.util.ArrayList;
import java.util.List;

public class GenseeLive {
	/** One start request as the stand-in received it. */
	public static class Start {
		public final InitParam param;
		public final boolean publish;

		Start(InitParam param, boolean publish) {
			this.param = param;
			this.publish = publish;
		}
	}

	private static final List<Start> started = new ArrayList<Start>();

	public static void startLive(Context context, GSFastConfig config, InitParam param) {
		started.add(new Start(param, config.isPublish()));
		Toast.makeText(context, (config.isPublish() ? "直播已开始（主讲）：" : "已进入直播：") + param.getNumber(),
				Toast.LENGTH_SHORT).show();
	}

	/** The start requests received so far, oldest first. */
	public static List<Start> getStarted() {
		return started;
	}
}
