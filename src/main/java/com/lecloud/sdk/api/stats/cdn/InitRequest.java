package com.lecloud.sdk.api.stats.cdn;

import android.content.Context;

/**
 * CDN 统计的 init 上报
 */
public class InitRequest extends CdnStatsRequest {

	public InitRequest(Context context) {
		super(context);
	}
}
