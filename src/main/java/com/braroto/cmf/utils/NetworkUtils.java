/*
 * Blocking HTTP helpers plus local network facts. doHttpGet and doHttpPost both go through
 * request, which returns the body or null. GET retries until a time limit with one-second pauses,
 * while POST repeats up to three times back to back. detectNetwork stores the active network type
 * in a shared volatile field that the two is...Network checks read, so those checks reflect only
 * the last detection. Android refuses network calls on the main thread, so these run from
 * background threads.
 */
package com.braroto.cmf.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;

/**
 * HTTP 请求、MAC/IP 地址和当前网络类型
 */
public class NetworkUtils {

    private static final int POST_ATTEMPTS = 3;

    /**
     * -1 means not yet detected, not connected, or detection failed; both type checks return false
     * then.
     */
    private static volatile int sNetworkType = -1;

    /**
     * @param retry 失败时是否重试
     * @param connectTimeout 连接超时(秒)
     * @param readTimeout 读取超时(秒)
     * @param retryTime 重试的总时限(秒)
     * @return 回复内容,失败时为 null
     */
    public static String doHttpGet(String url, boolean retry, int connectTimeout, int readTimeout, int retryTime) {
        // The deadline is fixed before the first attempt and computed in long so large values
        // cannot overflow int. With retryTime 0, a failed first attempt returns at once. With
        // retryTime 10 and fast failures, about ten attempts fit, because each failure is followed
        // by a one-second sleep.
        final long end = System.currentTimeMillis() + retryTime * 1000L;
        while (true) {
            final String result = request(url, null, connectTimeout, readTimeout);
            // Checked after each attempt, so the last attempt may start just before the deadline
            // and then run past it by up to its own timeouts.
            if (result != null || !retry || System.currentTimeMillis() >= end) {
                return result;
            }
            sleep();
        }
    }

    /**
     * POST JSON 数据
     *
     * @param retry 失败时是否重试(最多 3 次)
     * @return 回复内容,失败时为 null
     */
    public static String doHttpPost(String url, String data, boolean retry) {
        final int attempts = retry ? POST_ATTEMPTS : 1;
        for (int i = 0; i < attempts; i++) {
            // Fixed timeouts of 5 s to connect and 30 s to read; the same body is sent again on
            // each attempt.
            final String result = request(url, data, 5, 30);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private static String request(String url, String postData, int connectTimeout, int readTimeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Timeouts arrive in seconds and are converted to milliseconds here.
            conn.setConnectTimeout(connectTimeout * 1000);
            conn.setReadTimeout(readTimeout * 1000);
            if (postData != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                final OutputStream out = conn.getOutputStream();
                out.write(postData.getBytes("UTF-8"));
                out.close();
            }
            // Any status outside 200–299 yields null, including -1 for a reply that is not valid
            // HTTP; a 2xx reply with an empty body yields "".
            if (conn.getResponseCode() / 100 != 2) {
                Logger.i("http %s: %s", conn.getResponseCode(), url);
                return null;
            }
            final InputStream in = conn.getInputStream();
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buf = new byte[4096];
            int n;
            // The whole body is read into memory and decoded as UTF-8, whatever charset the server
            // declares.
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            Logger.i("http failed(%s): %s", e, url);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the next Thread.sleep then throws at once, so the retry
            // loop keeps going without pausing until its deadline.
            Thread.currentThread().interrupt();
        }
    }

    public static String getEthMac(String separator) {
        return getMac("eth0", separator);
    }

    public static String getWlanMac(String separator) {
        return getMac("wlan0", separator);
    }

    /**
     * @return 网卡的 MAC,如 00-1A-2B-3C-4D-5E;无此网卡时为 null
     */
    private static String getMac(String name, String separator) {
        try {
            final NetworkInterface ni = NetworkInterface.getByName(name);
            final byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return null;
            }
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                // %02X on a byte prints two unsigned hex digits, so the bytes 0x00, 0x1A, 0xFF
                // with separator ":" give "00:1A:FF".
                sb.append(String.format("%02X", mac[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return 第一个非回环的 IPv4 地址,没有时为 null
     */
    public static String getIP() {
        try {
            // The first qualifying address in enumeration order wins; IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e, "getIP");
        }
        return null;
    }

    /**
     * 检测当前连接的网络类型,供 isEthernetNetwork / isWifiNetwork 读取
     */
    @SuppressWarnings("deprecation")
    public static void detectNetwork(Context context) {
        int type = -1;
        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                type = info.getType();
            }
        } catch (Exception e) {
            Logger.e(e, "detectNetwork");
        }
        // Stored once after detection; when there is no connected active network, or an exception
        // occurs, the stored value is -1.
        sNetworkType = type;
    }

    public static boolean isEthernetNetwork() {
        return sNetworkType == ConnectivityManager.TYPE_ETHERNET;
    }

    public static boolean isWifiNetwork() {
        return sNetworkType == ConnectivityManager.TYPE_WIFI;
    }
}
