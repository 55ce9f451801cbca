/*
 * Checks a phone number by delegating to CommonMethod.isMobileNO, so both accept exactly the same
 * strings.
 */
package com.talbetec.angelwx.util;

/**
 * 文件与输入工具
 */
public class FileUtil {

	/** 是否为有效的手机号 */
	public static boolean isPhoneNum(String phone) {
		return CommonMethod.isMobileNO(phone);
	}
}
