/*
 * Holds the shared state for a media-data request: caller-supplied parameters in a Bundle, a
 * listener, an active/cancelled pair and two elapsed-time measurements. Subclasses stamp times
 * with recordStartTime then recordMzUseTime, and recordGslbStartTime then recordGslbUseTime, each
 * pair in that order. They report HTTP outcomes through the static logHttpResult helpers. The
 * lookup methods here return null and requestAction does nothing.
 */
package com.lecloud.sdk.api.md.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lecloud.sdk.api.md.IMediaData;
import com.lecloud.sdk.http.logutils.LeFileLogger;
import com.lecloud.sdk.http.logutils.LeLog;
import com.lecloud.sdk.listener.MediaDataListener;

import java.util.Iterator;

public class MediaData implements IMediaData {
	private boolean active = true;
	private boolean cancelled;
	protected Context context;
	private long gslbStartTime;
	private long gslbUseTime;
	protected MediaDataListener listener;
	private long mzUseTime;
	protected Bundle params;
	private long requestStartTime;

	public MediaData(Context context) {
		this.context = context;
		if (context != null) {
			// The logger's application context is static, so each instance built with a non-null
			// context overwrites it.
			LeFileLogger.applicationContext = context.getApplicationContext();
		}
	}

	protected static void logHttpResult(String tag, int httpStatusCode,
			int bussinessCode, String bussinessMsg) {
		// Converts the numeric code to text so both overloads share one log format.
		logHttpResult(tag, httpStatusCode, String.valueOf(bussinessCode),
				bussinessMsg);
	}

	protected static void logHttpResult(String tag, int httpStatusCode,
			String bussinessCode, String bussinessMsg) {
		StringBuilder builder = new StringBuilder(tag == null ? "" : tag);
		builder.append(" http request result:");
		builder.append("httpCode:").append(httpStatusCode);
		if (!TextUtils.isEmpty(bussinessCode)) {
			builder.append(" code:").append(bussinessCode);
		}
		if (!TextUtils.isEmpty(bussinessMsg)) {
			builder.append(" msg:" + bussinessMsg);
		}
		// Statuses above 200 log at error level, e.g. 404 gives "tag http request
		// result:httpCode:404 code:..."; 200 and below log at debug.
		if (httpStatusCode > 200) {
			LeLog.ePrint("MediaData", builder.toString());
		} else {
			LeLog.dPrint("MediaData", builder.toString());
		}
	}

	protected final void setActive(boolean active) {
		this.active = active;
	}

	protected final boolean isCancelled() {
		return this.cancelled;
	}

	protected final void recordStartTime() {
		this.requestStartTime = System.currentTimeMillis();
	}

	public void cancel() {
		this.cancelled = true;
	}

	protected final void recordMzUseTime() {
		// Gives the elapsed milliseconds since recordStartTime; without that call first,
		// requestStartTime is 0 and the result is the full epoch time.
		this.mzUseTime = (System.currentTimeMillis() - this.requestStartTime);
	}

	protected final void recordGslbStartTime() {
		this.gslbStartTime = System.currentTimeMillis();
	}

	protected final void recordGslbUseTime() {
		this.gslbUseTime = (System.currentTimeMillis() - this.gslbStartTime);
	}

	public long getGslbUseTime() {
		return this.gslbUseTime;
	}

	public Bundle getMediaDataParams() {
		return this.params;
	}

	public long getMzUseTime() {
		return this.mzUseTime;
	}

	public String getUserId() {
		return null;
	}

	public String getVideoId() {
		return null;
	}

	public boolean isActive() {
		// Cancellation wins over the active flag, and setMediaDataParams resets only active, so a
		// cancelled instance stays inactive.
		if (isCancelled()) {
			return false;
		}
		return this.active;
	}

	public String findUrlByRate(String rate) {
		return null;
	}

	public void requestAction() {
	}

	protected final void logMediaDataParams() {
		if (this.params != null) {
			StringBuilder builder = new StringBuilder("媒资请求参数:");
			Iterator<String> iterator = this.params.keySet().iterator();
			// Appends each key=value pair followed by a space, then logs once the iterator runs
			// out; nothing is logged when params is null.
			for (;;) {
				if (!iterator.hasNext()) {
					LeLog.dPrint("MediaData", builder.toString());
					return;
				}
				String key = iterator.next();
				builder.append(key).append("=")
						.append(this.params.get(key));
				builder.append(" ");
			}
		}
	}

	public void setMediaDataListener(MediaDataListener listener) {
		this.listener = listener;
	}

	public void setMediaDataParams(Bundle bundle) {
		this.active = true;
		this.params = bundle;
	}
}
