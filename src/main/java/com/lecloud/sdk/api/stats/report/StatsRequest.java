/*
 * Builds the query for a statistics report sent over plain HTTP. buildUrl takes the host from the
 * STATS entry of HostConfig and the path from the subclass. buildUrlParameter fills a fixed set of
 * client, device and network fields, then lays the caller's setParams map over them, so a caller's
 * key replaces a default of the same name.
 */
package com.lecloud.sdk.api.stats.report;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.lecloud.sdk.api.host.HostConfig;
import com.lecloud.sdk.config.LeCloudPlayerConfig;
import com.lecloud.sdk.http.httputils.DataUtils;
import com.lecloud.sdk.http.request.HttpRequest;
import com.lecloud.sdk.utils.DisplayUtils;
import com.braroto.cmf.CmfHelper;

import java.util.HashMap;
import java.util.Map;

public abstract class StatsRequest extends HttpRequest {
	
	protected Map<String, String> parameters;

	public StatsRequest(Context context) {
		setContext(context);
	}

    public abstract String getPath();
    
	/**
	 * The map is kept by reference and read only when buildUrlParameter runs, so changes made to
	 * it before then still reach the query.
	 */
	public final void setParams(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	@Override
	public Map<String, String> buildHttpClientParameter() {
		return new HashMap<String, String>();
	}

	@Override
	public Map<String, String> buildHttpHeadParameter() {
		return new HashMap<String, String>();
	}

	@Override
	public Uri.Builder buildUrl() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http");
		builder.authority(new HostConfig().getValue("STATS"));
		String path = getPath();
		if (path != null) {
			builder.path(path);
		}
		return builder;
	}

	@Override
	public Map<String, String> buildUrlParameter() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ver", "3.0.5");
		params.put("p1", "3");
		// Only the exact value android-tv selects the first pair of p2 and p3 codes; any other
		// value gets the second pair.
		String cf = LeCloudPlayerConfig.getInstance().getCf();
		if(cf.equals("android-tv")){
			params.put("p2", "33");
			params.put("p3", "330");
		}else{
			params.put("p2", "32");
			params.put("p3", "322");
		}
		params.put("auid", DataUtils.generateDeviceId(mContext));
		params.put("nt", DataUtils.getNetType(mContext));
		// A new random number is drawn on every call, so no two built queries are equal.
		params.put("r",Math.random()+"");
		Pair<Integer, Integer> displayResolution = DisplayUtils.getDisplayResolution(mContext);
		params.put("mac", DataUtils.getMacAddress(mContext));
		params.put("os", "android");
		params.put("osv", DataUtils.getOSVersionName());
		params.put("app", "4.4");
		params.put("bd", DataUtils.getBrandName());
		params.put("xh", DataUtils.getDeviceName());
		// Joins the two resolution values with an underscore, first then second, e.g. 1920 and
		// 1080 give 1920_1080.
		params.put("ro", displayResolution.first + "_" + displayResolution.second);
		String cdeVersion = CmfHelper.getInstance().getCdeVersion();
		params.put("cdev", cdeVersion);
		params.put("caid", "600");
		if (parameters != null) {
			params.putAll(parameters);
		}
		return params;
	}


}
