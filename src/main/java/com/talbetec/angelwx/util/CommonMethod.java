/*
 * Static helpers for checking connectivity and validating form input; the empty-value check also
 * shows its error message as a toast.
 */
package com.talbetec.angelwx.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * 公共方法：网络状态与输入校验
 */
public class CommonMethod {
	/**
	 * Eleven digits starting with 1 and a second digit from 3 to 9, so 13800000001 matches and
	 * 12800000001 does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** 当前可用的网络，没有时为null */
	public static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is not connected counts as none, so callers only need a null
		// check.
		return info != null && info.isConnected() ? info : null;
	}

	/** 账号不能为空，为空时提示errMsg */
	public static boolean verification(Context context, String account, String errMsg) {
		// Same check as verificationNotNull, with the arguments in a different order.
		return verificationNotNull(account, errMsg, context);
	}

	public static boolean verificationNotNull(String value, String errMsg, Context context) {
		// Whitespace-only input counts as empty because of trim.
		if (value == null || value.trim().length() == 0) {
			Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
