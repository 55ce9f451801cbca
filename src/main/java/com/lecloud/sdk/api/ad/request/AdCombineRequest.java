/*
 * Describes a request to the "m3u8api/" path that combines an ad HLS stream with a video URL.
 * Setters fill fields that buildUrlParameter copies into the query keys "ahl", "vl" and "atl", and
 * parseData turns the JSON text response into an AdCombineInfo.
 */
package com.lecloud.sdk.api.ad.request;

import com.lecloud.sdk.api.ad.entity.AdCombineInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告、视频合并请求
 */
public final class AdCombineRequest extends AdBaseRequest {

    private String videoUrl;
    private String adHlsUrl;
    /**
     * Sent as "atl"; clearAdTimeLength resets it to null.
     */
    private String adTimeLength;

    public final void clearAdTimeLength() {
        adTimeLength = null;
    }

    public final void setAdHlsUrl(String adHlsUrl) {
        this.adHlsUrl = adHlsUrl;
    }

    @Override
    public final String getRequestPath() {
        return "m3u8api/";
    }

    public final void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public final Map<String, String> buildUrlParameter() {
        // A fresh map is built on each call, so setter calls affect only later builds; unset
        // fields go in as null values.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("ahl", adHlsUrl);
        parameters.put("vl", videoUrl);
        parameters.put("atl", adTimeLength);
        return parameters;
    }

    @Override
    public final Object parseData(Object result) {
        if (result == null) {
            return null;
        }
        JSONObject jobj = null;
        try {
            // The result must be a String, because the cast is not guarded. Malformed JSON is
            // logged and yields null instead of an AdCombineInfo.
            jobj = new JSONObject((String)result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj != null ? new AdCombineInfo(jobj) : null;
    }
}
