package com.lecloud.sdk.api.md.entity.vod;

/**
 * 统计所需的点播视频信息
 */
public interface VideoHolder {
	String getCid();

	String getPid();

	String getVideoId();

	String getUU();

	String getVU();

	String getUserId();
}
