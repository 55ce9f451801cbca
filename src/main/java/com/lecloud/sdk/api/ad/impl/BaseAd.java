/*
 * Base IAd that stores the ad context and the listener, while init and getAdData do nothing unless
 * a subclass overrides them. adApkFound is static, so it is shared by every instance, and
 * LeTvAdController.init sets it.
 */
package com.lecloud.sdk.api.ad.impl;

import android.content.Context;
import android.os.Bundle;

import com.lecloud.sdk.api.ad.IAd;
import com.lecloud.sdk.api.ad.IAdContext;
import com.lecloud.sdk.api.ad.listener.AdListener;

public class BaseAd implements IAd {

    public static boolean adApkFound;
    public AdListener adListener;
    private IAdContext adContext;

    public BaseAd(IAdContext context) {
        adContext = context;
    }

    @Override
    public void init(Context context, Bundle bundle) throws Exception {
    }

    @Override
    public void getAdData(Bundle bundleInfo) {

    }

    @Override
    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }
}
