/*
 * Builds a full-width bottom popup for picking a course's visibility, whose three choice buttons
 * and cancel button all report to the listener the caller passes in. The window neither handles
 * clicks nor dismisses itself, so the caller tells the buttons apart by view id and closes the
 * window.
 */
package com.talbetec.angelwx.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.talbetec.angelwx.R;

/**
 * 选择课程可见范围的底部弹出框：全部可见、私有、学员可见、取消都交给调用者的监听
 */
public class SelectCourseRootPopupWindow extends PopupWindow {

	public SelectCourseRootPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.pop_select_courseroot, null);
		menuView.findViewById(R.id.qbkj_btn).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.sy_btn).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.xykj_btn).setOnClickListener(itemsOnClick);
		// The cancel button has the id cancel_sex, the same id as in the sex and media popups, so
		// one listener serving these windows sees a single id for all their cancels.
		menuView.findViewById(R.id.cancel_sex).setOnClickListener(itemsOnClick);
		setContentView(menuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
