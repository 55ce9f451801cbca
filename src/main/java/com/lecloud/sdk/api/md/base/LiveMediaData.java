/*
 * Fetches live-stream data and scheduling nodes and builds playable URLs from them. requestLive
 * sends params, including "liveid", through a LiveInfoRequest. Its callback stores liveInfo and
 * reports event 6001: 600001 when streams exist, 600003 when there are none, 600004 when there is
 * no result. requestGSLB fetches a NodeInfoList for a scheduling URL and reports event 6002 the
 * same way. findUrlByRate later uses the stored liveInfo to add fixed query parameters to the
 * stream that matches a rate.
 */
package com.lecloud.sdk.api.md.base;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lecloud.sdk.api.md.ILiveMediaData;
import com.lecloud.sdk.api.md.entity.live.LiveInfo;
import com.lecloud.sdk.api.md.entity.live.NodeInfoList;
import com.lecloud.sdk.api.md.entity.live.Stream;
import com.lecloud.sdk.api.md.request.LiveInfoRequest;
import com.lecloud.sdk.api.md.request.NodeInfoListRequest;
import com.lecloud.sdk.http.logutils.LeLog;
import com.lecloud.sdk.http.request.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveMediaData extends MediaData implements ILiveMediaData {

    /**
     * Null until a live response arrives and again after cancel; findUrlByRate, getUserId and
     * getVideoId return null while it is null.
     */
    protected LiveInfo liveInfo;

    /**
     * Set by the subclass from the action response; this class only returns it.
     */
    protected String activityBeginTime;

    /**
     * Created on the first requestLive and reused by later calls.
     */
    private HttpRequest.OnResultListener liveResultListener;

    public LiveMediaData(Context context) {
        super(context);
    }

    @Override
    public void cancel() {
        super.cancel();
        liveInfo = null;
    }

    @Override
    public String findUrlByRate(String rateType) {
        // Uri.Builder without a scheme or path builds "?tag=live&platid=10...". substring(1) drops
        // the "?" and the "&" prefix lets the text be appended to a stream URL that already has a
        // query; key order follows HashMap iteration.
        Map<String, String> livePathParams = new HashMap<>();
        livePathParams.put("tag", "live");
        livePathParams.put("platid", "10");
        livePathParams.put("splatid", "1080");
        livePathParams.put("format", "1");
        livePathParams.put("expect", "3");
        livePathParams.put("scheme", "rtmp");
        livePathParams.put("ext", "m3u8");
        Uri.Builder builder = new Uri.Builder();
        for (String key : livePathParams.keySet()) {
            builder.appendQueryParameter(key, livePathParams.get(key));
        }
        String livePathParamsUrl = "&" + builder.build().toString().substring(1);

        String url = null;
        if (liveInfo != null && liveInfo.getStreams() != null && liveInfo.getStreams().size() > 0) {

            for (Stream stream : liveInfo.getStreams()) {
                // The first stream whose rate type equals the argument wins; a null argument
                // matches nothing.
                if (stream.getRateType().equals(rateType)) {
                    url = stream.getStreamUrl();
                    // The "usehls" param, false when absent, is passed to playTypeHls to decide
                    // the scheme.
                    if ((liveInfo.playTypeHls(params.getBoolean("usehls", false)))) {
                        // Among the fixed keys and values, only the scheme value contains "rtmp",
                        // so "scheme=rtmp" becomes "scheme=hls".
                        livePathParamsUrl = livePathParamsUrl.replace("rtmp", "hls");
                    }
                    url = url + livePathParamsUrl;
                    break;
                }
            }
        }
        // Null when there is no liveInfo, no stream, or no stream with the rate.
        return url;
    }

    @Override
    public String getUserId() {
        if (liveInfo != null) {
            return liveInfo.getCustomerId();
        } else {
            return null;
        }
    }

    @Override
    public String getVideoId() {
        if (liveInfo != null) {
            return liveInfo.getLiveId();
        } else {
            return null;
        }
    }

    @Override
    public String getmActivityBeginTime() {
        return activityBeginTime;
    }

    @Override
    public void requestGSLB(String url) {
        if (isCancelled()) {
            return;

        }

        // The start time is recorded before the request so recordGslbUseTime measures the round
        // trip.
        recordGslbStartTime();
        setActive(true);
        LeLog.dPrint("LiveMediaData", "开始访问调度服务器" + url);

        NodeInfoListRequest request = new NodeInfoListRequest();
        request.setUrl(url);
        request.setContext(context);
        request.setOnResultListener(new HttpRequest.OnResultListener() {
            @Override
            public final void OnRequestResult(HttpRequest request, Object result) {
                if (isCancelled()) {
                    return;
                }

                recordGslbUseTime();
                setActive(false);
                Bundle mediaDataStatus = new Bundle();

                mediaDataStatus.putInt("http_code", request.getStatusCode());
                if (result != null) {
                    NodeInfoList nodeInfoList = (NodeInfoList) result;
                    if (nodeInfoList.isError()) {
                        // An error code of "444" only adds a log line; every error still reports
                        // status 600003.
                        if ("444".equals(nodeInfoList.getErcode())) {
                            LeLog.ePrint("LiveMediaData", "CDN过载保护 ,直播无法播放");
                        }
                        mediaDataStatus.putInt("status_code", 600003);
                        mediaDataStatus.putInt("stats_code", 473);
                        mediaDataStatus.putString("error_code", nodeInfoList.getErcode());
                        mediaDataStatus.putString("error_msg", nodeInfoList.getErrinfo());

                        logHttpResult("请求调度error", request.getStatusCode(), nodeInfoList.getErcode(), nodeInfoList.getErrinfo());

                    } else {
                        mediaDataStatus.putInt("status_code", 600001);
                        mediaDataStatus.putParcelable("data", nodeInfoList);
                    }

                } else {
                    logHttpResult("请求调度error", request.getStatusCode(), null, null);
                    mediaDataStatus.putInt("status_code", 600004);
                }

                if (LiveMediaData.this.listener != null) {
                    LiveMediaData.this.listener.onMediaDataEvent(6002, mediaDataStatus);
                }
            }
        });

        request.executeOnPoolExecutor();
    }

    @Override
    public void requestLive() {
        if (isCancelled()) {
            return;
        }

        // The start time is taken here so recordMzUseTime in the callback measures this request.
        recordStartTime();
        logMediaDataParams();

        LiveInfoRequest request = new LiveInfoRequest();
        request.setParams(params);
        request.setContext(context);
        if (liveResultListener == null) {
            liveResultListener = new HttpRequest.OnResultListener() {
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
                        // Kept even when it has no streams, so getUserId and getVideoId still
                        // answer after an error response.
                        liveInfo = (LiveInfo) result;
                        List<Stream> streams = liveInfo.getStreams();
                        if (streams == null || streams.size() == 0) {
                            String errCode = liveInfo.getErrCode();
                            String errorMsg = liveInfo.getErrMsg();
                            mediaDataStatus.putInt("status_code", 600003);
                            // error_code and error_msg are added only when the message is
                            // non-empty; status 600003 is set in either case.
                            if (!TextUtils.isEmpty(errorMsg)) {
                                mediaDataStatus.putInt("stats_code", 50);
                                mediaDataStatus.putString("error_code", errCode);
                                mediaDataStatus.putString("error_msg", errorMsg);
                            }
                            logHttpResult("请求直播媒资error", request.getStatusCode(), errCode, errorMsg);

                        } else {
                            mediaDataStatus.putInt("status_code", 600001);
                            mediaDataStatus.putParcelable("data", liveInfo);
                        }
                    } else {
                        mediaDataStatus.putInt("status_code", 600004);
                    }

                    if (LiveMediaData.this.listener != null) {
                        LiveMediaData.this.listener.onMediaDataEvent(6001, mediaDataStatus);
                    }
                }
            };

        }

        request.setOnResultListener(liveResultListener);
        request.executeOnPoolExecutor();
    }

    @Override
    public void requestLive(String liveId) {
        // Overwrites any earlier "liveid" in the shared params, so later requestLive() calls reuse
        // this id.
        params.putString("liveid", liveId);
        requestLive();
    }

}
