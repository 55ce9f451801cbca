/*
 * Builds a progress dialog with the given message that the back key cannot cancel, so whoever
 * shows it must also dismiss it.
 */
package com.talbetec.angelwx.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框，调用者自行show()
 */
public class ProgressDialogUtils {

	public static ProgressDialog getProgressDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		return dialog;
	}
}
