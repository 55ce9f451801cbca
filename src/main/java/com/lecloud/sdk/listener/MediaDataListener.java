package com.lecloud.sdk.listener;

import android.os.Bundle;

/**
 * 媒资请求的结果：event 6000 点播、6001 直播、6002 调度、6003 活动；bundle 中有 status_code 等
 */
public interface MediaDataListener {
	void onMediaDataEvent(int event, Bundle bundle);
}
