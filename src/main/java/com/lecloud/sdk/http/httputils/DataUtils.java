package com.lecloud.sdk.http.httputils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lecloud.sdk.api.ad.device.DeviceIdentifier;
import com.lecloud.sdk.api.ad.device.DeviceInfoUtil;

/**
 * 统计上报所需的设备信息
 */
public final class DataUtils {
	/** 本次进程的启动时间，apprunid 在进程内不变 */
	private static final long RUN_START = System.currentTimeMillis();

	private DataUtils() {
	}

	/** 设备标识：imei、imsi、型号、品牌和 mac 的 MD5 */
	public static String generateDeviceId(Context context) {
		return DeviceIdentifier.buildDeviceHash(context);
	}

	/** 本次运行的标识：设备标识_启动时间 */
	public static String apprunid(Context context) {
		return generateDeviceId(context) + "_" + RUN_START;
	}

	/** 网络类型：wifi、mobile、ethernet 等，无网络为 none */
	public static String getNetType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "none";
			}
			switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return "wifi";
			case ConnectivityManager.TYPE_ETHERNET:
				return "ethernet";
			case ConnectivityManager.TYPE_MOBILE:
				return "mobile";
			default:
				return info.getTypeName().toLowerCase();
			}
		} catch (Exception e) {
			return "none";
		}
	}

	/** wifi 的 mac 地址，取不到时为 "" */
	public static String getMacAddress(Context context) {
		return DeviceInfoUtil.getMacAddress(context);
	}

	public static String getOSVersionName() {
		return Build.VERSION.RELEASE;
	}

	public static String getBrandName() {
		return Build.BRAND;
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}
}
