package com.lecloud.sdk.api.ad;

/**
 * 广告上下文：调用方交给广告的播放信息
 */
public interface IAdContext {
}
