/*
 * Builds an identifier for the device by concatenating the telephony IMEI and subscriber ID, the
 * Build model and brand, and the Wi-Fi MAC address. It then hashes that string with MD5 into 32
 * lowercase hex digits. getUniqueDeviceId appends an underscore and the current millisecond clock
 * value, and caches the result in a static field, so the value stays fixed for the rest of the
 * process. Lookups that fail or find nothing add an empty string, except the subscriber ID, which
 * falls back to a second hash built without it.
 */
package com.lecloud.sdk.api.ad.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 手机唯一标识
 * 
 */
public final class DeviceIdentifier {
	
	/**
	 * Holds the first "hash_millis" value built; it is shared by every caller in the process and
	 * is never cleared here.
	 */
	private static String cachedUniqueId;

	/**
	 * 获取Model
	 * 
	 * 
	 */
	private static String getDeviceModel() {

		String model = Build.MODEL;
		// A null or empty model becomes "", so the concatenated string never contains "null" from
		// this part.
		return model != null && model.length() > 0 ? model : "";
	}

	/**
	 * 获取Brand
	 * 
	 * 
	 */
	private static String getDeviceBrand() {
		String brand = Build.BRAND;
		return brand != null && brand.length() > 0 ? brand : "";
	}

	/**
	 * 构造设备唯一hash：由 imei、imsi 、devicemodel、devicebranding 和 macaddress组成
	 * 
	 * 
	 */
	public static String buildDeviceHash(Context context) {
		// The order of the parts matters, since reordering changes every hash. getImsi may return
		// a nested 32-digit fallback hash, or null, which StringBuffer.append writes as the text
		// "null".
		StringBuffer deviceBuf = new StringBuffer();
		deviceBuf.append(getImei(context));
		deviceBuf.append(getImsi(context));
		deviceBuf.append(getDeviceModel());
		deviceBuf.append(getDeviceBrand());
		deviceBuf.append(getMacAddress(context));
		return md5Hex(deviceBuf.toString());
	}

	/**
	 * 计算字符串的MD5十六进制摘要
	 */
	private static String md5Hex(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(s.getBytes("UTF-8"));
			byte[] tmp = digest.digest();

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < tmp.length; i++) {
				// Integer.toHexString drops leading zeros, so byte 0x0A gives "a" and a "0" is
				// prepended to make "0a". Masking with 0xFF turns a negative byte such as -1 into
				// 255, which prints as "ff". MD5's 16 bytes therefore give exactly 32 characters.
				if (Integer.toHexString(0xFF & tmp[i]).length() == 1) {
					sb.append("0");	
					sb.append(Integer.toHexString(0xFF & tmp[i]));
				} else {
					sb.append(Integer.toHexString(0xFF & tmp[i]));
				}
			}
			return sb.toString();	
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only after one of the two exceptions was caught, so callers get an unchecked
		// exception rather than a partial string.
		throw new RuntimeException("no device Id");
	}

	/**
	 * 获取唯一deviceId，由IMEI IMSI MODEL BRAND和MAC组合
	 * 格式：hash_当前时间。
	 * 
	 * 
	 */
	public static String getUniqueDeviceId(Context context) {
		// The id is built only when nothing is cached and the context is non-null. With a null
		// context and an empty cache, null is returned. The result is the 32-digit hash, an
		// underscore, then System.currentTimeMillis().
		if (TextUtils.isEmpty(cachedUniqueId) && context != null) {
			cachedUniqueId = buildDeviceHash(context) + "_" + System.currentTimeMillis();
		}
		return cachedUniqueId;
	}

	/**
	 * 构造假的唯一hash
	 * 
	 * 
	 */
	private static String buildFallbackHash(Context context) {
		// Same as buildDeviceHash minus the subscriber ID, which keeps getImsi from calling back
		// into itself when it falls back here.
		StringBuffer deviceBuf = new StringBuffer();
		deviceBuf.append(getImei(context));
		deviceBuf.append(getDeviceModel());
		deviceBuf.append(getDeviceBrand());
		deviceBuf.append(getMacAddress(context));
		return md5Hex(deviceBuf.toString());
	}

	/**
	 * 获取Imei
	 * 
	 * 
	 */
	static String getImei(Context context) {
		// A null context yields "" instead of an exception, so the concatenation still proceeds.
		if (context == null) {
			return "";
		}
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imeiStr = telephonyManager.getDeviceId();
			if (imeiStr != null && imeiStr.length() > 0) {
				imeiStr = imeiStr.replace(" ", "");
				return imeiStr;
			} else {
				return "";
			}
		} catch (Exception ex) {
			// Any exception, such as a missing phone-state permission, is logged and "" is
			// returned.
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取Imsi
	 * 
	 * 
	 */
	static String getImsi(Context context) {
		if (context == null) {
			return "";
		}
		// Starts as null, so if the service lookup or getSubscriberId throws, null is returned.
		String imsi = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = telephonyManager.getSubscriberId();
			if (imsi != null && imsi.length() > 0) {
				imsi.replace(" ", "");
				if (TextUtils.isEmpty(imsi)) {
					imsi = buildFallbackHash(context);
				}
			} else {
				// An absent or empty subscriber ID is replaced by the fallback hash, so on the
				// normal path this part is never empty.
				imsi = buildFallbackHash(context);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return imsi;
	}

	/**
	 * 获取Mac地址
	 * 
	 * 
	 */
	static String getMacAddress(Context context) {
		if (context == null) {
			return "";
		}
		try {
			// Any failure in these lookups, including a null service or null connection info,
			// lands in the catch and yields "".
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String mac = info.getMacAddress();
			if (mac != null && mac.length() > 0) {
				return mac;
			} else {
				return "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
}
