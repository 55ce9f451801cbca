/*
 * Fetches activity info for the player, reusing LiveInfoRequest's plumbing but keeping its own
 * Bundle in actionParams and its own host key, ACTION. LiveInfoRequest's Base64 unwrapping helper
 * is private, so parseData here reads the response JSON directly into ActionInfo.
 */
package com.lecloud.sdk.api.md.request;

import android.net.Uri;
import android.os.Bundle;

import com.lecloud.sdk.api.config.ConfigReader;
import com.lecloud.sdk.api.md.entity.action.ActionInfo;
import com.lecloud.sdk.config.LeCloudPlayerConfig;
import com.lecloud.sdk.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionInfoRequest extends LiveInfoRequest {
	protected Bundle actionParams;

	public final String getRequestPath() {
		return "rtmp/getActivityInfoForPlayer";
	}

	public final void setParams(Bundle params) {
		this.actionParams = params;
	}

	public final Uri.Builder buildUrl() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http");
		builder.authority(new ConfigReader().getHost("ACTION"));
		builder.path("rtmp/getActivityInfoForPlayer");
		return builder;
	}

	public final Map<String, String> buildUrlParameter() {
		Map<String, String> parms = new HashMap<String, String>();
		// setParams must run first, because a null actionParams throws NullPointerException at
		// this line. The Bundle keys "businessline" and "actionId" differ from the query names
		// they fill.
		parms.put("p", this.actionParams.getString("businessline"));
		parms.put("activityId", this.actionParams.getString("actionId"));
		parms.put("ver", "v4");
		parms.put("key", UrlUtils.getKey(this.mContext
				.getApplicationContext()));
		parms.put("keyType", "2");
		parms.put("cf", LeCloudPlayerConfig.getInstance().getCf());
		parms.put("spf", LeCloudPlayerConfig.getInstance().getSpf());
		parms.put("pf", "android");
		return parms;
	}

	public final Object parseData(Object data) {
		if (data == null) {
			return null;
		}
		// Only JSONException is caught here, so other runtime failures from ActionInfo.fromJson
		// propagate to the caller.
		try {
			JSONObject json = new JSONObject(String.valueOf(data));
			return ActionInfo.fromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
