/*
 * On-demand variant that adds requestVod; setMediaDataParams is declared again with the same
 * signature.
 */
package com.lecloud.sdk.api.md;

import android.os.Bundle;

/**
 * 点播媒资
 */
public interface IVodMediaData extends IMediaData {
	void requestVod();

	void setMediaDataParams(Bundle params);
}
