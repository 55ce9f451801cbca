/*
 * Plays a live stream through the NativeLive engine. watch() registers a LiveObs callback, sets
 * parameters, builds a JSON array of stream URLs for the chosen definition and starts receiving.
 * Native callbacks send audio bytes to an AudioPlay and video frames to a PlayView. Events go as
 * Messages to a Handler that reports to WatchEventCallback, creates the audio player once the
 * audio format is known, and creates the GLSurfaceView once the video size is known. The scale
 * type turns video and container sizes into a fixed surface size. Set webinarInfo and definition
 * before watch(); stop() ends receiving.
 */
package com.pelvador.business;

import android.content.Context;
import android.media.AudioFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.utils.LogManager;
import com.dortarix.vinnylive.AudioPlay;
import com.dortarix.vinnylive.ConnectionChangeReceiver;
import com.dortarix.vinnylive.LiveObs;
import com.dortarix.vinnylive.LiveParam;
import com.dortarix.vinnylive.NativeLive;
import com.dortarix.vinnylive.PlayView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：观看RTMP流
 * 使用说明：通过Builder设置context、containerLayout、callback、bufferDelay后调用build()，
 * 调用watch()方法开始观看，最后调用stop()停止。
 */
public class WatchRtmp {
    private static final String TAG = "WatchRtmp";
    private final Context context;
    private final RelativeLayout frameLayout;
    private WatchEventCallback watchEventCallback;
    /**
     * Pixel tolerance for DEFAULT scaling: when both container sides are this close to the video
     * size, the container size is used without aspect correction.
     */
    private int deviation = 10;//容差
    /**
     * Must be one of DEFAULT to FIT_XY; any other value leaves the computed size at 0, so no size
     * is applied.
     */
    private int scaleType = 0;//画面调整默认
    private LiveParam.WatchParam liveParam;
    private PlayView playView;
    private AudioPlay mAudioPlay;

    public static final int SWITCH_PIXEL_DEFAULT = 0;
    public static final int SWITCH_PIXEL_SD = 1;//标清
    public static final int SWITCH_PIXEL_HD = 2;//高清
    public static final int SWITCH_PIXEL_UHD = 3;
    /**
     * Selects the branch in watch(); starts at 0, which uses rtmp_video.
     */
    private int definition;//清晰度
    public static final int DEFAULT = 0;//保持全部画面显示，会有空白部分
    public static final int CENTER_INSIDE = 1;//画面不拉伸
    public static final int FIT_X = 2;//视频大小根据当前GLSurfacerView的宽度决定，高度可能不能完全显示
    public static final int FIT_Y = 3;//视频大小根据当前GLSurfacerView的高度决定，宽度可能不能完全显示
    public static final int FIT_XY = 4;//填充整个GLSurfaceViewd的大小


    public int getDeviation() {
        return deviation;
    }

