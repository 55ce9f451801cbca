/*
 * Builds a full-width bottom popup for picking one of four course types, whose choice buttons and
 * cancel button all report to the listener the caller passes in. The window neither handles clicks
 * nor dismisses itself, so the caller tells the buttons apart by view id and must close it.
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
 * 选择课程类型的底部弹出框：面授课程、视频直播、线上视频、线上文档、取消都交给调用者的监听
 */
public class SelectCourseTypePopupWindow extends PopupWindow {

	public SelectCourseTypePopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.pop_select_coursetype, null);
		menuView.findViewById(R.id.mskc_btn).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.spzb_btn).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.xssp_btn).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.xswd_btn).setOnClickListener(itemsOnClick);
		// The cancel id here is cancel_coursetype, unlike the cancel_sex id that the other
		// selection popups use.
		menuView.findViewById(R.id.cancel_coursetype).setOnClickListener(itemsOnClick);
		setContentView(menuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
