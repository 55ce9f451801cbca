/* Stand-in for KJFrame's StringUtils: the checks the screens call. */
package org.kymjs.kjframe.utils;

import java.util.regex.Pattern;

public class StringUtils {
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmpty(CharSequence input) {
		return input == null || input.toString().trim().length() == 0;
	}

	public static boolean isPhone(CharSequence input) {
		return input != null && PHONE.matcher(input).matches();
	}

	public static boolean isEmail(CharSequence input) {
		return input != null && EMAIL.matcher(input).matches();
	}
}
