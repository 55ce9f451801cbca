/*
 * Builds the query parameters for one CDN statistics request: a fixed URL on the host configured
 * under CDN_STATS, the extra parameters a caller sets, and device, network and session fields
 * added when the parameters are built. Callers set the extras with setExtraParams before the
 * request executes, because buildUrlParameter reads them at that point. Headers and client
 * parameters stay empty, and the parsed result is null.
 */
package com.lecloud.sdk.api.stats.cdn;

import android.content.Context;
import android.net.Uri;

import com.lecloud.sdk.api.config.ConfigReader;
import com.lecloud.sdk.config.LeCloudPlayerConfig;
import com.lecloud.sdk.http.httputils.DataUtils;
import com.lecloud.sdk.http.request.HttpRequest;
import com.lecloud.sdk.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

public class CdnStatsRequest extends HttpRequest {
    /**
     * Shared by every instance and incremented once per buildUrlParameter call, so the no value
     * counts requests across all instances: the first gets 1, the next 2, and so on.
     */
    protected static int requestSequence;
    protected Map<String, String> extraParams;

    public CdnStatsRequest(Context context) {
        setContext(context);
    }

    public final void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }

    @Override
    public Map<String, String> buildHttpClientParameter() {
        return new HashMap();
    }

    @Override
    public Map<String, String> buildHttpHeadParameter() {
        return new HashMap();
    }

    @Override
    public Uri.Builder buildUrl() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("http");
        // The host is read from ConfigReader under the CDN_STATS key. The scheme and path are
        // fixed.
        builder.authority(new ConfigReader().getHost("CDN_STATS"));
        builder.path("3/cdn/");
        return builder;
    }

    @Override
    public Map<String, String> buildUrlParameter() {
        Map<String, String> params = new HashMap();
        // Extras go in first, so the fixed keys put below replace any extra with the same name.
        // For example, an extra url is replaced by the value from UrlUtils.getUrl.
        if (!(this.extraParams == null || this.extraParams.isEmpty())) {
            params.putAll(this.extraParams);
        }
        params.put("device", DataUtils.getDeviceName());
        params.put("os", DataUtils.getOSVersionName());
        params.put("nt", DataUtils.getNetType(this.mContext));
        params.put("ver", "1.0");
        params.put("pv", "4.4");
        params.put("ref", "-");
        String cf = LeCloudPlayerConfig.getInstance().getCf();
        // Terminal type: "t" for TV builds, "a" for everything else
        int typeIndex = -1;
        // Matches cf by hash and then by equals. Any other value leaves typeIndex at -1, which
        // keeps the default.
        switch (cf.hashCode()) {
            case 722941600:
                if (cf.equals("android-tv")) {
                    typeIndex = 0;
                    break;
                }
                break;
            case 936334787:
                if (cf.equals("android-app")) {
                    typeIndex = 1;
                    break;
                }
                break;
        }
        String terminalType = "a";
        switch (typeIndex) {
            case 0:
                terminalType = "t";
                break;
            case 1:
                terminalType = "a";
                break;
        }
        params.put("t", terminalType);
        // co joins the device id and the build time in milliseconds with an underscore, so
        // requests built in different milliseconds carry different values.
        params.put("co", new StringBuilder().append(DataUtils.generateDeviceId(this.mContext)).append("_").append(System.currentTimeMillis()).toString());
        StringBuilder sequenceBuilder = new StringBuilder();
        // Pre-increments the shared counter and sends the new value.
        int sequence = requestSequence + 1;
        requestSequence = sequence;
        params.put("no", sequenceBuilder.append(sequence).toString());
        params.put("url", UrlUtils.getUrl(this.mContext));
        return params;
    }

    @Override
    public Object parseData(Object obj) {
        return null;
    }
}