    public int getDefinition() {
        return definition;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    public int getScaleType() {
        return scaleType;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        // Applied at once, but nothing changes on screen before initWH has created the surface;
        // the value is kept and reused by initWH.
        handleScaleType(scaleType);
    }

    public WebinarInfo getWebinarInfo() {
        return webinarInfo;
    }

    public void setWebinarInfo(WebinarInfo webinarInfo) {
        this.webinarInfo = webinarInfo;
    }

    private WebinarInfo webinarInfo;

    public WatchRtmp(Builder builder) {
        this.context = builder.context;
        this.frameLayout = builder.frameLayout;
        this.watchEventCallback = builder.watchEventCallback;
        // A bufferDelay of 0 or less keeps the WatchParam default buffer_time.
        if (builder.bufferDelay > 0)
            getLiveParam().buffer_time = builder.bufferDelay;
    }

    public LiveParam.WatchParam getLiveParam() {
        // Created lazily; watch() reads the liveParam field directly only after calling this
        // getter, so the field exists by then.
        if (liveParam == null)
            liveParam = new LiveParam.WatchParam();
        return liveParam;
    }

    public static class Builder {
        private Context context;
        private RelativeLayout frameLayout;
        private WatchEventCallback watchEventCallback;
        private int bufferDelay;


        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder containerLayout(RelativeLayout frameLayout) {
            this.frameLayout = frameLayout;
            return this;
        }

        public Builder callback(WatchEventCallback watchEventCallback) {
            this.watchEventCallback = watchEventCallback;
            return this;
        }

        public Builder bufferDelay(int bufferDelay) {
            this.bufferDelay = bufferDelay;
            return this;
        }

        /**
         * No checks happen here; callback, context and container must be set, because
         * handleMessage and initWH use them directly.
         */
        public WatchRtmp build() {

            return new WatchRtmp(this);
        }
    }

    public interface WatchEventCallback {
        void watchConnectSuccess();

        void watchConnectFailed(String message);

        void watchFailed(String message);

        void watchStartBuffering();

        void watchStopBuffering();

        void watchStopVideoSuccess(String message);

        void watchStopVideoFailed(String message);

        void watchLoadingSpeed(String speed);

        void watchSwitchPixelSuccess();

        void watchSwitchPixelFailed(String message);
    }

    private void startAudioPlay(int frequency, int mChannel, int sampFmt) {
        // Only the first decoded audio format takes effect; nothing in this class resets
        // mAudioPlay, so later format events are ignored.
        if (mAudioPlay == null) {
            mAudioPlay = new AudioPlay();
            mAudioPlay.init(frequency, mChannel, sampFmt);
        }
    }
    /**
     * Set on OK_WatchConnect and cleared only by a stop() that succeeds; audio is dropped while
     * false.
     */
    public boolean isWatching =false;
    private LiveObs.LiveCallback mLiveCallBack = new LiveObs.LiveCallback() {
        @Override
        public void onH264Video(byte[] data, int width, int height) {
        }

        @Override
        public int notifyAudioData(byte[] data, int size) {
        	// Returns 1 whether the data was played or dropped.
        	if(!isWatching) return 1;
            if (mAudioPlay != null)
                mAudioPlay.play(data, size);
            return 1;
        }

        @Override
        public void notifyVideoData(byte[] data) {
            // Frames that arrive before initWH has built a PlayView, or before it reports ready,
            // are dropped.
            if (playView == null || !playView.isReady())
                return;
            playView.UpdateScreenAll(data);
        }

        @Override
        public void notifyEvent(int what, String info) {
            // Posting to the handler makes every event's handling run on the thread that owns the
            // handler's Looper.
            if (handler != null) {
                try {
                    Message msg = new Message();
                    msg.what = what;
                    msg.obj = info;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }

        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs WatchRtmp, so
     * construction must happen on a Looper thread; handleMessage touches views and must therefore
     * run on the UI thread.
     */
    private Handler handler = new Handler() {//用来接收事件然后进行相应的操作
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LiveObs.OK_WatchConnect://2  观看开始
                    watchEventCallback.watchConnectSuccess();
                    isWatching =true;
                    break;
                case LiveObs.ERROR_WatchConnect://3 观看连接服务器失败(区分是连接直播服务器失败，还是无网络)
                    // Stopping first also fires the stop success or failure callback before the
                    // connection failure is reported; the network check then picks the message.
                    WatchRtmp.this.stop();
                    if (ConnectionChangeReceiver.ConnectionDetect(context) != ConnectionChangeReceiver.NETWORK_NONE) {
                        watchEventCallback.watchConnectFailed("连接服务器失败");
                    } else {
                        watchEventCallback.watchConnectFailed("没有可以使用的网络");
                    }
                    break;
                case LiveObs.StartBuffering://4 视频缓冲开始
                    watchEventCallback.watchStartBuffering();
                    break;
                case LiveObs.StopBuffering://5 视频缓冲结束
                    watchEventCallback.watchStopBuffering();
                    break;
                case LiveObs.CDN_Start_Switch:
                    break;
                case LiveObs.INFO_Speed_Download://10 loading速度
                    watchEventCallback.watchLoadingSpeed((String) msg.obj);
                    break;
                case LiveObs.INFO_Decoded_Audio:
                    try {//13 音频格式msg.obj
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        int samplesPerSecond = jsonObject.optInt("samplesPerSecond");
                        int bitsPerSample = jsonObject.optInt("bitsPerSample");
                        int channelConfig;
                        int numOfChannels = jsonObject.optInt("numOfChannels");
						// 16 maps to PCM_16BIT and any other value, including a missing one (0),
						// maps to PCM_8BIT. 1 channel maps to mono and anything else to stereo;
						// e.g. {"samplesPerSecond":44100,"bitsPerSample":16,"numOfChannels":2}
						// yields 44100, CHANNEL_OUT_STEREO, ENCODING_PCM_16BIT.
						if (bitsPerSample == 16)
						{
							bitsPerSample = AudioFormat.ENCODING_PCM_16BIT;
						}
						else
						{
							bitsPerSample = AudioFormat.ENCODING_PCM_8BIT;
						}
						if (numOfChannels == 1)
						{
							channelConfig = AudioFormat.CHANNEL_OUT_MONO;
						}
						else
						{
							channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
						}
                        startAudioPlay(samplesPerSecond, channelConfig, bitsPerSample);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case LiveObs.INFO_Decoded_Video: {//12 视频格式msg.obj
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);

                        int width = jsonObject.optInt("width");
                        int height = jsonObject.optInt("height");
                        // Missing width or height reads as 0, and initWH ignores it.
                        initWH(width, height);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 按当前清晰度开始观看：0 流畅 1 标清 2 高清 3 超清
     */
    public void watch() {

        // The engine is set up again on every call, before parameters are set and receiving
        // starts.
        NativeLive.CreateDortarixLive(1);
        LiveObs.setCallback(mLiveCallBack);
        NativeLive.EnableDebug(false);
        NativeLive.AddObs();

        // Written on every call, so it overrides any value set earlier through getLiveParam().
        getLiveParam().watch_reconnect_times = 1;

        // A negative result means the parameters were rejected; receiving is not started.
        if (NativeLive.SetParam(liveParam.getParamStr(context)) < 0) {
            watchEventCallback.watchFailed("观看参数错误");
            return;
        }
        int startRet = 0;
        List<String> listSD = new ArrayList<>();
        List<String> listHD = new ArrayList<>();
        List<String> listUHD = new ArrayList<>();
        // An out-of-range definition returns with no callback, after the engine has already been
        // set up above.
        if (definition < SWITCH_PIXEL_DEFAULT || definition > SWITCH_PIXEL_UHD) {
            return;
        }
        // Definition 0 repeats rtmp_video three times. Definitions 1 to 3 cut each stream src at
        // its first '{' and append the quality value; for example, "a/b{q}" with "_sd" gives
        // "a/b_sd". At most the first three streams are sent.
        switch (definition) {
            case SWITCH_PIXEL_DEFAULT:
                strUrl = "[\"" + webinarInfo.rtmp_video + "\",\"" + webinarInfo.rtmp_video + "\",\"" + webinarInfo.rtmp_video + "\"]";
                break;
            case SWITCH_PIXEL_SD://获取标清list
                // The quality is offered only when valid is exactly 1; otherwise failure is
                // reported and receiving never starts.
                if (webinarInfo.SD.valid != 1) {
                    watchEventCallback.watchSwitchPixelFailed("当前分辨率暂不支持");
                    return;
                }
                // With no streams the URL list is "[]".
                for (int i = 0; i < webinarInfo.streams.size(); i++) {
                    listSD.add(webinarInfo.streams.get(i).src.split("\\{")[0] + webinarInfo.SD.value);
                }
                strUrl = urlList(listSD);
                break;
            case SWITCH_PIXEL_HD://获取高清list
                if (webinarInfo.HD.valid != 1) {
                    watchEventCallback.watchSwitchPixelFailed("当前分辨率暂不支持");
                    return;
                }
                for (int i = 0; i < webinarInfo.streams.size(); i++) {
                    listHD.add(webinarInfo.streams.get(i).src.split("\\{")[0] + webinarInfo.HD.value);
                }
                strUrl = urlList(listHD);
                break;
            case SWITCH_PIXEL_UHD://获取超清list
                if (webinarInfo.UHD.valid != 1) {
                    watchEventCallback.watchSwitchPixelFailed("当前分辨率暂不支持");
                    return;
                }
                for (int i = 0; i < webinarInfo.streams.size(); i++) {
                    listUHD.add(webinarInfo.streams.get(i).src.split("\\{")[0] + webinarInfo.UHD.value);
                }
                strUrl = urlList(listUHD);
                break;
        }
        LogManager.v(TAG, " strUrl ==== " + strUrl);
        startRet = NativeLive.StartRecv(strUrl);//开启观看
        // Cleared once handed over, so the field does not keep the URLs between calls.
        strUrl = "";
        if (startRet < 0) {
            watchEventCallback.watchFailed("观看失败");
            return;
        } else {
            // Reported on every successful start, including the first; watchConnectSuccess comes
            // later, through the handler.
            watchEventCallback.watchSwitchPixelSuccess();
        }
    }

    private String strUrl;

    // 前3条地址组成的JSON列表
    private static String urlList(List<String> list) {
        // Entries are inserted as-is between quotes; e.g. ["a", "b", "c", "d"] gives
        // ["a","b","c"].
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size() && i < 3; i++) {
            sb.append(i == 0 ? "\"" : ",\"").append(list.get(i)).append("\"");
        }
        return sb.append("]").toString();
    }

    public void stop() {

        // Only a return of 0 counts as stopped and clears isWatching; the views and audio player
        // are left as they are.
        int stopRet = NativeLive.StopRecv();
        if (stopRet == 0) {
            isWatching =false;
            watchEventCallback.watchStopVideoSuccess("停止成功");
        } else {
            watchEventCallback.watchStopVideoFailed("停止失败");
        }
    }

    private GLSurfaceView glSurfaceView;
    /**
     * Last decoded video size, 0 until the first video format event.
     */
    int videoWidth = 0;
    int videoHeight = 0;
    public void initWH(final int videoWidth, final int videoHeight) {
        // The first call creates the GLSurfaceView, replaces everything in the container with it
        // and wraps it in a PlayView. Later calls with a new size remove and re-add the same view;
        // an unchanged size leaves the view alone.
        if (videoWidth == 0 || videoHeight == 0)
            return;
        if (glSurfaceView == null) {
            glSurfaceView = new GLSurfaceView(context);
            frameLayout.removeAllViews();
            frameLayout.addView(this.glSurfaceView);//在把这个view添加进去
            playView = new PlayView(glSurfaceView);
        }
        else {
            if (videoWidth != this.videoWidth || videoHeight != this.videoHeight) {
                frameLayout.removeView(glSurfaceView);
                frameLayout.addView(glSurfaceView);
            }
        }
        // The new size must be stored before handleScaleType, which reads these fields.
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        handleScaleType(scaleType);
        playView.init(this.videoWidth, this.videoHeight);

    }
    private void handleScaleType(int scaleType) {
        int fixWidth = 0;
        int fixHeight = 0;
        switch (scaleType) {
            // The surface takes the video's own size, e.g. 640x360 whatever the container size.
            case CENTER_INSIDE:
                if (videoWidth > 0 && videoHeight > 0) {
                    fixWidth = videoWidth;
                    fixHeight = videoHeight;
                }
                break;
            // Integer math: a container 1080 high with 640x360 video gives 1080 * 640 / 360 = 1920
            // wide.
            case FIT_Y:
                if (frameLayout != null && videoHeight > 0 && videoWidth > 0) {
                    fixHeight = frameLayout.getHeight();
                    fixWidth = fixHeight * videoWidth / videoHeight;
                }
                break;
            // A container 720 wide with 640x360 video gives 720 * 360 / 640 = 405 high.
            case FIT_X:
                if (frameLayout != null && videoWidth > 0 && videoHeight > 0) {
                    fixWidth = frameLayout.getWidth();
                    fixHeight = fixWidth * videoHeight / videoWidth;
                }
                break;
            case FIT_XY:
                // Ignores the video size, so the aspect ratio can be distorted.
                if (frameLayout != null) {
                    fixWidth = frameLayout.getWidth();
                    fixHeight = frameLayout.getHeight();
                }
                break;
            case DEFAULT:
                if (frameLayout != null && videoWidth > 0 && videoHeight > 0) {
                    frameLayout.invalidate();
                    fixWidth = frameLayout.getWidth();
                    fixHeight = frameLayout.getHeight();
                    // E.g. a 645x365 container with 640x360 video is within 10 pixels on both
                    // sides, so 645x365 is used as is.
                    if (Math.abs(fixWidth - videoWidth) < deviation && Math.abs(fixHeight - videoHeight) < deviation) {//容差范围
                        break;
                    }
                    // Before layout the container reports 0x0; the ratio becomes NaN, the else
                    // branch gives width 0, and nothing is applied.
                    float framePercent = fixWidth * 1.0f / fixHeight;
                    float videoPercent = videoWidth * 1.0f / videoHeight;
                    LogManager.e(TAG, "framePercent:" + framePercent + "videoPercent:" + videoPercent);
                    // A wider video is fitted by width: a 1080x1920 container (0.5625) with
                    // 640x360 video (1.78) gives height 360 * 1080 / 640 = 607, so 1080x607.
                    // Otherwise it is fitted by height: a 1920x1080 container with 480x640 video
                    // gives width 480 * 1080 / 640 = 810.
                    if (framePercent < videoPercent) {
                        fixHeight = videoHeight * fixWidth / videoWidth;
                    } else {
                        fixWidth = videoWidth * fixHeight / videoHeight;
                    }
                }
                break;
        }
        // The cast holds because initWH adds the surface to the RelativeLayout container; the
        // surface is centred and its buffer size fixed to the computed size.
        if (glSurfaceView != null && fixWidth > 0 && fixHeight > 0) {

            ((RelativeLayout.LayoutParams) glSurfaceView.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            glSurfaceView.getHolder().setFixedSize(fixWidth, fixHeight);
        }
        LogManager.v(TAG, "videowidth:" + videoWidth + "videoheight:" + videoHeight + "fixwidth:" + fixWidth + "fixheight:" + fixHeight + " frameWidth：" + frameLayout.getWidth() + " frameHeight:" + frameLayout.getHeight());
    }
}
