/*
 * Thin wrapper over android.util.Log with one fixed tag; a bad format string falls back to the raw
 * text instead of throwing.
 */
package com.braroto.cmf.utils;

import android.util.Log;

/**
 * CMF 日志: 带参数时按 String.format 格式化
 */
public class Logger {

    private static final String TAG = "CMF";

    public static void i(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    /**
     * Joins the pieces with no separator; a null piece appends "null".
     */
    public static void e(String... msgs) {
        final StringBuilder sb = new StringBuilder();
        for (String msg : msgs) {
            sb.append(msg);
        }
        Log.e(TAG, sb.toString());
    }

    public static void e(Throwable t, String msg) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    private static String format(String format, Object... args) {
        // Without arguments the message is returned as-is, so a literal % is not treated as a
        // format code; a null format logs "null".
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (Exception e) {
            return format;
        }
    }
}
