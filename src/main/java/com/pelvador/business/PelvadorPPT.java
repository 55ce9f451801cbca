/*
 * Tracks webinar slide images in two ways. Live, a socket.io connection turns each "flashMsg"
 * event into an image URL and delivers it on the main thread after the native buffer delay. On
 * demand, getPPT looks up the slide shown at a given time in a list loaded through
 * MessageInfoRepository. setWebinarInfo must come before connected() and initPPT(), which return
 * early without it. setCallback must come before connected(), because the callback is copied into
 * the Attend at that moment; destory() disconnects, empties the list and drops the webinar info.
 */
package com.pelvador.business;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.pelvador.business.data.MessageInfo;
import com.pelvador.business.data.WebinarInfo;
import com.pelvador.business.data.source.MessageInfoDataSource;
import com.pelvador.business.data.source.MessageInfoRepository;
import com.pelvador.business.data.source.local.MessageInfoLocalDataSource;
import com.pelvador.business.data.source.remote.MessageInfoRemoteDataSource;
import com.dortarix.vinnylive.NativeLive;

import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：监听PPT翻页消息，并按时间查找PPT图片地址
 */
public class PelvadorPPT {
    private static final String TAG = "PelvadorPPT";
    private PPTChangeCallback callback;//消息接收回调  为其它模块提供
    private WebinarInfo webinarInfo;
    /**
     * Joins host, document and page, e.g. url("h", "d", 3) gives "h/d/3.jpg".
     */
    private static final String imgUrlFormat="%s/%s/%d.jpg";

    public PelvadorPPT() {
        // Bound to the main looper, so delayed slide changes reach the callback on the UI thread.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public void setWebinarInfo(WebinarInfo webinarInfo) {
        this.webinarInfo = webinarInfo;
    }

    private Handler mDelivery = null;

    public interface PPTChangeCallback {
        void onPPTChage(String pptUrl);
    }

    public void setCallback(PPTChangeCallback callback) {
        this.callback = callback;
    }
    public PPTChangeCallback getCallback() {
        return callback;
    }

    void connected() {
        if (webinarInfo == null)
            return;
        // A second call closes the previous socket before opening a new one, so only one Attend is
        // ever live per instance.
        if (attend != null) {
            attend.disAttend();
            attend=null;
        }
        //建立连接
        attend = new Attend(webinarInfo.msg_server, webinarInfo.msg_token);
        // The callback is copied now; a later setCallback does not reach this Attend until
        // connected() runs again.
        attend.setCallback(callback);
        attend.attend();
    }

    void disConnected() {
        // The Attend reference is kept, and calling disAttend on it again is harmless because its
        // socket is already null.
        if (attend != null) {
            attend.disAttend();
        }
    }
    private List<MessageInfo> pptList;
    /**
     * Overwritten by every getPPT call; the loop always assigns it when the list is non-empty.
     */
    private int position=0;

    /**
     * Finds the first entry whose created_at is after the given time and shows the entry just
     * before it. For times 10, 20, 30, a query of 25 or 20 stops at index 2 and returns the page
     * from index 1. A query of 5 returns null, because the first page starts later.
     */
    public String getPPT(long created_at) {
        if(webinarInfo==null)
            return null;
        if (pptList==null||pptList.size()<=0)
            return null;
        // Each entry at or before the query sets position to the list size, so when no entry is
        // later, the last entry is used.
        for (int i = 0; i < pptList.size(); i++) {
            if(created_at<pptList.get(i).created_at) {
                position=i;
                break;
            }else {
                position=pptList.size();
            }
        }
        // Position 0 means the very first entry is already later than the query time.
        if (position==0) {
            if (pptList.get(0).created_at<=created_at)
                ppt=pptList.get(0).ppt;
            else ppt=null;
        }else ppt=pptList.get(position-1).ppt;
        if (ppt!=null)
            return url(webinarInfo.host,ppt.doc,ppt.page);
        else return null;
    }

