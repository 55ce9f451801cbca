/*
 * Logs under one fixed tag at info, debug or error level, optionally with a throwable, after
 * filling the message's arguments.
 */
package com.lecloud.uploadservice.utils;

import android.util.Log;

import java.text.MessageFormat;

/**
 * 上传服务的日志: 消息可带 %s 或 {0} 形式的参数
 */
public class UploaderLog {

    private static final String TAG = "UploadService";

    public static void i(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void d(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    public static void e(Throwable t, String msg, Object... args) {
        Log.e(TAG, format(msg, args), t);
    }

    private static String format(String msg, Object... args) {
        // With no arguments the message is returned as is, and a null message becomes "null", so a
        // literal % in it is never treated as a format code.
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            // A "{0}" anywhere selects MessageFormat; otherwise String.format, e.g. ("Upload %s
            // failed", "a") gives "Upload a failed".
            return msg.contains("{0}") ? MessageFormat.format(msg, args) : String.format(msg, args);
        } catch (Exception e) {
            return msg;
        }
    }
}
