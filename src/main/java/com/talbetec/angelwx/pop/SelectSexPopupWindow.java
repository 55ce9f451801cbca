/*
 * Builds a full-width bottom popup with male, female and cancel buttons, all of which report to
 * the listener the caller passes in. The caller tells the choices apart by view id.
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
 * 选择性别的底部弹出框：男、女、取消三个按钮都交给调用者的监听
 */
public class SelectSexPopupWindow extends PopupWindow {

	/**
	 * Nothing here closes the window after a choice, so the caller's listener must call dismiss.
	 */
	public SelectSexPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.pop_select_sex, null);
		menuView.findViewById(R.id.male_btn).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.fmale_btn).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.cancel_sex).setOnClickListener(itemsOnClick);
		setContentView(menuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