    /**
     * Static, so the last lookup result is shared by all instances.
     */
    private static MessageInfo.PPT ppt;
    void initPPT() {
        if(webinarInfo==null)
            return;
        MessageInfoRepository messageInfoRepository = MessageInfoRepository
                .getInstance(MessageInfoLocalDataSource.getInstance(), MessageInfoRemoteDataSource.getInstance());
        // pptList stays null, and getPPT returns null, until onMessageLoaded stores a list.
        messageInfoRepository.getMessageInfoList(webinarInfo.docurl, new MessageInfoDataSource.LoadMessageListCallback() {
            @Override
            public void onMessageLoaded(String ppt_host, List<MessageInfo> list) {
                pptList = list;
            }
            @Override
            public void onDataNotAvailable(String error) {
                // On failure any earlier list is left in place.
                Log.e(TAG, "initPPTError->" + error);
            }
        });
    }

    private void clearList() {
        // Clearing the contents rather than dropping the reference makes getPPT see size 0 and
        // return null.
        if (pptList != null) {
            pptList.clear();
        }
    }

    void destory() {
        disConnected();
        clearList();
        // After this, connected(), initPPT() and getPPT() all return early until setWebinarInfo is
        // called again.
        this.webinarInfo = null;
    }

    public static String url(String hostInfo, String srcDoc, int srcPosition){
        return  String.format(imgUrlFormat, hostInfo,srcDoc,srcPosition);
    }

    private Attend attend;//长连接对象 未做单例

    /**
     * Wraps one socket.io connection, with its own copy of the callback taken from the outer class
     * at connect time.
     */
    public class Attend {
        private Socket mSocket;
        private String server;
        private String token;
        private PPTChangeCallback callback;

        public Attend(String server, String token) {
            this.server = server;
            this.token = token;
        }

        public void setCallback(PPTChangeCallback callback) {
            this.callback = callback;
        }

        public void attend() {
            // Empty server or token means no socket is made and nothing is reported.
            if (TextUtils.isEmpty(server) || TextUtils.isEmpty(token))
                return;
            //连接请求，获得Socket实例
            try {
                IO.Options options = new IO.Options();
                // The token travels as a query parameter; websocket is tried before polling, and
                // forceNew asks for a fresh manager instead of a cached one for the same URL.
                options.query = "token=" + token;
                options.transports = new String[]{"websocket", "polling"};
                options.forceNew = true;
                mSocket = IO.socket(server, options);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If IO.socket threw, no listener is registered and no connection is attempted.
            if (mSocket == null)
                return;
            // The listener is attached before connect() so no message of this session arrives
            // unhandled.
            mSocket.on("flashMsg", flashMsg);//指定event名字以及listener进行监听服务器发送的消息
            mSocket.connect();
        }

        public void disAttend() {
            if (mSocket != null) {
                // The listener is removed before disconnecting, and mSocket is nulled so repeated
                // calls do nothing.
                mSocket.off("flashMsg");
                mSocket.disconnect();
                mSocket = null;
            }

        }

        private Emitter.Listener flashMsg = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {//Object... args可变参数可以是多个
                try {
                    // The payload must be a JSON string in args[0]; any other type throws and is
                    // caught below, dropping the message.
                    final JSONObject obj = new JSONObject((String) args[0]);
                    // Each change is held back by the value from GetRealityBufferTime, which
                    // postDelayed reads as milliseconds.
                    mDelivery.postDelayed(new Runnable() {//延迟发送
                        @Override
                        public void run() {
                            String document = obj.optString("doc");
                            // A missing "doc" yields an empty string and a missing "page" yields
                            // 0.
                            int page = obj.optInt("page");
                            // This builds the same "%s/%s/%d.jpg" layout as url(). The host is
                            // read when the post runs, not when the message arrives; after
                            // destory() there is none, and the change is dropped.
                            if (webinarInfo == null)
                                return;
                            String url = String.format("%s/%s/%d.jpg",  webinarInfo.host, document, page);
                            if (callback != null)
                                callback.onPPTChage(url);
                        }
                    }, NativeLive.GetRealityBufferTime());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

}
