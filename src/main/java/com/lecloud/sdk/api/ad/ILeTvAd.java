/*
 * Lets the player report ad playback to the ad: start, progress, pause, resume, completion, load
 * error and click.
 */
package com.lecloud.sdk.api.ad;

/**
 * 乐视广告：在 IAd 之上，播放器把广告的播放状态报给广告
 */
public interface ILeTvAd extends IAd {

	void onAdPlayComplete();

	void onAdPlayStart();

	void onAdPaused();

	void onAdResumed();

	void onAdLoadError();

	void clickAd();

	void onAdPlayProgress(int position);

	/** 广告已播放的总时长（秒） */
	void adTime(int playtime);
}
