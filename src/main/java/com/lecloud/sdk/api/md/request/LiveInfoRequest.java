/*
 * Builds the live-stream play-info request from a caller Bundle and turns the reply into LiveInfo.
 * The host comes from ConfigReader under LIVE, and the path comes from getRequestPath, which
 * subclasses may override. The reply may wrap its payload as Base64 text under "value", and
 * parseData unwraps it before parsing.
 */
package com.lecloud.sdk.api.md.request;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.lecloud.sdk.api.config.ConfigReader;
import com.lecloud.sdk.api.md.entity.live.LiveInfo;
import com.lecloud.sdk.http.request.HttpRequest;
import com.lecloud.sdk.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LiveInfoRequest extends HttpRequest {
	protected Bundle params;

	// Returns the Base64-decoded "value" field, or the whole JSON when it is missing
	private static String decodeJsonValue(JSONObject json) {
		String jsonValue = null;
		try {
			// A missing "value" key throws JSONException, which lands in the catch and returns the
			// raw JSON text instead.
			String value = json.getString("value");

			if (value != null) {
				jsonValue = new String(Base64.decode(value, 0));
			}
		} catch (Exception e) {
			jsonValue = json.toString();
		}
		return jsonValue;
	}

	public String getRequestPath() {
		return "/v3/rtmp/rtmplive/playInfo";
	}

	public void setParams(Bundle params) {
		this.params = params;
	}

	public Map<String, String> buildHttpClientParameter() {
		return new HashMap<String, String>();
	}

	public Map<String, String> buildHttpHeadParameter() {
		return new HashMap<String, String>();
	}

	public Uri.Builder buildUrl() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http");
		builder.authority(new ConfigReader()
				.getHost("LIVE"));
		String path = getRequestPath();
		// A null path from an overriding getRequestPath leaves the builder path unset.
		if (path != null) {
			builder.path(path);
		}
		return builder;
	}

	public Map<String, String> buildUrlParameter() {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("p", this.params.getString("businessline"));
		// A missing "usehls" key reads as false, so the default playType is 1.
		int playType = this.params.getBoolean("usehls") ? 2 : 1;
		parms.put("playType", String.valueOf(playType));
		parms.put("key", UrlUtils.getKey(this.mContext
				.getApplicationContext()));
		parms.put("keyType", "2");
		String liveid;
		// liveid takes priority over streamid; when both are empty, neither id is sent.
		if (!TextUtils.isEmpty(this.params.getString("liveid"))) {
			liveid = this.params.getString("liveid");
			parms.put("liveId", liveid);
		} else if (!TextUtils.isEmpty(this.params.getString("streamid"))) {
			liveid = this.params.getString("streamid");
			parms.put("streamId", liveid);
		}
		parms.put("pu", this.params.getString("pu"));
		if (this.params.getBoolean("isletv")) {
			parms.put("isLetv", "1");
		}
		parms.put("cuid", this.params.getString("cuid"));
		parms.put("utoken", this.params.getString("utoken"));
		return parms;
	}

	public Object parseData(Object data) {
		if (data == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(String.valueOf(data));
			// Reparses the unwrapped text, e.g. {"value":"<base64 of an object>"} becomes that
			// inner object; any failure here returns null.
			json = new JSONObject(decodeJsonValue(json));
			return LiveInfo.fromJson(json);
		} catch (Exception e) {
		}
		return null;
	}
}
