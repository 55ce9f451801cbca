package com.letv.ads.client;

/**
 * 广告服务出错时由广告 SDK 回调
 */
public interface IAdServiceListener {

	/**
	 * The ad SDK chooses the eventCode that identifies the failure.
	 */
	void onAdServiceError(int eventCode);
}
