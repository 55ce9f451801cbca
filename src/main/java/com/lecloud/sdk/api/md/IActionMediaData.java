/*
 * Adds activity requests, a reset from an ActionInfo, and the HLS choice to live media data.
 */
package com.lecloud.sdk.api.md;

import com.lecloud.sdk.api.md.entity.action.ActionInfo;

/**
 * 活动（多机位）直播媒资
 */
public interface IActionMediaData extends ILiveMediaData {
	boolean getPlayTypeHls();

	void requestAction();

	void resetActionInfo(ActionInfo actionInfo);
}
