/*
 * Shared media contract: set the params and the listener, look up a URL by rate, and cancel.
 */
package com.lecloud.sdk.api.md;

import android.os.Bundle;

import com.lecloud.sdk.listener.MediaDataListener;

/**
 * 媒资数据
 */
public interface IMediaData {
	void setMediaDataListener(MediaDataListener listener);

	void setMediaDataParams(Bundle bundle);

	String findUrlByRate(String rate);

	String getUserId();

	String getVideoId();

	void cancel();
}
