/*
 * Sends playback log reports (app run, user action and play status) and builds the parameter map
 * for play-error feedback, reading the state that the owning StatsTracker copies into it.
 * hasVideoIds decides whether a report describes on-demand video (ty 0, with cid, pid and vid) or
 * live play (ty 1, with live, stream and activity ids). Each report method fills a map, hands it
 * to its request and runs it on the pool executor. This happens only when a PlayerProgress is set
 * and its isAvailable returns false.
 */
package com.lecloud.sdk.api.stats.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lecloud.sdk.api.stats.report.ActionRequest;
import com.lecloud.sdk.api.stats.report.AppRunRequest;
import com.lecloud.sdk.api.stats.report.PlayErrorRequest;
import com.lecloud.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public final class LogStats extends StatsTracker {
    public LogStats(Context context) {
        this.context = context;
    }

    /**
     * Called from StatsTracker.onPlayStop. err is the bundle's status_code, which Bundle.getInt
     * returns as 0 when the key is absent.
     */
    public final void reportPlayStatus(Bundle bundle) {
        if (this.progress != null && !this.progress.isAvailable()) {
            PlayErrorRequest playErrorRequest = new PlayErrorRequest(this.context);
            HashMap params;
            Uri.Builder builder;
            if (hasVideoIds()) {
                params = new HashMap();
                params.put("cid", this.video.getCid());
                params.put("pid", this.video.getPid());
                params.put("vid", this.video.getVideoId());
                builder = new Uri.Builder();
                // The builder holds only query parameters, so its text starts with ?. substring(1)
                // removes it, leaving a plain ch=...&custid=... string for ep.
                builder.appendQueryParameter("ch", "bcloud_" + getCdn());
                builder.appendQueryParameter("custid", getCdn());
                if (this.video != null) {
                    builder.appendQueryParameter("uuid", this.video.getUU());
                    builder.appendQueryParameter("vu", this.video.getVU());
                }
                params.put("ty", "0");
                params.put("ep", builder.toString().substring(1));
            } else {
                params = new HashMap();
                if (this.live != null) {
                    params.put("lid", this.live.getLiveId());
                    // sid is the stream id that matches the current definition.
                    params.put("sid", this.live.getStreamIdByVtype(getDefinition()));
                }
                builder = new Uri.Builder();
                builder.appendQueryParameter("ch", "bcloud_" + getCdn());
                builder.appendQueryParameter("custid", getCdn());
                if (this.live != null) {
                    String liveId = this.live.getLiveId();
                    builder.appendQueryParameter("liveId", liveId);
                    liveId = this.live.getStreamIdByVtype(getDefinition());
                    builder.appendQueryParameter("streamId", liveId);
                }
                if (this.activity != null) {
                    // activityId is added only when an activity has been set.
                    builder.appendQueryParameter("activityId", this.activity.getActivityId());
                }
                params.put("ep", TextUtils.isEmpty(builder.toString()) ? "" : builder.toString().substring(1));
                params.put("ty", "1");
            }
            params.put("ap", "1");
            params.put("apprunid", getAppRunId());
            params.put("err", String.valueOf(bundle.getInt("status_code")));
            params.put("uuid", this.uuid);
            playErrorRequest.setParams(params);
            playErrorRequest.executeOnPoolExecutor();
        }
    }

    /**
     * Used by StatsTracker.onPlayError to build the feedback payload. ec is stats_code; cvid is
     * the video id for on-demand play or the current definition's stream id for live. logcontent
     * is built by LogUtils from the bundle and extras.
     */
    protected final Map<String, String> buildLogParams(Bundle bundle) {
        Map params = new HashMap();
        int statsCode = bundle.getInt("stats_code");
        params.put("ec", new StringBuilder(String.valueOf(statsCode)).toString());
        if (hasVideoIds()) {
            params.put("ty", "0");
            if (this.video != null) {
                params.put("cvid", this.video.getVideoId());
            }
        } else {
            params.put("ty", "1");
            if (this.live != null) {
                params.put("cvid", this.live.getStreamIdByVtype(getDefinition()));
            }
        }
        params.put("uuid", this.uuid);
        params.put("ch", "bcloud_" + getCdn());
        params.put("custid", getCdn());
        params.put("logcontent", LogUtils.buildLogContent(bundle, this.extras));
        return params;
    }

    /**
     * Overrides the cdn field with a customer id. For on-demand play it is the video's user id, or
     * empty without a video. For live play it is the activity's customer id, falling back to the
     * live info's when that is empty, and null if neither is set.
     */
    @Override
    public final String getCdn() {
        String customerId;
        if (hasVideoIds()) {
            customerId = getVideo() != null ? getVideo().getUserId() : "";
        } else {
            customerId = getActivity() != null ? getActivity().getCustomerId() : null;
            if (TextUtils.isEmpty(customerId) && getLive() != null) {
                customerId = getLive().getCustomerId();
            }
        }
        return customerId;
    }

    /**
     * Sent from initSession, after the new app run id has been copied into this tracker.
     */
    public final void reportAppRun() {
        if (this.progress != null && !this.progress.isAvailable()) {
            AppRunRequest appRunRequest = new AppRunRequest(this.context);
            Map params = new HashMap();
            params.put("apprunid", getAppRunId());
            params.put("uuid", this.uuid);
            appRunRequest.setParams(params);
            appRunRequest.executeOnPoolExecutor();
        }
    }

    /**
     * Sends the current action with its playback context. extras must be set because py reads
     * businessline from them. For example, replayType 2 with businessline x gives
     * replaytype=2&p=x.
     */
    public final void reportAction() {
        if (this.progress != null && !this.progress.isAvailable()) {
            ActionRequest actionRequest = new ActionRequest(this.context);
            Map params = new HashMap();
            params.put("ac", this.action);
            params.put("pay", "0");
            params.put("ch", "bcloud_" + getCdn());
            params.put("vt", getDefinition());
            params.put("py", "replaytype=" + this.replayType + "&p=" + this.extras.getString("businessline", ""));
            params.put("ap", "1");
            params.put("custid", getCdn());
            params.put("uuid", this.uuid);
            params.put("apprunid", getAppRunId());
            String videoLength;
            if (hasVideoIds()) {
                if (this.video != null) {
                    params.put("cid", this.video.getCid());
                    params.put("pid", this.video.getPid());
                    params.put("vid", this.video.getVideoId());
                }
                params.put("ty", "0");
                videoLength = String.valueOf(this.progress.getDuration());
            } else {
                if (this.live != null) {
                    params.put("lid", this.live.getLiveId());
                    params.put("sid", this.live.getStreamIdByVtype(getDefinition()));
                }
                if (this.activity != null) {
                    params.put("zid", this.activity.getActivityId());
                }
                params.put("ty", "1");
                // Live reports carry a fixed vlen of 6000 instead of a duration.
                videoLength = "6000";
            }
            params.put("vlen", videoLength);
            // prg is the play position in whole seconds, or 0 when it is not positive. For
            // example, 65400 ms gives 65.
            params.put("prg", String.valueOf((int) (this.progress.getPlayPosition() > 0 ? this.progress.getPlayPosition() / 1000 : 0)));
            if (this.action == "play") {
                // For play, stc packs the main and GSLB rates, the address time and the time to
                // first play into query text without the leading ?.
                Uri.Builder builder = new Uri.Builder();
                builder.appendQueryParameter("mr", String.valueOf(this.progress.getMainRate()));
                builder.appendQueryParameter("gslbr", String.valueOf(this.progress.getGslbRate()));
                builder.appendQueryParameter("addr", String.valueOf(this.addressTime));
                builder.appendQueryParameter("pr", String.valueOf(this.playDuration));
                params.put("stc", builder.toString().substring(1));
                params.put("joint", String.valueOf(this.progress.getJointCount()));
            }
            if (this.action == "time") {
                // pt converts the position accumulated since the last time report to seconds. For
                // example, 60000 ms gives 60.
                params.put("pt", this.position > 0 ? new StringBuilder(String.valueOf(this.position / 1000)).toString() : "0");
            }
            actionRequest.setParams(params);
            actionRequest.executeOnPoolExecutor();
        }
    }
}
