package com.letv.ads.client;

/**
 * 广告点击监听，交给广告 SDK
 */
public interface ADClickListener {
}
