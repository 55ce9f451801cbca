/*
 * Feeds each touch sequence through swipe, from both interception and the list's own touch
 * handling. A down records the start point and closes any other open row. A mostly horizontal move
 * past the touch slop scrolls the touched row sideways, and the up snaps the row open or shut.
 * openedRow is the one row left open, so a down elsewhere closes it and a new adapter forgets it.
 * While a swipe runs the list keeps the events, so vertical scrolling and item clicks only happen
 * without one.
 */
package com.talbetec.angelwx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可左滑的列表：每行是横向排列的左右两部分（右部宽getRightViewWidth()，放在行宽之外），
 * 左滑一行即露出右部（如删除按钮），右滑或点别的行收回。
 */
public class CollectListView extends ListView {
	private final int rightViewWidth;
	private final int touchSlop;
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping;
	/** 当前露出右部的行 */
	private View openedRow;

	public CollectListView(Context context) {
		this(context, null);
	}

	public CollectListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public CollectListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 80 dp rounded to pixels: at density 2 that is 160.5, truncated to 160.
		rightViewWidth = (int) (80 * context.getResources().getDisplayMetrics().density + 0.5f);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 每行右部的宽度（像素），适配器按它设置右部的宽 */
	public int getRightViewWidth() {
		return rightViewWidth;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Forgets the open row so that a view holding the old data is not scrolled later.
		openedRow = null;
		super.setAdapter(adapter);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once swipe claims a move, intercepting takes the rest of the gesture away from the row's
		// children.
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}

	/** 处理横向滑动，返回true表示这个事件由滑动处理 */
	private boolean swipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			downPosition = pointToPosition((int) downX, (int) downY);
			View row = rowAt(downPosition);
			// A down on another row or on empty space (row is null) closes the open row; a down on
			// the open row itself keeps it open so it can be swiped shut.
			if (openedRow != null && openedRow != row) {
				openedRow.scrollTo(0, 0);
				openedRow = null;
			}
			// Down is never consumed, so ListView still tracks it for clicks and vertical
			// scrolling.
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// Needs a row under the start point, and horizontal travel that is beyond the slop and
			// larger than the vertical travel.
			if (!swiping && rowAt(downPosition) != null && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
			}
			if (swiping) {
				View moving = rowAt(downPosition);
				int base = moving == openedRow ? rightViewWidth : 0;
				// The scroll is clamped to 0..rightViewWidth and starts from fully open when this
				// is the open row. With a width of 160, a closed row dragged left by 100 (dx -100)
				// scrolls to 100, and an open row dragged right by 60 also scrolls to 100.
				moving.scrollTo((int) Math.max(0, Math.min(rightViewWidth, base - dx)), 0);
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			View done = rowAt(downPosition);
			// Snaps open only when the row is past strictly half the width: with a width of 160, a
			// scroll of 81 opens and 80 closes.
			if (done.getScrollX() > rightViewWidth / 2) {
				done.scrollTo(rightViewWidth, 0);
				openedRow = done;
			} else {
				done.scrollTo(0, 0);
				if (openedRow == done) {
					openedRow = null;
				}
			}
			// Consumed so that lifting the finger after a swipe does not also count as a click.
			return true;
		default:
			return swiping;
		}
	}

	private View rowAt(int position) {
		// Turns an adapter position into a child index by subtracting the first visible position.
		return position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
	}
}
