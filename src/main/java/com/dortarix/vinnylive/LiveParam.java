/*
 * Holds the push and watch settings as lazily created shared instances and turns each into a flat
 * JSON string for the streaming layer. Setters clamp or map values before storing them, and the
 * pixel type picks the push frame size through getVideoWidth and getVideoHeight. Both getParamStr
 * methods fill the shared device identifier from the Wi-Fi MAC address on first use with a
 * non-null context and reuse it afterwards.
 */
package com.dortarix.vinnylive;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

public class LiveParam implements Constants{
    private static final int platform = 1;//0.iphone,1.android
    private static String device_type = Build.MODEL;//设备型号
    /**
     * Filled once by whichever getParamStr first runs with a context; until then it is null and
     * the JSON gets "null" in quotes, since string concatenation writes a null reference as the
     * text null.
     */
    private static String device_identifier = null;//设备识别码
    private static LiveParam.PushParam push_param = null;
    private static LiveParam.WatchParam warch_param = null;

    /**
     * Created on the first call and the same instance is returned afterwards, so changes made
     * through it are what later getParamStr calls write out; getWarchParam works the same way.
     */
    public static LiveParam.PushParam getPushParam(){
        if (push_param == null) {
            push_param = new LiveParam.PushParam();
        }
        return push_param;
    }

    public static LiveParam.WatchParam getWarchParam(){
        if (warch_param == null) {
            warch_param = new LiveParam.WatchParam();
        }
        return warch_param;
    }

    public static class PushParam{
        private int frame_rate = 10;
        private int video_width = 640;
        private int video_height = 480;
        public int video_bitrate = 300000;
        public int audio_bitrate = 16000;
        public float crf = 30;
        public int publish_timeout = 5000;//直播推流连接超时时间,单位是毫秒，默认5000
        public int publish_reconnect_times = 3;//直播推流失败重试次数,默认3
        public int orientation = 0;//0-竖屏,1-横屏
        public int live_publish_type = 0;//0:直播，1：录像
        private int pixel_type = 1;

        public PushParam(){
        }

        public int getPixel_type(){
            return pixel_type;
        }

        /**
         * Values 1, 2 and 3 are stored as given and anything else stores 1, while the frame size
         * is looked up with the raw argument; the lookups default to 640x480, matching type 1, so
         * 2 gives 1280x720 and 7 gives pixel type 1 at 640x480.
         */
        public void setPixel_type(int pixel_type){
            if (pixel_type == 1 || pixel_type == 2 || pixel_type == 3) {
                this.pixel_type = pixel_type;
            }else{
                this.pixel_type = 1;
            }
            this.video_width = LiveParam.getVideoWidth(pixel_type);
            this.video_height = LiveParam.getVideoHeight(pixel_type);
        }

        public int getFrame_rate() {
            return frame_rate;
        }

        /**
         * Clamps into 10..30 frames per second: 5 stores 10, 60 stores 30, 25 stays 25.
         */
        public void setFrame_rate(int frame_rate) {
            if(frame_rate < 10){
                frame_rate = 10;
            }else if(frame_rate > 30){
                frame_rate = 30;
            }
            this.frame_rate = frame_rate;
        }

        public int getVideo_width(){
            return video_width;
        }

        public int getVideo_height(){
            return video_height;
        }

        /**
         * Values are concatenated as they are: crf is a float and prints as 30.0 by default, and
         * the sample rate and channel count are fixed at 16000 and 1 whatever audio_bitrate holds.
         */
        public String getParamStr(Context context){
            if(LiveParam.device_identifier == null) {
                if (context != null) {
                    LiveParam.device_identifier = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
                }
            }
            return "{" +
                    "\"width\":" + this.video_width + "," +
                    "\"height\":" + this.video_height + "," +
                    "\"frame_rate\":" + this.frame_rate + "," +
                    "\"bit_rate\":" + this.video_bitrate + "," +
                    "\"crf\":" + this.crf + "," +
                    "\"sample_rate\":" + 16000 + "," +
                    "\"ch_num\":1," +
                    "\"audio_bitrate\":" + this.audio_bitrate + "," +
                    "\"publish_timeout\":" + this.publish_timeout + "," +
                    "\"publish_reconnect_times\":" + this.publish_reconnect_times + "," +
                    "\"orientation\":" + this.orientation + "," +
                    "\"live_publish_type\":" + this.live_publish_type + "," +
                    "\"platform\":" + platform + "," +
                    "\"device_type\":\"" + device_type + "\"," +
                    "\"device_identifier\":\"" + device_identifier + "\"" +
                    "}";
        }
    }

    public static class WatchParam{
        public int watch_timeout = 5000;//直播拉流连接超时时间,单位是毫秒，默认5000
        public int watch_reconnect_times = 3;//直播拉流失败重试次数,默认3
        public int buffer_time = 2;//缓冲时间
        private int video_decoder_mode = 1;//0:软解,1:硬解

        public WatchParam(){
        }

        public int getVideo_decoder_mode(){
            return video_decoder_mode;
        }

        /**
         * Stored without a range check; the field comment gives 0 for software and 1 for hardware
         * decoding.
         */
        public void setVideo_decoder_mode(int video_decoder_mode){
            this.video_decoder_mode = video_decoder_mode;
        }

        public String getParamStr(Context context){
            if(LiveParam.device_identifier == null) {
                if (context != null) {
                    LiveParam.device_identifier = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
                }
            }
            return "{" +
                    "\"watch_timeout\":" + this.watch_timeout + "," +
                    "\"watch_reconnect_times\":" + this.watch_reconnect_times + "," +
                    "\"buffer_time\":" + this.buffer_time + "," +
                    "\"video_decoder_mode\":" + this.video_decoder_mode + "," +
                    "\"platform\":" + platform + "," +
                    "\"device_type\":\"" + device_type + "\"," +
                    "\"device_identifier\":\"" + device_identifier + "\"" +
                    "}";
        }
    }

    /**
     * Maps pixel type 1, 2 and 3 to 640, 1280 and 1920; any other value keeps the initial 640.
     */
    public static final int getVideoWidth(int pixelType){
        int videoWidth = 640;
        switch (pixelType){
            case 1:
                videoWidth = 640;
                break;
            case 2:
                videoWidth = 1280;
                break;
            case 3:
                videoWidth = 1920;
                break;
            default:
                break;
        }
        return videoWidth;
    }

    /**
     * Maps pixel type 1, 2 and 3 to 480, 720 and 1080; any other value keeps the initial 480, so
     * width and height always pair up.
     */
    public static final int getVideoHeight(int pixelType){
        int videoHeight = 480;
        switch (pixelType){
            case 1:
                videoHeight = 480;
                break;
            case 2:
                videoHeight = 720;
                break;
            case 3:
                videoHeight = 1080;
                break;
            default:
                break;
        }
        return videoHeight;
    }
}
