/*
 * Reads string settings from the private "cmf_config" preferences file.
 */
package com.braroto.cmf.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * CMF 的配置(SharedPreferences "cmf_config"),如播放内核的日志目录 log_dir
 */
public class SPHelper {

    private static final String PREFS_NAME = "cmf_config";

    private final SharedPreferences mPrefs;

    private SPHelper(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on each call; Android caches SharedPreferences per file name within the
     * process, so repeated calls share the same underlying data.
     */
    public static SPHelper getInstance(Context context) {
        return new SPHelper(context);
    }

    /**
     * @return 值,没有时为 ""
     */
    public String getString(String key) {
        return mPrefs.getString(key, "");
    }
}
