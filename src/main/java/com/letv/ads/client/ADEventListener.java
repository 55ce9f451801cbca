package com.letv.ads.client;

import android.os.Message;

/**
 * 广告 SDK 收播放事件：what 为事件码（201 开始，202 暂停，203 继续，204 完成，213 加载失败，
 * 217 进度，102 点击），data 中 "adInfo" 为该条广告
 */
public interface ADEventListener {

	/**
	 * Read the event code from what and the ad from data's "adInfo".
	 */
	void onADEvent(Message message);
}
