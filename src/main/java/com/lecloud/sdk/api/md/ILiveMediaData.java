/*
 * Adds live requests, with or without an id, a GSLB lookup and the activity start time.
 */
package com.lecloud.sdk.api.md;

/**
 * 直播媒资
 */
public interface ILiveMediaData extends IMediaData {
	String getmActivityBeginTime();

	void requestGSLB(String url);

	void requestLive();

	void requestLive(String liveId);
}
