/*
 * Tracks one player session and turns player callbacks into statistics reports. The instance built
 * with a Context owns two child trackers: an EventStats created in the constructor and a LogStats
 * added by setLogStats. Most setters copy their value into each child, so the children's report
 * methods read the same session state. reportAll asks both children to report the current action;
 * a one-second ticker raises time reports, and two Handler messages delay the buffer gate and the
 * suspend report. Set extras, progress and media info before initSession and the playback
 * callbacks, because the report paths read them.
 */
package com.lecloud.sdk.api.stats.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lecloud.sdk.api.feedback.LeFeedBack;
import com.lecloud.sdk.api.md.entity.action.ActionInfo;
import com.lecloud.sdk.api.md.entity.live.LiveInfo;
import com.lecloud.sdk.api.md.entity.vod.VideoHolder;
import com.lecloud.sdk.api.playrecord.PlayReporter;
import com.lecloud.sdk.api.stats.IStats;
import com.lecloud.sdk.http.httputils.DataUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class StatsTracker implements IStats {
    protected String action;
    protected ActionInfo activity;
    protected long addressTime;
    /**
     * Gate for block reports. It is cleared on load, buffering start and seek, and message 100001
     * sets it back to true one second after the latest of these.
     */
    protected boolean allowBuffer = true;
    protected LiveInfo live;
    protected String playUrl;
    protected VideoHolder video;
    /**
     * Child trackers that receive copies of shared state. It is null in instances built by the
     * no-arg constructor, which is the one EventStats and LogStats run.
     */
    private ArrayList<StatsTracker> children;
    protected Context context;
    private String definition;
    private LogStats logStats;
    private EventStats eventStats;
    protected String uuid;
    private String appRunId;
    protected Bundle extras;
    protected int replayType;
    protected String currentUrl;
    private long blockStartTime;
    protected PlayReporter reporter;
    protected final int typeVod = 0;
    protected final int typeLive = 1;
    protected long loadStartTime;
    protected Runnable progressTicker;
    /**
     * Milliseconds of playback counted by progressTicker since the last time report.
     */
    protected long position;
    /**
     * Seconds since setExtras last reset it. It advances on every tick, even while not playing.
     */
    protected long elapsedSeconds;
    protected boolean playing;
    protected Handler tickHandler;
    protected long playDuration;
    protected long blockDuration;
    protected PlayerProgress progress;
    protected String cdn = "-";
    protected long dragTarget = 0;
    private int bitrateLevel;
    protected int errorCount;
    protected Handler messageHandler;

    public interface PlayerProgress {
        boolean isAvailable();

        long getDuration();

        long getPlayPosition();

        long getMainRate();

        long getGslbRate();

        int getJointCount();
    }

    public StatsTracker() {
        // Handles two delayed messages on the thread that created it. 100001 sets allowBuffer from
        // the Boolean in msg.obj, and 100002 reports the pa action that onSuspend posts.
        this.messageHandler = new Handler() {
            public final void handleMessage(Message msg) {
                if (msg.what == 100001) {
                    StatsTracker.this.allowBuffer = ((Boolean) msg.obj).booleanValue();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("\u5141\u8bb8buffer:").append(StatsTracker.this.allowBuffer);
                } else if (msg.what == 100002) {
                    StatsTracker.this.setAction("pa");
                    StatsTracker.this.reportAll();
                }
            }
        };
        // Runs each second once onPlayStart posts it and reposts itself. It stops only when
        // setDragTarget, setExtras, onFinish or onEnd removes it.
        this.progressTicker = new Runnable() {
            public final void run() {
                StatsTracker.this.elapsedSeconds = StatsTracker.this.elapsedSeconds + 1;
                if (StatsTracker.this.playing) {
                    StatsTracker.this.setPosition(StatsTracker.this.getPosition() + 1000);
                }
                // Report at 15 s, at 75 s and every 180 s after that
                if (StatsTracker.this.elapsedSeconds == 15 || StatsTracker.this.elapsedSeconds == 75 || (StatsTracker.this.elapsedSeconds - 75) % 180 == 0) {
                    StatsTracker.this.setAction("time");
                    StatsTracker.this.reportAll();
                    // Position is zeroed after each time report, so the next report carries only
                    // the time played since then. For example, it is 180000 ms at 255 s when
                    // playing ran throughout.
                    StatsTracker.this.setPosition(0);
                }
                StatsTracker.this.tickHandler.postDelayed(this, 1000);
            }
        };
    }

    /**
     * Only this constructor creates tickHandler, reporter and children, so callbacks that use them
     * need an instance built here.
     */
    public StatsTracker(Context context) {
        this();
        this.context = context;
        this.tickHandler = new Handler();
        this.reporter = new PlayReporter(context.getApplicationContext());
        this.children = new ArrayList();
        this.eventStats = new EventStats(context);
        // EventStats is always a child. LogStats joins only through setLogStats, so log reports
        // depend on that call.
        this.children.add(this.eventStats);
    }

    /**
     * True only when extras hold a non-empty uuid and vuid. Reports treat that as on-demand video
     * (ty 0) and anything else as live (ty 1).
     */
    protected final boolean hasVideoIds() {
        if (this.extras != null) {
            String uuid = this.extras.getString("uuid", null);
            String vuid = this.extras.getString("vuid", null);
            if (!(TextUtils.isEmpty(uuid) || TextUtils.isEmpty(vuid))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each child applies its own PlayerProgress gate, which is opposite for the two. For any
     * isAvailable value, at most one of them sends.
     */
    private void reportAll() {
        if (this.logStats != null) {
            this.logStats.reportAction();
        }
        if (this.eventStats != null) {
            this.eventStats.reportCdnAction();
        }
    }

    /**
     * Removing the pending 100001 first makes allowBuffer turn true one second after the latest
     * call, not the first. For example, a load at 0 ms and a buffering start at 600 ms allow
     * blocks again at 1600 ms.
     */
    private void scheduleBufferUpdate(Object obj) {
        Message message = new Message();
        message.what = 100001;
        message.obj = obj;
        this.messageHandler.removeMessages(100001);
        this.messageHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * Clears the block, load and play timings. Setting playDuration back to 0 lets the next
     * onPlayStart send a play report again.
     */
    private void resetCounters() {
        setBlockStartTime(0);
        setBlockDuration(0);
        setLoadStartTime(0);
        setPlayDuration(0);
    }

    /**
     * This setter and the other private ones assign the field here and then the same field in
     * every child.
     */
    private void setBlockStartTime(long time) {
        this.blockStartTime = time;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).blockStartTime = time;
        }
    }

    public static void onIdle() {
    }

    private void setBlockDuration(long duration) {
        this.blockDuration = duration;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).blockDuration = duration;
        }
    }

    private void setLoadStartTime(long time) {
        this.loadStartTime = time;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).loadStartTime = time;
        }
    }

    public static void onRelease() {
    }

    private void setPlayDuration(long duration) {
        this.playDuration = duration;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).playDuration = duration;
        }
    }

    private void setDefinition(String definition) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).definition = definition;
        }
        this.definition = definition;
    }

    private void setReplayType(int type) {
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).replayType = type;
        }
        this.replayType = type;
    }

    /**
     * Passes the reporter the total length and the current position in whole seconds, each 0 when
     * not positive. For example, 125400 ms gives 125.
     */
    private void reportProgress() {
        long playPosition = 0;
        long duration = this.progress.getDuration() > 0 ? this.progress.getDuration() / 1000 : 0;
        if (this.progress.getPlayPosition() > 0) {
            playPosition = this.progress.getPlayPosition() / 1000;
        }
        this.reporter.reportStop(duration, playPosition);
    }

    private boolean hasActionId() {
        if (this.extras != null) {
            String actionId = this.extras.getString("actionId", null);
            if (!(TextUtils.isEmpty(actionId) || TextUtils.isEmpty(actionId))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a session. A fresh app run id goes to this tracker and every child, the counters
     * reset, and then LogStats sends the app run report and EventStats the CDN init report, each
     * subject to its PlayerProgress gate.
     */
    public final void initSession() {
        String apprunid = DataUtils.apprunid(this.context);
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).appRunId = apprunid;
        }
        this.appRunId = apprunid;
        resetCounters();
        if (this.logStats != null) {
            this.logStats.reportAppRun();
        }
        if (this.eventStats != null) {
            this.eventStats.reportCdnInit();
        }
    }

    public final void setErrorCount(int count) {
        this.errorCount = count;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).errorCount = count;
        }
    }

    /**
     * A seek during play stops the ticker until the next onPlayStart, copies the target to the
     * children and reports drag. In every case, block reports are held off for one second.
     */
    public final void setDragTarget(long target) {
        if (this.playing) {
            setAction("drag");
            this.tickHandler.removeCallbacks(this.progressTicker);
            this.dragTarget = target;
            Iterator it = this.children.iterator();
            while (it.hasNext()) {
                ((StatsTracker) it.next()).dragTarget = target;
            }
            reportAll();
        }
        this.allowBuffer = false;
        scheduleBufferUpdate(Boolean.valueOf(true));
    }

    /**
     * New extras begin a new item. Position and elapsed seconds go to 0, blocks are allowed again,
     * and the ticker stops until the next onPlayStart.
     */
    public final void setExtras(Bundle bundle) {
        this.extras = bundle;
        setPosition(0);
        this.elapsedSeconds = 0;
        this.allowBuffer = true;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).extras = bundle;
        }
        this.tickHandler.removeCallbacks(this.progressTicker);
    }

    public final void setActivity(ActionInfo actionInfo) {
        this.activity = actionInfo;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).activity = actionInfo;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("setActionInfo:").append(actionInfo == null).toString();
        // The activity id becomes the reporter's content id only when extras carry an actionId.
        if (hasActionId() && actionInfo != null) {
            this.reporter.setContentId(actionInfo.getActivityId());
        }
    }

    public final void setLive(LiveInfo liveInfo) {
        this.live = liveInfo;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("setLiveInfo:").append(liveInfo == null).toString();
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).live = liveInfo;
        }
        boolean hasLiveId = false;
        if (this.extras != null) {
            String liveId = this.extras.getString("liveid", null);
            if (!(TextUtils.isEmpty(liveId) || TextUtils.isEmpty(liveId))) {
                hasLiveId = true;
            }
        }
        // The live id becomes the content id only when extras have liveid and no actionId. This
        // way setLive never replaces an activity id set through setActivity.
        if (hasLiveId && !hasActionId() && liveInfo != null) {
            this.reporter.setContentId(liveInfo.getLiveId());
        }
    }

    public final void setVideo(VideoHolder videoHolder) {
        this.video = videoHolder;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).video = videoHolder;
        }
        if (videoHolder != null) {
            // On-demand content ids are the video id with bcloud in front.
            this.reporter.setContentId("bcloud" + videoHolder.getVideoId());
        }
    }

    public final void setProgress(PlayerProgress playerProgress) {
        this.progress = playerProgress;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).progress = playerProgress;
        }
    }

    /**
     * The LogStats is added to children so that later setters copy state into it. State set before
     * this call is not copied.
     */
    public final void setLogStats(LogStats logStats) {
        this.logStats = logStats;
        this.children.add(logStats);
    }

    public final void setUuid(String uuid) {
        this.uuid = uuid;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).uuid = uuid;
        }
    }

    public final void setBitrateLevel(int level) {
        this.bitrateLevel = level;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).bitrateLevel = level;
        }
    }

    /**
     * Takes a start timestamp in milliseconds and stores the time elapsed since then. For example,
     * a start 850 ms ago gives 850; 0 stays 0.
     */
    public final void setAddressTime(long startTime) {
        if (startTime != 0) {
            startTime = System.currentTimeMillis() - startTime;
        } else {
            startTime = 0;
        }
        this.addressTime = startTime;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).addressTime = this.addressTime;
        }
    }

    /**
     * Sends the play status through LogStats, then clears the counters so the next onPlayStart
     * counts as a first start.
     */
    public final void onPlayStop(Bundle bundle) {
        this.playing = false;
        if (this.logStats != null) {
            this.logStats.reportPlayStatus(bundle);
        }
        resetCounters();
    }

    /**
     * The first definition, or the same one again, sets replay type 1 and reports nothing. A real
     * switch, say from A to B, sets type 2, reports tg to both children and sends the reporter a
     * stop.
     */
    public final void onDefinitionChanged(String definition) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\u5207\u6362\u7801\u7387:").append(definition).toString();
        boolean changed = false;
        boolean firstDefinition = this.definition == null;
        if (!TextUtils.equals(this.definition, definition)) {
            changed = true;
        }
        setDefinition(definition);
        if (firstDefinition || !changed) {
            setReplayType(1);
            return;
        }
        setReplayType(2);
        this.playing = false;
        setAction("tg");
        reportAll();
        reportProgress();
    }

    /**
     * Only LogStats can send init here; EventStats has no case for it.
     */
    public final void onStart() {
        this.playing = true;
        setAction("init");
        reportAll();
    }

    public final void setPosition(long position) {
        this.position = position;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).position = position;
        }
    }

    public final void setAction(String action) {
        this.action = action;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).action = action;
        }
    }

    public final void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).currentUrl = currentUrl;
        }
    }

    public final void onPlayError(Bundle bundle) {
        this.playing = false;
        // Feedback is posted only when the bundle carries stats_code. Without a LogStats, the
        // payload is null.
        if (bundle.getInt("stats_code", -1) != -1) {
            LeFeedBack.postPlayError(this.context, this.logStats != null ? this.logStats.buildLogParams(bundle) : null);
        }
    }

    /**
     * The pa report fires one second later unless onEnd removes the pending message first.
     */
    public final void onSuspend() {
        this.playing = false;
        this.messageHandler.sendEmptyMessageDelayed(100002, 1000);
    }

    public final void setCdn(String cdn) {
        this.cdn = cdn;
        Iterator it = this.children.iterator();
        while (it.hasNext()) {
            ((StatsTracker) it.next()).cdn = cdn;
        }
    }

    public final void onBufferingStart() {
        this.allowBuffer = false;
        scheduleBufferUpdate(Boolean.valueOf(true));
    }

    /**
     * Skipped while allowBuffer is false, that is, within a second of a load, buffering start or
     * seek. Otherwise the start time is kept for onBlockEnd and block is reported.
     */
    public final void onBlockStart() {
        this.playing = false;
        if (this.allowBuffer) {
            setBlockStartTime(System.currentTimeMillis());
            setAction("block");
            reportAll();
        }
    }

    /**
     * Only a stall that was reported as block produces eblock, with its length in milliseconds.
     * Because the action is then eblock, a second call reports nothing.
     */
    public final void onBlockEnd() {
        this.playing = true;
        if (this.action == "block") {
            setBlockDuration(System.currentTimeMillis() - this.blockStartTime);
            setAction("eblock");
            reportAll();
        }
    }

    /**
     * The first start after a reset reports play with the milliseconds since onLoadStart. Every
     * start restarts the one-second ticker and tells the reporter, in seconds, where playback
     * begins.
     */
    public final void onPlayStart() {
        long playPosition = 0;
        if (this.playDuration == 0) {
            setPlayDuration(System.currentTimeMillis() - this.loadStartTime);
            setAction("play");
            reportAll();
        }
        this.tickHandler.removeCallbacks(this.progressTicker);
        this.tickHandler.postDelayed(this.progressTicker, 1000);
        long duration = this.progress.getDuration() > 0 ? this.progress.getDuration() / 1000 : 0;
        if (this.progress.getPlayPosition() > 0) {
            playPosition = this.progress.getPlayPosition() / 1000;
        }
        this.reporter.reportStart(duration, playPosition);
    }

    public final void onLoadStart() {
        setLoadStartTime(System.currentTimeMillis());
        this.allowBuffer = false;
        scheduleBufferUpdate(Boolean.valueOf(true));
    }

    /**
     * Unlike onEnd, this clears the counters afterwards, so a later onPlayStart reports play
     * again.
     */
    public final void onFinish() {
        this.playing = false;
        this.tickHandler.removeCallbacks(this.progressTicker);
        setAction("finish");
        reportAll();
        reportProgress();
        resetCounters();
    }

    public final void onEnd() {
        // Cancels a pending pa report so that it does not follow the end report.
        this.messageHandler.removeMessages(100002);
        this.playing = false;
        setAction("end");
        this.tickHandler.removeCallbacks(this.progressTicker);
        reportAll();
        reportProgress();
    }

    public final int getErrorCount() {
        return this.errorCount;
    }

    public final VideoHolder getVideo() {
        return this.video;
    }

    public final ActionInfo getActivity() {
        return this.activity;
    }

    public final LiveInfo getLive() {
        return this.live;
    }

    public String getCdn() {
        return this.cdn;
    }

    public final long getPosition() {
        return this.position;
    }

    public final int getBitrateLevel() {
        return this.bitrateLevel;
    }

    public final long getDragTarget() {
        return this.dragTarget;
    }

    public final String getDefinition() {
        return this.definition;
    }

    public final String getAppRunId() {
        return this.appRunId;
    }
}
