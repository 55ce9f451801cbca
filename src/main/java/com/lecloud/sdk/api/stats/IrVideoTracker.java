/*
 * Reports video views to the IRVideo tracker, whose singleton the constructor initialises with the
 * context. setVideoId must come before newPlayInfo, which builds a fresh VideoPlayInfo from the
 * stored id and keeps it as the current record. reportProgress writes state, length and play time
 * into that record and signals IRVideo only for the "play" and "end" states. Before any
 * newPlayInfo call it does nothing.
 */
package com.lecloud.sdk.api.stats;

import android.content.Context;

import cn.com.iresearch.vvtracker.IRVideo;
import cn.com.iresearch.vvtracker.dao.VideoPlayInfo;

/**
 * 艾瑞计算工具类
 */
public final class IrVideoTracker
{
    private final Context context;

    private VideoPlayInfo playInfo;
    
    private String videoId;

    public IrVideoTracker(Context context)
    {
        this.context = context;
        IRVideo.getInstance().init(this.context, "YOUR_IRVIDEO_UA_ID");
    }
    
    public final VideoPlayInfo newPlayInfo()
    {
        playInfo =  new VideoPlayInfo();
        playInfo.setVideoID(videoId);
        playInfo.setCustomVal("acmevideo");
        playInfo.setAction("init");
        return playInfo;
    }
    
    public final void setVideoId(String videoId)
    {
        this.videoId = videoId;
    }
    
    public final void reportProgress(String playstate,long len,long playtime)
    {
        if (playInfo == null) {
            return;
        }
        // Any exception here, a null playstate included, is swallowed, so reporting failures never
        // reach the caller.
        try {
            playInfo.setAction(playstate);
            playInfo.setVideoLength(len);
            playInfo.setPlayTime(playtime);
            if (playstate.equals("play")) {
                IRVideo.getInstance().videoPlay(context);
            } else if (playstate.equals("end")) {
                IRVideo.getInstance().videoEnd(context);
            }
        } catch (Exception e)
        {

        }
    
    }
    
}
