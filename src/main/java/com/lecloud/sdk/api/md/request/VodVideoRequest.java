/*
 * Builds the on-demand video request against the GPC host at /gpc.php and parses the reply into
 * Video. buildUrlParameter fills the query from the caller Bundle and from fixed client values. It
 * then signs a subset of those values through buildSign and SignUtils and adds the result as
 * "sign".
 */
package com.lecloud.sdk.api.md.request;

import android.net.Uri;
import android.os.Bundle;

import com.lecloud.sdk.api.config.ConfigReader;
import com.lecloud.sdk.api.md.entity.vod.cloud.Video;
import com.lecloud.sdk.config.LeCloudPlayerConfig;
import com.lecloud.sdk.http.request.HttpRequest;
import com.lecloud.sdk.utils.SignUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class VodVideoRequest extends HttpRequest {
	private Bundle params;

	// Signs the sorted cf/format/ran/uu/vu/ver pairs together with the secret
	private static String buildSign(Map<String, String> parms) {
		List<String> list = new ArrayList<String>(parms.keySet());
		// Sorting fixes the order as cf, format, ran, uu, ver, vu, e.g.
		// "cfandroidformatjsonran5uu7ver2.1vu9", before the constant is appended.
		Collections.sort(list);
		StringBuffer buffer = new StringBuffer();
		try {
			for (String key : list) {
				String value = parms.get(key);
				if ((key.equals("cf")) || (key.equals("format"))
						|| (key.equals("ran")) || (key.equals("uu"))
						|| (key.equals("vu")) || (key.equals("ver"))) {
					// A missing Bundle value appends the text "null", because that is how
					// StringBuffer appends a null String.
					buffer.append(key).append(value);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		buffer.append("YOUR_SIGN_SECRET");
		String str = buffer.toString();
		str = SignUtils.sign(str);
		return str;
	}

	public final void setParams(Bundle params) {
		this.params = params;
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
		builder.authority(new ConfigReader().getHost("GPC"));
		builder.path("/" + "gpc.php");
		return builder;
	}

	public final Map<String, String> buildUrlParameter() {
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("cf", "android");
		parms.put("format", "json");
		parms.put("ran", this.params.getString("ran"));
		parms.put("uu", this.params.getString("uuid"));
		parms.put("vu", this.params.getString("vuid"));
		parms.put("ver", "2.1");
		parms.put("pver", "android_1.0.1");
		parms.put("payer_name", this.params.getString("payname"));
		parms.put("check_code", this.params.getString("checkCode"));
		parms.put("plat", "android2.1");
		// The sign must be computed after the six signed keys are in the map. Keys added later,
		// such as p and pu, never take part in the signature.
		String sign = buildSign(parms);
		parms.put("sign", sign);
		parms.put("p", this.params.getString("businessline"));
		parms.put("playid", "0");
		parms.put("pf", "android");
		parms.put("spf", LeCloudPlayerConfig.getInstance().getSpf());
		parms.put("pu", this.params.getString("pu"));
		parms.put("lang", LeCloudPlayerConfig.getLangParam());
		return parms;
	}

	public final Object parseData(Object data) {
		try {
			// Null data becomes "null", which is not a JSON object, so the catch returns null; any
			// other failure also yields null.
			JSONObject json = new JSONObject(String.valueOf(data));
			return Video.fromJson(json);
		} catch (Exception e) {
		}
		return null;
	}

}
