/*
 * Bridges the native live-streaming layer and the app: the layer calls the static on* methods,
 * which forward events, raw video, raw audio and H.264 frames to the registered LiveCallback and
 * do nothing when none is set. It also keeps one shared VideoDecoder: onHWDecodeVideo creates it
 * and feeds it compressed data, getHWDecodeVideo pulls decoded frames into the shared videoInfo,
 * and the decoder init and destroy events close it so the next frame builds a new one.
 */
package com.dortarix.vinnylive;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

//直播时，sdk回调事件处理
public class LiveObs {
    private static LiveCallback mObserver = null;
    private static VideoDecoder mVideoDecoder = null;

    public interface LiveCallback {
        void notifyEvent(final int event, final String msg);

        void notifyVideoData(byte[] data);

        int notifyAudioData(byte[] data, int type);

        void onH264Video(byte[] data, int width, int height);
    }

    public static void setCallback(LiveCallback callback) {
        mObserver = callback;
    }

    /**
     * Events 101 and 102 close and drop the current decoder before being forwarded, so the next
     * onHWDecodeVideo builds a fresh one; if the 101 message is not valid JSON, the parse throws
     * first and the close is skipped. Every event, these two included, then reaches the observer.
     */
    public static void onEvent(final int event, final String msg) {
        if (event == HWDecoder_Video_Init) {
            Log.i("LiveObs", "HWDecoder_Video_Init------------>" + msg);
            try {
                JSONObject jobj = new JSONObject(msg);
                jobj.optInt("width");
                jobj.optInt("height");
                if (mVideoDecoder != null) {
                    Log.i("LiveObs", "HWDecoder_Video_Init will close");
                    mVideoDecoder.close();
                    mVideoDecoder = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (event == HWDecoder_Video_Destory) {
            Log.i("HWDecoder_Video_Destory", "HWDecoder_Video_Destory------------>" + msg);
            if (mVideoDecoder != null) {
                mVideoDecoder.close();
                mVideoDecoder = null;
            }
        }

        if(null != mObserver) {
            mObserver.notifyEvent(event, msg);
        }
    }

    public static void onRawVideo(byte[] data, int w, int h, int angle) {
        if (null != mObserver) {
            mObserver.notifyVideoData(data);
        }
    }

    /**
     * Returns the observer's result, or -1 when no observer is registered; size is passed through
     * as the callback's second argument.
     */
    public static int onRawAudio(byte[] data, int size) {
        if (null != mObserver) {
            return mObserver.notifyAudioData(data, size);
        }
        return -1;
    }

    public static void onH264Video(byte[] data, int width, int height) {
        if (null != mObserver) {
            mObserver.onH264Video(data,width,height);
        }
    }

    public static DecodeVideoInfo videoInfo;

    public class DecodeVideoInfo
    {
        public int mediaFormat;
        public byte[] data;
        public int size;
        public int width;
        public int height;
        public long ts;
    }

    public static int onHWDecodeVideo(byte[] data, int len, int width, int height, long ts) {
        if (videoInfo == null) {
            videoInfo = new LiveObs().new DecodeVideoInfo();
        }
        Log.d("LiveObs", "onHWDecodeVideo.");
        int ret = 0;
        // The decoder takes its size from the first frame after a reset; later width and height
        // arguments are ignored until a 101 or 102 event closes it.
        if (mVideoDecoder == null) {
            mVideoDecoder = new VideoDecoder(width, height);
            ret = mVideoDecoder.init();
            if (ret != 0) {
                Log.d("LiveObs", "decoder init failed.");
            }
            else {
                Log.i("LiveObs", "VideoDecoder Init success");
            }
            // The init result only picks a log line; ret then reflects whether Decode queued the
            // data, and a decoder whose codec was never created makes Decode return false through
            // its own catch, giving 0.
            ret = 0;
        }
        else {
            ret = 0;
        }

        if (mVideoDecoder != null) {
            if (mVideoDecoder.Decode(data, ts) == true)
                ret = 1;
            else
                ret = 0;
        }

        return ret;
    }

    public static Object getHWDecodeVideo() {
        // Any negative result, including the codec's try-again and format-changed codes, counts as
        // no frame. videoInfo is set whenever the decoder exists, because onHWDecodeVideo creates
        // it first, and the same object is returned and overwritten for every frame.
        if (mVideoDecoder == null || mVideoDecoder.GetDecodeVideoFrame(videoInfo) < 0) {
            Log.d("LiveObs", "getHWDecodeVideo failed.");
            return null;
        }

        Log.d("LiveObs", "getHWDecodeVideo successed.");
        return videoInfo;
    }

    final static public int OK_PublishConnect = 0;
    final static public int ERROR_PublishConnect = 1;
    final static public int OK_WatchConnect = 2;
    final static public int ERROR_WatchConnect = 3;
    final static public int StartBuffering = 4;
    final static public int StopBuffering = 5;
    final static public int ERROR_Param = 6;
    final static public int ERROR_Recv = 7;
    final static public int ERROR_Send = 8;
    final static public int INFO_Speed_Upload = 9;
    final static public int INFO_Speed_Download = 10;
    final static public int INFO_NetWork_Status = 11;
    final static public int INFO_Decoded_Video = 12;
    final static public int INFO_Decoded_Audio = 13;
    final static public int Upload_Network_Exception = 14;
    final static public int Upload_Network_OK = 15;
    final static public int CDN_Start_Switch = 16;
    final static public int INFO_Record_Audio = 20;
    final static public int HWDecoder_Video_Init = 101;
    final static public int HWDecoder_Video_Destory = 102;

}
