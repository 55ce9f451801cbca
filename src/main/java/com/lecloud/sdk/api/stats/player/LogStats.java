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

/**
 * Log reporter; it only sends when progress reports not available, so only one of LogStats and
 * EventStats reports for a given state.
 */
public final class LogStats extends StatsTracker {
    public LogStats(Context context) {
        this.context = context;
    }

    public final void reportPlayStatus(Bundle bundle) {
        if (this.progress != null && !this.progress.isAvailable()) {
            PlayErrorRequest playErrorRequest = new PlayErrorRequest(this.context);
            HashMap hashMap;
            Uri.Builder builder;
            if (hasVideoIds()) {
                hashMap = new HashMap();
                hashMap.put("cid", this.video.getCid());
                hashMap.put("pid", this.video.getPid());
                hashMap.put("vid", this.video.getVideoId());
                builder = new Uri.Builder();
                builder.appendQueryParameter("ch", "bcloud_" + getCdn());
                builder.appendQueryParameter("custid", getCdn());
                if (this.video != null) {
                    builder.appendQueryParameter("uuid", this.video.getUU());
                    builder.appendQueryParameter("vu", this.video.getVU());
                }
                hashMap.put("ty", "0");
                // substring(1) strips the leading "?" that Uri.Builder puts before query
                // parameters.
                hashMap.put("ep", builder.toString().substring(1));
            } else {
                hashMap = new HashMap();
                if (this.live != null) {
                    hashMap.put("lid", this.live.getLiveId());
                    hashMap.put("sid", this.live.getStreamIdByVtype(getDefinition()));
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
                    builder.appendQueryParameter("activityId", this.activity.getActivityId());
                }
                // Query builder always yields at least "?" here, so the empty branch is not
                // reached in practice.
                hashMap.put("ep", TextUtils.isEmpty(builder.toString()) ? "" : builder.toString().substring(1));
                hashMap.put("ty", "1");
            }
            hashMap.put("ap", "1");
            hashMap.put("apprunid", getAppRunId());
            hashMap.put("err", String.valueOf(bundle.getInt("status_code")));
            hashMap.put("uuid", this.uuid);
            playErrorRequest.setParams(hashMap);
            playErrorRequest.executeOnPoolExecutor();
        }
    }

    protected final Map<String, String> buildLogParams(Bundle bundle) {
        Map hashMap = new HashMap();
        int statsCode = bundle.getInt("stats_code");
        hashMap.put("ec", new StringBuilder(String.valueOf(statsCode)).toString());
        if (hasVideoIds()) {
            hashMap.put("ty", "0");
            if (this.video != null) {
                hashMap.put("cvid", this.video.getVideoId());
            }
        } else {
            hashMap.put("ty", "1");
            if (this.live != null) {
                hashMap.put("cvid", this.live.getStreamIdByVtype(getDefinition()));
            }
        }
        hashMap.put("uuid", this.uuid);
        hashMap.put("ch", "bcloud_" + getCdn());
        hashMap.put("custid", getCdn());
        hashMap.put("logcontent", LogUtils.buildLogContent(bundle, this.extras));
        return hashMap;
    }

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

    public final void reportAppRun() {
        if (this.progress != null && !this.progress.isAvailable()) {
            AppRunRequest appRunRequest = new AppRunRequest(this.context);
            Map hashMap = new HashMap();
            hashMap.put("apprunid", getAppRunId());
            hashMap.put("uuid", this.uuid);
            appRunRequest.setParams(hashMap);
            appRunRequest.executeOnPoolExecutor();
        }
    }

    public final void reportAction() {
        if (this.progress != null && !this.progress.isAvailable()) {
            ActionRequest actionRequest = new ActionRequest(this.context);
            Map hashMap = new HashMap();
            hashMap.put("ac", this.action);
            hashMap.put("pay", "0");
            hashMap.put("ch", "bcloud_" + getCdn());
            hashMap.put("vt", getDefinition());
            // Reads extras without a null check, so extras must be set before any action report.
            hashMap.put("py", "replaytype=" + this.replayType + "&p=" + this.extras.getString("businessline", ""));
            hashMap.put("ap", "1");
            hashMap.put("custid", getCdn());
            hashMap.put("uuid", this.uuid);
            hashMap.put("apprunid", getAppRunId());
            String videoLength;
            if (hasVideoIds()) {
                if (this.video != null) {
                    hashMap.put("cid", this.video.getCid());
                    hashMap.put("pid", this.video.getPid());
                    hashMap.put("vid", this.video.getVideoId());
                }
                hashMap.put("ty", "0");
                videoLength = String.valueOf(this.progress.getDuration());
            } else {
                if (this.live != null) {
                    hashMap.put("lid", this.live.getLiveId());
                    hashMap.put("sid", this.live.getStreamIdByVtype(getDefinition()));
                }
                if (this.activity != null) {
                    hashMap.put("zid", this.activity.getActivityId());
                }
                hashMap.put("ty", "1");
                // Live content has no length; a fixed "6000" is sent.
                videoLength = "6000";
            }
            hashMap.put("vlen", videoLength);
            hashMap.put("prg", String.valueOf((int) (this.progress.getPlayPosition() > 0 ? this.progress.getPlayPosition() / 1000 : 0)));
            // Reference comparison is valid because action is assigned only from literals.
            if (this.action == "play") {
                Uri.Builder builder = new Uri.Builder();
                builder.appendQueryParameter("mr", String.valueOf(this.progress.getMainRate()));
                builder.appendQueryParameter("gslbr", String.valueOf(this.progress.getGslbRate()));
                builder.appendQueryParameter("addr", String.valueOf(this.addressTime));
                builder.appendQueryParameter("pr", String.valueOf(this.playDuration));
                hashMap.put("stc", builder.toString().substring(1));
                hashMap.put("joint", String.valueOf(this.progress.getJointCount()));
            }
            if (this.action == "time") {
                // Position is in ms and sent as whole seconds.
                hashMap.put("pt", this.position > 0 ? new StringBuilder(String.valueOf(this.position / 1000)).toString() : "0");
            }
            actionRequest.setParams(hashMap);
            actionRequest.executeOnPoolExecutor();
        }
    }
}
