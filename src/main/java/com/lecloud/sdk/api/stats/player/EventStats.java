/*
 * Sends CDN statistics for playback events, using state that the owning StatsTracker copies into
 * this child through its setters. buildBaseParams gathers the common fields, and reportCdnInit and
 * reportCdnAction add ut and act before passing them to a request that runs on the pool executor.
 * Both report methods do nothing unless a PlayerProgress is set and its isAvailable returns true,
 * which is the opposite of the gate LogStats uses.
 */
package com.lecloud.sdk.api.stats.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lecloud.sdk.api.stats.cdn.CdnStatsRequest;
import com.lecloud.sdk.api.stats.cdn.InitRequest;
import com.lecloud.sdk.utils.AppUtils;

import java.util.HashMap;

public final class EventStats extends StatsTracker {
    public EventStats(Context context) {
        this.context = context;
    }

    /**
     * cu comes from the inherited getCdn, which returns the cdn field (default -) set through
     * setCdn. domain and streamname are the host and last path segment of currentUrl, or empty
     * strings when no URL is set.
     */
    private HashMap<String, String> buildBaseParams() {
        HashMap params = new HashMap();
        params.put("uuid", this.uuid);
        params.put("url", this.playUrl);
        params.put("curl", this.currentUrl);
        params.put("vt", new StringBuilder(String.valueOf(getBitrateLevel())).toString());
        params.put("ec", new StringBuilder(String.valueOf(getErrorCount())).toString());
        params.put("cu", getCdn());
        params.put("domain", TextUtils.isEmpty(this.currentUrl) ? "" : Uri.parse(this.currentUrl).getHost());
        params.put("streamname", TextUtils.isEmpty(this.currentUrl) ? "" : Uri.parse(this.currentUrl).getLastPathSegment());
        return params;
    }

    /**
     * Puts ut and act from the bundle on top of the base fields. CdnStatsRequest then adds its own
     * device, time and sequence fields.
     */
    private void sendCdnRequest(Bundle bundle) {
        CdnStatsRequest cdnStatsRequest = new CdnStatsRequest(this.context);
        HashMap params = buildBaseParams();
        params.put("ut", bundle.getString("ut"));
        params.put("act", bundle.getString("act"));
        cdnStatsRequest.setExtraParams(params);
        cdnStatsRequest.setExtraParams(params);
        cdnStatsRequest.executeOnPoolExecutor();
    }

    /**
     * Called from initSession. It sends ut - and act init through InitRequest rather than
     * CdnStatsRequest.
     */
    public final void reportCdnInit() {
        if (this.progress != null && this.progress.isAvailable()) {
            InitRequest initRequest = new InitRequest(this.context);
            HashMap params = buildBaseParams();
            params.put("ut", "-");
            params.put("act", "init");
            initRequest.setExtraParams(params);
            initRequest.executeOnPoolExecutor();
        }
    }

    /**
     * Maps the current action to a CDN event and sends at most one request. Actions without a
     * case, such as init, block, tg or pa, send nothing.
     */
    public final void reportCdnAction() {
        if (this.progress != null && this.progress.isAvailable()) {
            Bundle bundle = new Bundle();
            String currentAction = this.action;
            int actionIndex = -1;
            switch (currentAction.hashCode()) {
                case -1309590712:
                    if (currentAction.equals("eblock")) {
                        actionIndex = 5;
                        break;
                    }
                    break;
                case -1274442605:
                    if (currentAction.equals("finish")) {
                        actionIndex = 1;
                        break;
                    }
                    break;
                case 3091764:
                    if (currentAction.equals("drag")) {
                        actionIndex = 4;
                        break;
                    }
                    break;
                case 3443508:
                    if (currentAction.equals("play")) {
                        actionIndex = 6;
                        break;
                    }
                    break;
                case 3560141:
                    if (currentAction.equals("time")) {
                        actionIndex = 2;
                        break;
                    }
                    break;
                case 100571:
                    if (currentAction.equals("end")) {
                        actionIndex = 0;
                        break;
                    }
                    break;
            }
            switch (actionIndex) {
                case 0:
                case 1:
                    // end and finish are sent only while the app is not in the background, with ut
                    // - and the action name unchanged.
                    if (!AppUtils.isBackground(this.context)) {
                        bundle.putSerializable("ut", "-");
                        bundle.putString("act", this.action);
                        sendCdnRequest(bundle);
                        return;
                    }
                    return;
                case 2:
                    // ut for time is position in milliseconds, which the tick runnable accumulates
                    // since the previous time report. For example, the report at 75 s carries
                    // 60000 after the one at 15 s, if play ran throughout.
                    bundle.putString("ut", new StringBuilder(String.valueOf(this.position)).toString());
                    bundle.putString("act", "time");
                    sendCdnRequest(bundle);
                    return;
                case 4:
                    bundle.putSerializable("ut", new StringBuilder(String.valueOf(getDragTarget())).toString());
                    bundle.putString("act", "drag");
                    sendCdnRequest(bundle);
                    return;
                case 5:
                    // eblock is sent under act block. Its ut is the stall length in milliseconds
                    // that onBlockEnd measured.
                    bundle.putSerializable("ut", new StringBuilder(String.valueOf(this.blockDuration)).toString());
                    bundle.putString("act", "block");
                    sendCdnRequest(bundle);
                    return;
                case 6:
                    // ut for play is the number of milliseconds from onLoadStart to the first
                    // onPlayStart after a counter reset.
                    bundle.putSerializable("ut", new StringBuilder(String.valueOf(this.playDuration)).toString());
                    bundle.putString("act", "play");
                    sendCdnRequest(bundle);
                    return;
                default:
                    return;
            }
        }
    }
}
