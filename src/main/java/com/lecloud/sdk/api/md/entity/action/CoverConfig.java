/*
 * Copies the logo and loading image URLs out of an ActionLiveConfig; either can be "" when the
 * reply lacked it.
 */
package com.lecloud.sdk.api.md.entity.action;

/**
 * 播放器上盖的图：台标和加载图
 */
public class CoverConfig {
	private String logoUrl;
	private String loadingUrl;

	public static CoverConfig fromActionLiveConfig(ActionLiveConfig config) {
		CoverConfig cover = new CoverConfig();
		cover.logoUrl = config.getLogo();
		cover.loadingUrl = config.getLoading();
		return cover;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getLoadingUrl() {
		return loadingUrl;
	}
}
