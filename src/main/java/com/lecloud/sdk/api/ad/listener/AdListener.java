package com.lecloud.sdk.api.ad.listener;

import android.os.Bundle;

/**
 * 广告事件：7003 带 status_code 80000 为广告合并成功，80001 为无广告
 */
public interface AdListener {

	void onAdEvent(int event, Bundle bundle);
}
