/*
 * Loads data for a multi-camera live activity in two chained requests. requestAction fetches an
 * ActionInfo; on success with an empty error code, requestLiveConfig fetches a cover configuration
 * and attaches it before reporting event 6003 with status 600001. Failures of the first stage
 * report 6003 with status 600003 or 600004. requestLive(String) then looks up the chosen camera's
 * live entry to set the HLS flag before delegating to LiveMediaData. Both result listeners are
 * created lazily and reused across calls, and every callback first returns if the data was
 * cancelled.
 */
package com.lecloud.sdk.api.md.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lecloud.sdk.api.md.IActionMediaData;
import com.lecloud.sdk.api.md.entity.action.ActionInfo;
import com.lecloud.sdk.api.md.entity.action.ActionLiveConfig;
import com.lecloud.sdk.api.md.entity.action.CoverConfig;
import com.lecloud.sdk.api.md.entity.action.LiveInfo;
import com.lecloud.sdk.api.md.request.ActionCoverConfigRequest;
import com.lecloud.sdk.api.md.request.ActionInfoRequest;
import com.lecloud.sdk.http.logutils.LeLog;
import com.lecloud.sdk.http.request.HttpRequest;

/**
 * 机位直播
 *
 */
public final class ActionMediaData extends LiveMediaData implements IActionMediaData {

    /**
     * Set by the action response or by resetActionInfo; the config callback and the HLS lookup in
     * requestLive read it.
     */
    protected ActionInfo actionInfo;
    private HttpRequest.OnResultListener actionInfoListener;
    private HttpRequest.OnResultListener liveConfigListener;
    /** 是否是HLS播放 */
    private boolean playTypeHls;

    public ActionMediaData(Context context) {
        super(context);
    }

    protected final void requestLiveConfig() {
        ActionCoverConfigRequest configRequest = new ActionCoverConfigRequest();
        // Requires actionInfo to be set; it is called only from the action callback after
        // actionInfo has been assigned.
        configRequest.setActivityId(actionInfo.getActivityId());
        configRequest.setContext(context);
        if(liveConfigListener == null) {
            liveConfigListener = new HttpRequest.OnResultListener() {
                @Override
                public final void OnRequestResult(HttpRequest request, Object result) {
                    if (isCancelled()) {
                        return;
                    }
                    // Activity is cleared here rather than in the action callback, because that
                    // callback returns early when it chains into this request.
                    setActive(false);
                    // A null or wrong-type config still reports success with the ActionInfo
                    // unchanged; only a person-count status of 1 turns on the online-people
                    // display.
                    if (result != null && result instanceof ActionLiveConfig) {
                        ActionLiveConfig config = (ActionLiveConfig) result;
                        CoverConfig coverConfig = CoverConfig.fromActionLiveConfig(config);
                        actionInfo.setCoverConfig(coverConfig);
                        actionInfo.setShowOnlinePeople(config.getPersonNumStatus() == 1);
                    }

                    Bundle mediaDataStatus = new Bundle();
                    mediaDataStatus.putInt("status_code", 600001);
                    mediaDataStatus.putParcelable("data", actionInfo);
                    if (ActionMediaData.this.listener != null) {
                        ActionMediaData.this.listener.onMediaDataEvent(6003, mediaDataStatus);
                    }

                }
            };
        }
        configRequest.setOnResultListener(liveConfigListener);
        configRequest.executeOnPoolExecutor();
    }

    @Override
    public final boolean getPlayTypeHls() {
        return playTypeHls;
    }

    @Override
    public final void requestAction() {
        if (isCancelled()) {
            return;
        }
        logMediaDataParams();
        ActionInfoRequest request = new ActionInfoRequest();
        request.setParams(params);
        request.setContext(context);
        if(actionInfoListener == null) {
            actionInfoListener = new HttpRequest.OnResultListener() {
                @Override
                public final void OnRequestResult(HttpRequest request, Object result) {
                    if (isCancelled()) {
                        return;
                    }

                    Bundle mediaDataStatus = new Bundle();
                    mediaDataStatus.putInt("http_code", request.getStatusCode());
                    if (result != null) {
                        actionInfo = (ActionInfo) result;
                        // Copied so that getmActivityBeginTime, inherited from LiveMediaData, can
                        // return it.
                        activityBeginTime = actionInfo.getmActivityBeginTime();
                        // An empty error code means success. Returning here skips the event,
                        // because the config callback sends it once the second stage finishes.
                        if (TextUtils.isEmpty(actionInfo.getErrCode())) {
                            requestLiveConfig();
                            return;
                        } else {
                            mediaDataStatus.putInt("status_code", 600003);
                            mediaDataStatus.putInt("stats_code", 60);
                            mediaDataStatus.putString("error_code", actionInfo.getErrCode());
                            mediaDataStatus.putString("error_msg", actionInfo.getErrMsg());
                            logHttpResult("Action MediaData", request.getStatusCode(), actionInfo.getErrCode(), actionInfo.getErrMsg());
                        }
                    } else {
                        logHttpResult("Action MediaData", request.getStatusCode(), null, null);
                        mediaDataStatus.putInt("status_code", 600004);
                    }

                    setActive(false);
                    if (ActionMediaData.this.listener != null) {
                        ActionMediaData.this.listener.onMediaDataEvent(6003, mediaDataStatus);
                    }

                }
            };
        }
        request.setOnResultListener(actionInfoListener);
        request.executeOnPoolExecutor();
    }

    @Override
    public final void requestLive(String liveId) {
        // Without actionInfo, the "usehls" param and playTypeHls keep their earlier values, and
        // the request still goes ahead with the given liveId.
        if (actionInfo != null) {
            LiveInfo liveInfo = actionInfo.getLiveInfoById(liveId);
            if (liveInfo != null) {
                // Stored in params so that LiveMediaData.findUrlByRate reads the same flag when it
                // chooses the scheme.
                params.putBoolean("usehls", liveInfo.playTypeHls());
                playTypeHls = liveInfo.playTypeHls();
            }
        } else {
            LeLog.ePrint("ActionliveMediaData", "切换机位播放 没有活动信息，属于错误操作，接下来按照 所选择的liveId 进行请求播放");
        }
        super.requestLive(liveId);
    }

    @Override
    public final void resetActionInfo(ActionInfo actionInfo) {
        this.actionInfo = actionInfo;
        LeLog.dPrint("ActionliveMediaData","clone媒资 重新设置ActionInfo is null " + (actionInfo == null));
    }
}
