/*
 * Static readers for device identity: IMEI from TelephonyManager, and model name and OS release
 * from Build.
 */
package com.braroto.cmf.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    /**
     * @return IMEI,无权限或无电话功能时为 ""
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        // Any exception, such as a missing permission or no telephony service, is caught and
        // turned into "".
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
