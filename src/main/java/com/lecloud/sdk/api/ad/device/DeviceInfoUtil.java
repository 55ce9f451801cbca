/*
 * Static forwarding layer: each method passes the Context to the matching DeviceIdentifier method
 * and returns its result unchanged.
 */
package com.lecloud.sdk.api.ad.device;

import android.content.Context;

/**
 * 设备信息：mac、imei、imsi，与设备唯一标识取法相同
 */
public final class DeviceInfoUtil {

	public static String getMacAddress(Context context) {
		return DeviceIdentifier.getMacAddress(context);
	}

	public static String getImei(Context context) {
		return DeviceIdentifier.getImei(context);
	}

	public static String getImsi(Context context) {
		return DeviceIdentifier.getImsi(context);
	}
}
