/*
 * Fetches the message list from a document url on a new background thread: one HTTP GET, the body
 * read fully, then parsed with Gson. The outcome, a host plus list or an error text, is posted to
 * the main thread, so callbacks always run on the UI thread.
 */
package com.pelvador.business.data.source.remote;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.pelvador.business.data.MessageInfo;
import com.pelvador.business.data.source.MessageInfoDataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 从文档地址(docurl)取PPT翻页消息列表：{"host":..., "list":[{"created_at":..., "ppt":{"doc":..., "page":...}}]}。
 * 在子线程请求，结果回到主线程。
 */
public class MessageInfoRemoteDataSource implements MessageInfoDataSource {
    private static MessageInfoRemoteDataSource INSTANCE;
    /**
     * Bound to the main Looper so that posted results run on the UI thread whichever thread
     * created this object.
     */
    private final Handler mDelivery = new Handler(Looper.getMainLooper());

    public static synchronized MessageInfoRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MessageInfoRemoteDataSource();
        }
        return INSTANCE;
    }

    /**
     * The Gson target, mapped by field name: "host" and "list" in the body fill these two fields.
     */
    static class MessageList {
        String host;
        List<MessageInfo> list;
    }

    @Override
    public void getMessageInfoList(final String url, final LoadMessageListCallback callback) {
        // Each call starts its own thread; concurrent requests are not queued or merged.
        new Thread() {
            @Override
            public void run() {
                MessageList result = null;
                String error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // Only 200 counts; any other status, even 204, is reported as "HTTP " plus the
                    // code.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        error = "HTTP " + conn.getResponseCode();
                    } else {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        // Reads until read returns -1 (or 0), collecting the whole body before
                        // parsing.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                        in.close();
                        result = new Gson().fromJson(out.toString("UTF-8"), MessageList.class);
                        // An empty body parses to null, and a body without "list" leaves it null;
                        // both are reported as an error rather than handed on.
                        if (result == null || result.list == null) {
                            error = "no message list";
                        }
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                // Copied into finals so the posted Runnable can read them.
                final MessageList loaded = result;
                final String failure = error;
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        // failure is null only when result and its list were both set, so loaded
                        // cannot be null here.
                        if (failure == null) {
                            callback.onMessageLoaded(loaded.host, loaded.list);
                        } else {
                            callback.onDataNotAvailable(failure);
                        }
                    }
                });
            }
        }.start();
    }
}
