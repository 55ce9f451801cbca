/*
 * Builds a full-screen popup from the language-selection layout. The Chinese, English and Japanese
 * buttons pass their clicks to the caller's listener, while the cancel button and the top area
 * close the popup themselves. The constructor configures size, focus, animation and a translucent
 * background, so the caller only needs to show the window.
 */
package com.talbetec.angelwx.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talbetec.angelwx.R;

public class SwitchLanguagePopupWindow extends PopupWindow {

    private Button ChinesBtn, EnglishBtn, JapanesBtn ,Cancelbtn;
    private LinearLayout llTop;
    private View mMenuView;

    /**
     * The caller's listener receives clicks from the three language buttons only, so it must tell
     * them apart by the clicked view.
     */
    public SwitchLanguagePopupWindow(Context context, View.OnClickListener itemsOnClick) {
        super();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.select_language_dialog, null);
        ChinesBtn = (Button) mMenuView.findViewById(R.id.zw_btn);
        EnglishBtn = (Button) mMenuView.findViewById(R.id.yw_btn);
        JapanesBtn = (Button) mMenuView.findViewById(R.id.rw_btn);
        Cancelbtn = (Button) mMenuView.findViewById(R.id.cancel_btn);
        llTop = (LinearLayout) mMenuView.findViewById(R.id.ll_metop);

        // 取消按钮
        Cancelbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });
        // 点击空白处关闭
        llTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 销毁弹出框
                dismiss();
            }
        });
        // 设置按钮监听
        ChinesBtn.setOnClickListener(itemsOnClick);
        EnglishBtn.setOnClickListener(itemsOnClick);
        JapanesBtn.setOnClickListener(itemsOnClick);
        this.setContentView(mMenuView);

        // Filling the parent in both directions covers the screen, which lets a tap on the top
        // area act as a tap outside the menu.
        this.setWidth(LayoutParams.FILL_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);

        // Focusable lets the popup receive touches and key events ahead of the window beneath it.
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }
}
