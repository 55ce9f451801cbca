/*
 * Stand-in for the iResearch audience tracker (cn.com.iresearch.vvtracker), an outside measuring
 * service that can't be had here: the calls the SDK makes are accepted and nothing is sent.
 */
package cn.com.iresearch.vvtracker;

import android.content.Context;

public final class IRVideo {
	private static final IRVideo INSTANCE = new IRVideo();

	private IRVideo() {
	}

	public static IRVideo getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String uaId) {
	}

	public void videoPlay(Context context) {
	}

	public void videoEnd(Context context) {
	}
}
