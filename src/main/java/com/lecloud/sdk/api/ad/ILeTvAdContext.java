/*
 * Caller-supplied description of the video an ad request needs; every value is a string except the
 * Context and the numeric request type.
 */
package com.lecloud.sdk.api.ad;

import android.content.Context;

/**
 * 乐视广告上下文：广告请求和广告合并所用的视频信息，由调用方实现
 */
public interface ILeTvAdContext extends IAdContext {

	Context getContext();

	/** 正片地址，与广告合并 */
	String getVideoUrl();

	String getArkId();

	String getExt();

	String getSid();

	/** 视频时长 */
	String getVlen();

	String getVid();

	/** 1 到 4，请求时转为 adReqType 0 到 3 */
	int getAdReqType();
}
