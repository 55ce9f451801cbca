/*
 * Writes messages at verbose or error level under the caller's tag.
 */
package com.pelvador.business.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogManager {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
