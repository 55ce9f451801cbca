/*
 * Describes an HTTP request for an activity's player configuration. The host comes from
 * ConfigReader under ACTION_COVER_CONFIG, the query carries the activity id, the device IP and
 * fixed client and version values, and the response text is parsed into ActionLiveConfig.
 */
package com.lecloud.sdk.api.md.request;

import android.net.Uri;

import com.lecloud.sdk.api.config.ConfigReader;
import com.lecloud.sdk.api.md.entity.action.ActionLiveConfig;
import com.lecloud.sdk.http.request.HttpRequest;
import com.lecloud.sdk.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ActionCoverConfigRequest extends HttpRequest {
	private String activityId;

	public final void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public final Map<String, String> buildHttpClientParameter() {
		return new HashMap<String, String>();
	}

	public final Map<String, String> buildHttpHeadParameter() {
		return new HashMap<String, String>();
	}

	public final Uri.Builder buildUrl() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http");
		builder.authority(new ConfigReader()
				.getHost("ACTION_COVER_CONFIG"));
		builder.path("rtmp/getPlayerConfigeration");
		return builder;
	}

	public final Map<String, String> buildUrlParameter() {
		Map<String, String> map = new HashMap<String, String>();
		// activityId is null unless setActivityId ran before this map is built.
		map.put("activityId", this.activityId);
		map.put("ip", NetworkUtils.getIP());
		map.put("lientType", "3");
		map.put("ver", "v4");
		return map;
	}

	public final Object parseData(Object data) {
		if (data == null) {
			return null;
		}
		// Any failure while parsing, including text that is not a JSON object, yields null instead
		// of propagating.
		try {
			JSONObject json = new JSONObject(String.valueOf(data));
			return ActionLiveConfig.fromJson(json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
