/*
 * Small string helpers: an empty check and duration formatting.
 */
package com.braroto.cmf.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 时长(毫秒)格式化为 时:分:秒,如 300000 为 00:05:00
     */
    public static String formatTime2(long ms) {
        // Hours are not wrapped: 3,725,000 ms gives 01:02:05, and 360,000,000 ms gives 100:00:00.
        final long s = ms / 1000;
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
