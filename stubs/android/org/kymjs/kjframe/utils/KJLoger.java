/* Stand-in for KJFrame's KJLoger: debug lines go to the Android log. */
package org.kymjs.kjframe.utils;

import android.util.Log;

public class KJLoger {

	public static void debug(String msg) {
		Log.d("KJLoger", msg);
	}
}
