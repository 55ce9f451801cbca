/*
 * Shows a live-session page: it fetches the address in the "content" extra with an HTTP GET and
 * renders the returned HTML in the WebView. A failed request only shows a toast, and the back icon
 * closes the activity.
 */
package com.talbetec.angelwx.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talbetec.angelwx.R;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 直播页面（参数content为直播地址）：取回页面后显示
 */
public class LiveDetailActivity extends BaseActivity {
	@BindView(id = R.id.fanhui, click = true)
	ImageView fanhui;
	@BindView(id = R.id.webview)
	WebView webview;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.live_detail);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		webview.getSettings().setJavaScriptEnabled(true);
		// The launching intent must carry extras with a "content" string, because getExtras()
		// returns null when there are none and this line would then throw.
		final String url = getIntent().getExtras().getString("content");
		new KJHttp(new HttpConfig()).get(url, new HttpParams(), new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				// The fetched address is passed as the base URL, so relative links, scripts and
				// images in the HTML resolve against the page's own location.
				webview.loadDataWithBaseURL(url, t, "text/html", "utf-8", null);
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				ViewInject.toast("直播页面加载失败");
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.fanhui) {
			finish();
		}
	}
}
