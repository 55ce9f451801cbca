/*
 * Percent-encodes a single query value as UTF-8.
 */
package com.braroto.cmf.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpUtils {

    /**
     * URL 参数值的 UTF-8 编码
     */
    public static String getEncodedParam(String value) {
        try {
            // Uses form encoding, where a space becomes "+": "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
