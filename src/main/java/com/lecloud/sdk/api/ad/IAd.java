/*
 * Ad contract: only init may throw a checked exception, and results arrive through the AdListener
 * given to setAdListener.
 */
package com.lecloud.sdk.api.ad;

import android.content.Context;
import android.os.Bundle;

import com.lecloud.sdk.api.ad.listener.AdListener;

/**
 * 广告：初始化、请求广告数据，结果交给 AdListener
 */
public interface IAd {

	void init(Context context, Bundle bundle) throws Exception;

	void getAdData(Bundle bundle);

	void setAdListener(AdListener listener);
}
