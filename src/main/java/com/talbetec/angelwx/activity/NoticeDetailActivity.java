/*
 * Shows one notice in a WebView using intent extras. A non-empty "content" extra is rendered
 * directly as HTML. Otherwise the "url" extra is loaded with a client that keeps link navigation
 * inside the same WebView. Both the back and fanhui buttons close the activity. Loading happens in
 * setRootView right after setContentView, because the WebView can only be found once the layout is
 * set.
 */
package com.talbetec.angelwx.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetec.angelwx.R;

import org.kymjs.kjframe.ui.BindView;

/**
 * 
 * 公告详情
 */
public class NoticeDetailActivity extends BaseActivity {
	@BindView(click = true, id = R.id.back)
	ImageView back;
	@BindView(click = true, id = R.id.fanhui)
	ImageView fanhui;
	private WebView mWebView;
	@BindView(id = R.id.title_text)
	TextView title_text;

	@Override
	public void setRootView() {
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.notice_detail);
		mWebView = (WebView) findViewById(R.id.webview);
		// The "content" extra must be present, because equals is called on it. An empty string
		// selects the URL branch.
		String noticeContent = getIntent().getExtras().getString("content");
		String zixunURL = getIntent().getExtras().getString("url");
		if (!noticeContent.equals("")) {
			// The charset is given inside the MIME type, and the separate encoding argument is
			// null.
			mWebView.loadData(noticeContent, "text/html; charset=UTF-8", null);
		} else {
			mWebView.loadUrl(zixunURL);
			// The client is installed only in the URL branch, so inline HTML keeps the WebView's
			// default link handling.
			WebViewClient wvc = new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The client loads each clicked link itself and returns true, so the new page
					// replaces the current one in this WebView.
					mWebView.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

				}

			};
			mWebView.setWebViewClient(wvc);
		}
	}

	public void initWidget() {
		super.initWidget();
		back.setOnClickListener(this);
		fanhui.setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		// Both buttons close the screen in the same way.
		case R.id.fanhui:
			this.finish();
			break;
		}
	}
}
