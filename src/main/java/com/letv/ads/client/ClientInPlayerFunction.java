/*
 * Supplies do-nothing defaults for every ADClientFunction player callback, so a subclass overrides
 * only what it needs: state queries answer false, time queries 0, and control calls return at
 * once.
 */
package com.letv.ads.client;

import android.graphics.Rect;

public abstract class ClientInPlayerFunction implements ADClientFunction {

    public boolean isADPaused()
    {
        return false;
    }

    public boolean isADPlaying() 
    {
        return false;
    }

    public void pauseVideo()
    {
        return;
    }
    
    public void resumeVideo()
    {
        return;
    }
    
    public void skipAD()
    {
        return;
    }
    
    public void switchScreenOriention()
    {
        return;
    }
    
    public void backClick() {}
    
    public long getADCurrentTime() {return 0;}
    
    public long getVideoCurrentTime() {return 0;}
    
    /**
     * Builds a new empty Rect on each call rather than sharing one, so a caller may change the
     * returned object freely.
     */
    public Rect getPlayerRect() {return new Rect();}
}
