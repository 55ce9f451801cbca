package com.letv.ads.client;

/**
 * 客户端（播放器）交给广告 SDK 的功能，ClientInPlayerFunction 为其默认实现
 */
public interface ADClientFunction {
}
