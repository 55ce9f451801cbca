/*
 * Requests the node list from a complete URL given through setUrl, adds no query, header or client
 * parameters, and parses the reply into NodeInfoList.
 */
package com.lecloud.sdk.api.md.request;

import android.net.Uri;

import com.lecloud.sdk.api.md.entity.live.NodeInfoList;
import com.lecloud.sdk.http.request.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class NodeInfoListRequest extends HttpRequest {
	private String url;

	public final void setUrl(String url) {
		this.url = url;
	}

	public final Map<String, String> buildHttpClientParameter() {
		return new HashMap<String, String>();
	}

	public final Map<String, String> buildHttpHeadParameter() {
		return new HashMap<String, String>();
	}

	public final Uri.Builder buildUrl() {
		// setUrl must run before this; the stored URL is used as given, query included.
		return Uri.parse(this.url).buildUpon();
	}

	public final Map<String, String> buildUrlParameter() {
		return new HashMap<String, String>();
	}

	public final Object parseData(Object data) {
		try {
			// Null data becomes the text "null", which is not a JSON object, so it reaches the
			// catch and returns null.
			JSONObject json = new JSONObject(String.valueOf(data));
			return NodeInfoList.fromJson(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
