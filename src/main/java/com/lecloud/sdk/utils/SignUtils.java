package com.lecloud.sdk.utils;

import java.security.MessageDigest;

/**
 * 请求签名
 */
public final class SignUtils {

	private SignUtils() {
	}

	/** 字符串（UTF-8）的 MD5，32 位小写十六进制 */
	public static String sign(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
