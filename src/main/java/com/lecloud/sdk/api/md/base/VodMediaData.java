/*
 * Requests on-demand video data through VodVideoRequest and reports event 6000: status 600001 plus
 * the Video on success, 600003 on a server error, 600004 when there is no result. Each request
 * carries a "ran" timestamp in seconds. A server code of 10071 resends the request with the
 * server's timestamp, at most twice until setMediaDataParams resets the count. findUrlByRate then
 * picks the media entry of a type and Base64-decodes its main URL.
 */
package com.lecloud.sdk.api.md.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.lecloud.sdk.api.md.IVodMediaData;
import com.lecloud.sdk.api.md.entity.vod.cloud.MediaEntity;
import com.lecloud.sdk.api.md.entity.vod.cloud.Video;
import com.lecloud.sdk.api.md.request.VodVideoRequest;
import com.lecloud.sdk.http.logutils.LeLog;
import com.lecloud.sdk.http.request.HttpRequest;

import java.nio.charset.Charset;

public final class VodMediaData extends MediaData implements IVodMediaData {

    /**
     * Counts timestamp retries for the current params; setMediaDataParams sets it back to 0.
     */
    private int retryCount;

    private Video videoData;

    /**
     * Epoch seconds at construction; for example, a clock of 12,345,678 ms gives "12345".
     */
    private String requestTimestamp = String.valueOf(System.currentTimeMillis() / 1000);

    public VodMediaData(Context context) {
        super(context);
    }

    @Override
    public final String findUrlByRate(String rate) {

        // Must be called only after a successful requestVod, since videoData and its nested
        // objects are dereferenced without checks; the first media entry of the matching type
        // wins.
        for (MediaEntity media : videoData.getData().getVideoInfo().getMedia()) {

            if (media.getVtype().equals(rate)) {
                String url = media.getMain_url();
                LeLog.ePrint("LeVodMediaData", "findUrlByRate, url=" + url);
                // The main URL is stored as Base64 text; the decoded bytes are read as UTF-8 to
                // give the playable address.
                return new String(Base64.decode(url, Base64.DEFAULT), Charset.forName("UTF-8"));
            }
        }
        return null;
    }

    @Override
    public final String getUserId() {
        if (videoData != null && videoData.getData() != null && videoData.getData().getUserInfo() != null) {
            return videoData.getData().getUserInfo().getUserId();
        }
        return null;
    }

    @Override
    public final String getVideoId() {
        if (videoData != null && videoData.getData() != null && videoData.getData().getVideoInfo() != null) {
            return videoData.getData().getVideoInfo().getVideoId();
        }
        return null;
    }

    @Override
    public final void requestVod() {
        if (isCancelled()) {
            return;
        }

        logMediaDataParams();

        recordStartTime();
        VodVideoRequest request = new VodVideoRequest();
        // Written into params on every call, so a retry sends the timestamp the server returned.
        params.putString("ran", requestTimestamp);
        request.setParams(params);
        request.setContext(context);
        request.setOnResultListener(new HttpRequest.OnResultListener() {
            @Override
            public final void OnRequestResult(HttpRequest request, Object result) {
                if (isCancelled()) {
                    return;
                }
                recordMzUseTime();
                setActive(false);

                Bundle mediaDataStatus = new Bundle();
                mediaDataStatus.putInt("http_code", request.getStatusCode());
                if (result != null) {
                    videoData = (Video) result;
                    videoData.setUu(params.getString("uuid"));
                    videoData.setVu(params.getString("vuid"));
                    // 时间戳错误时用服务端返回的时间戳重试，最多两次
                    if (10071 == videoData.getCode() && retryCount < 2) {
                        // Example: the first reply with code 10071 retries with count 1, and the
                        // second retries with count 2. A third 10071 gets no retry and falls
                        // through to the isError handling below.
                        requestTimestamp = videoData.getTimestamp();
                        retryCount++;
                        LeLog.ePrint("LeVodMediaData", "TIMESTEMP_ERROR,Retry...");
                        requestVod();
                        return;
                    }

                    // Both branches log the HTTP result; only the error branch adds the code and
                    // message to the bundle.
                    if (videoData.isError()) {
                        mediaDataStatus.putInt("status_code", 600003);
                        mediaDataStatus.putInt("stats_code", 153);
                        mediaDataStatus.putString("error_code", videoData.getCode() + "");
                        mediaDataStatus.putString("error_msg", videoData.getMessage());

                        logHttpResult("gpc", request.getStatusCode(), videoData.getCode(), videoData.getMessage());

                    } else {
                        LeLog.ePrint("LeVodMediaData", "MEDIADATA_SUCCESS!!");
                        logHttpResult("gpc", request.getStatusCode(), videoData.getCode(), videoData.getMessage());

                        mediaDataStatus.putInt("status_code", 600001);
                        mediaDataStatus.putParcelable("data", videoData);
                    }
                } else {
                    logHttpResult("gpc", request.getStatusCode(), null, null);
                    mediaDataStatus.putInt("status_code", 600004);

                }

                if (VodMediaData.this.listener != null) {
                    VodMediaData.this.listener.onMediaDataEvent(6000, mediaDataStatus);
                }
            }
        });
        request.executeOnPoolExecutor();
    }

    @Override
    public final void setMediaDataParams(Bundle params) {
        super.setMediaDataParams(params);
        // Each new set of params gets two timestamp retries again; requestTimestamp is not reset,
        // so it keeps any value the server supplied.
        retryCount = 0;

    }


}
