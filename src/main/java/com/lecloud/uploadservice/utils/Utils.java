/*
 * Treats a string as empty when it is null or has length zero.
 */
package com.lecloud.uploadservice.utils;

public class Utils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
