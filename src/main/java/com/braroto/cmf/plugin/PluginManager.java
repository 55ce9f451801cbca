/*
 * Builds the crash-dump directory path under the app's private files directory.
 */
package com.braroto.cmf.plugin;

import android.content.Context;

import java.io.File;

/**
 * 播放内核插件的文件位置
 */
public class PluginManager {

    private static final String LECPLAYER_DIR = "lecplayer";

    private static final String DMP_LOG_DIR = "dmp";

    /**
     * 播放内核写崩溃转储文件的目录
     */
    public static String getLecPlayerDmpLogPath(Context context) {
        // Yields <filesDir>/lecplayer/dmp; the directory is only named here, not created.
        return new File(new File(context.getFilesDir(), LECPLAYER_DIR), DMP_LOG_DIR).getAbsolutePath();
    }
}
