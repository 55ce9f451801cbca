package com.talbetec.angelwx.activity;

import com.talbetec.angelwx.R;

/**
 * 主界面，登录后进入（参数flag）
 */
public class FragmentMainActivity extends BaseActivity {

	@Override
	public void setRootView() {
		setContentView(R.layout.fragment_main);
	}
}
