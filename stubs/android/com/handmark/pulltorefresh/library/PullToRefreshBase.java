/*
 * Stand-in for the PullToRefresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
 * which no registry serves; written from the project's callers, called members only. A vertical
 * container around a refreshable view: when the user drags it past the end that the Mode allows (its
 * start for PULL_FROM_START, its end for PULL_FROM_END) far enough and lets go, the indicator at
 * that end shows its refreshing label and the OnRefreshListener2 is called, until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The library's Mode also has DISABLED, BOTH and MANUAL_REFRESH_ONLY; this stub has only these
	 * two.
	 */
	public enum Mode {
		/** Pulling down from the start refreshes (the default). */
		PULL_FROM_START,
		/** Pulling up from the end refreshes. */
		PULL_FROM_END
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final LoadingLayout header;
	private final LoadingLayout footer;
	private final int touchSlop;
	/** How far a pull must go before letting go refreshes. */
	private final float refreshDistance;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private float downY;
	/** The indicator of the end being pulled, or null when no pull is under way. */
	private LoadingLayout pulling;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshDistance = 60 * context.getResources().getDisplayMetrics().density;
		header = new LoadingLayout(context);
		footer = new LoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its very start, so that a pull down can begin. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the refreshable view shows its very end, so that a pull up can begin. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	/**
	 * The library also accepts a one-method OnRefreshListener; this stub takes only
	 * OnRefreshListener2.
	 */
	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	/** The labels of the start indicator, the end indicator, or both. */
	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				if (includeStart) {
					header.setLastUpdatedLabel(label);
				}
				if (includeEnd) {
					footer.setLastUpdatedLabel(label);
				}
			}

			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) {
					header.setPullLabel(label);
				}
				if (includeEnd) {
					footer.setPullLabel(label);
				}
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) {
					header.setRefreshingLabel(label);
				}
				if (includeEnd) {
					footer.setRefreshingLabel(label);
				}
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart) {
					header.setReleaseLabel(label);
				}
				if (includeEnd) {
					footer.setReleaseLabel(label);
				}
			}
		};
	}

	/** Ends a refresh: the indicators go away and the next pull can start one. */
	public final void onRefreshComplete() {
		refreshing = false;
		header.hide();
		footer.hide();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (pulling == null) {
			return false;
		}
		float distance = Math.abs(ev.getY() - downY);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			pulling.pulled(distance >= refreshDistance);
			return true;
		case MotionEvent.ACTION_UP:
			if (distance >= refreshDistance) {
				refresh(pulling);
			} else {
				pulling.hide();
			}
			pulling = null;
			return true;
		case MotionEvent.ACTION_CANCEL:
			pulling.hide();
			pulling = null;
			return true;
		default:
			return true;
		}
	}

	/** Follows a gesture until it turns into a pull; true at the event that starts the pull. */
	private boolean track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = null;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (pulling != null || refreshing) {
				return false;
			}
			float dy = ev.getY() - downY;
			if (mode == Mode.PULL_FROM_START && dy > touchSlop && isReadyForPullStart()) {
				pulling = header;
			} else if (mode == Mode.PULL_FROM_END && -dy > touchSlop && isReadyForPullEnd()) {
				pulling = footer;
			} else {
				return false;
			}
			pulling.pulled(Math.abs(dy) >= refreshDistance);
			return true;
		default:
			return false;
		}
	}

	private void refresh(LoadingLayout end) {
		refreshing = true;
		end.refreshing();
		if (listener != null) {
			if (end == header) {
				listener.onPullDownToRefresh(this);
			} else {
				listener.onPullUpToRefresh(this);
			}
		}
	}
}
