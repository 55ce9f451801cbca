/*
 * Holds the two fields of an ad-combine reply.
 */
package com.lecloud.sdk.api.ad.entity;

import org.json.JSONObject;

/**
 * 广告合并结果
 */
public class AdCombineInfo {

	/** 每条广告合并后的时长，逗号分隔，与请求中广告的顺序一致；不大于 0 为该条未合并 */
	public String ahs;
	/** 合并后（广告加正片）的播放地址 */
	public String muri;

	public AdCombineInfo(JSONObject json) {
		// Passing null as the fallback leaves a missing key as null, not "".
		ahs = json.optString("ahs", null);
		muri = json.optString("muri", null);
	}
}
