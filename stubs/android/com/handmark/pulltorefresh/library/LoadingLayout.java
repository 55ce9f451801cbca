/*
 * Part of the PullToRefresh stand-in: the indicator at one end of a PullToRefreshBase, a line of
 * text showing the pull, release or refreshing label (and the last-updated label under it).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

final class LoadingLayout extends TextView implements ILoadingLayout {
	private CharSequence pullLabel = "";
	private CharSequence releaseLabel = "";
	private CharSequence refreshingLabel = "";
	private CharSequence lastUpdatedLabel;

	LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(0, pad, 0, pad);
		setVisibility(GONE);
	}

	/** Shows the pull label, or the release label once the pull is far enough to refresh. */
	void pulled(boolean farEnough) {
		show(farEnough ? releaseLabel : pullLabel);
	}

	void refreshing() {
		show(refreshingLabel);
	}

	void hide() {
		setVisibility(GONE);
	}

	private void show(CharSequence label) {
		setText(lastUpdatedLabel == null ? label : label + "\n" + lastUpdatedLabel);
		setVisibility(VISIBLE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedLabel = label;
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
	}
}
