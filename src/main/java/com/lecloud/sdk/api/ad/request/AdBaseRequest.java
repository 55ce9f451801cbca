/*
 * Shared URL building for ad-server requests; subclasses supply the path and may override the
 * other builders, which return null here.
 */
package com.lecloud.sdk.api.ad.request;

import android.net.Uri;
import android.text.TextUtils;

import com.lecloud.sdk.api.config.ConfigReader;
import com.lecloud.sdk.http.request.HttpRequest;

import java.util.Map;

/**
 * 广告服务请求基类：发往广告服务器（配置名 AD）下 getRequestPath 的地址，带上 mark
 */
public abstract class AdBaseRequest extends HttpRequest {

	private String mark;

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getRequestPath() {
		return null;
	}

	@Override
	public Map<String, String> buildHttpClientParameter() {
		return null;
	}

	@Override
	public Map<String, String> buildHttpHeadParameter() {
		return null;
	}

	@Override
	public Uri.Builder buildUrl() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http");
		// When app.server is set, it replaces the configured AD host.
		builder.authority(new ConfigReader().getHost("AD"));
		String path = getRequestPath();
		if (path != null) {
			builder.path(path);
		}
		if (!TextUtils.isEmpty(mark)) {
			builder.appendQueryParameter("mark", mark);
		}
		return builder;
	}

	@Override
	public Map<String, String> buildUrlParameter() {
		return null;
	}

	@Override
	public Object parseData(Object data) {
		return data;
	}
}
