/*
 * Recharge page whose only control is a back icon that closes it; it sets its layout without
 * calling super.setRootView() and does no widget setup of its own.
 */
package com.talbetec.angelwx.activity;

import android.view.View;
import android.widget.ImageView;

import com.talbetec.angelwx.R;

import org.kymjs.kjframe.ui.BindView;

/**
 * 充值：设置页的入口打开它；代码里没有充值的渠道和接口，这里只是一个能返回的页面，不收任何款
 */
public class RechargeActivity extends BaseActivity {
	@BindView(id = R.id.fanhui, click = true)
	ImageView fanhui;

	@Override
	public void setRootView() {
		setContentView(R.layout.recharge);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.fanhui) {
			finish();
		}
	}
}
