/*
 * Shows an exam page in a WebView whose address comes from the server. initWidget reads the
 * "userInfo" preferences and calls switchPage. switchPage calls myExampData when a session key
 * other than "0" is stored, and myExampData1 otherwise, which sends empty userid and token. Both
 * post to the same endpoint, parse the reply as StudyCircleRetData and, on success code 0,
 * configure the WebView and load the returned URL. Each then installs a WebViewClient that keeps
 * navigation inside the view and switches to LoginActivity1 when the login page is reached.
 * onDestroy destroys the WebView and clears the field.
 */
package com.talbetec.angelwx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.StudyCircleRetData;
import com.google.gson.Gson;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * The BindView fields are filled from the layout by id, so they can be used from initWidget
 * onward.
 */
public class MyExamActivity extends KJActivity{
	@BindView(id = R.id.webview)
	WebView webview;
	@BindView(id = R.id.fanhui,click=true)
	ImageView fanhui;
    boolean isOnPause;
	WebViewClient wvc;
	
	 /**
	  * Holds the URL from the latest successful reply; either callback sets it just before loading
	  * it.
	  */
	 private String  url="";
	 private SharedPreferences share;
	
	/**
	 * Window features must be requested before setContentView, because Android rejects
	 * requestWindowFeature once content has been added.
	 */
	@Override
	public void setRootView() {
		 // 去掉标题栏
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // 强制为竖屏
	       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	       requestWindowFeature(Window.FEATURE_NO_TITLE);
			// FLAG_TRANSLUCENT_STATUS only exists from KitKat (API 19), hence the version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        }
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 状态栏透明
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 导航栏透明
	      setContentView(R.layout.my_exam);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		// Taps on the back icon reach widgetClick, which finishes the activity.
		fanhui.setOnClickListener(this);
		 share=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		switchPage();
	
	}
	
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.fanhui:
			finish();
			break;
		default:
			break;
		}
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webview != null) {
			webview.destroy();
			webview = null;
		}
	}


	
	/**
	 * "0" is the default that getString returns when no session key is stored, so it marks a
	 * logged-out user. For example, a stored "abc123" leads to myExampData, while a missing key
	 * gives "0" and leads to myExampData1.
	 */
	public void switchPage(){
	if(!share.getString("sessionkey", "0").equals("0")){
		  myExampData();
		}else{
			 myExampData1();
		}
	}
	
/**
 * Logged-in request: posts the stored user id and session key, and each falls back to "0" when
 * absent.
 */
private void myExampData() {
	HttpConfig config = new HttpConfig();
	KJHttp http = new KJHttp(config);
	 // Clears KJHttp's cache first, so the page URL comes from a fresh request.
	 http.cleanCache();
	HttpParams params = new HttpParams();
	params.put("userid", share.getString("userId", "0"));
	params.put("token", share.getString("sessionkey", "0"));
	http.post("https://www.service-host.example/app/exam/getMyExamJspUrl",
			params, new HttpCallBack() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						StudyCircleRetData data = new StudyCircleRetData();
						Gson gson = new Gson();
						// An empty body parses to null, so the getSuccess call throws; the catch
						// below only logs it and the WebView stays empty.
						data = gson.fromJson(t, StudyCircleRetData.class);
						// 0 is the success code; any other code shows the server's msg as a toast.
						if (data.getSuccess() == 0) {
							url=data.getData().getUrl();
							  // The settings are applied before loadUrl so that the first page
							  // already uses them.
							  webview.getSettings().setJavaScriptEnabled(true);
							  webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
							  webview.getSettings().setAllowFileAccess(true);//设置可以访问文件
							  webview.getSettings().setDefaultTextEncodingName("UTF-8");//设置编码格式
							  webview.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕大小
							  webview.getSettings().setUseWideViewPort(true);
							  webview.loadUrl(url);
							  WebViewClient webViewClient = new WebViewClient() {
								  @Override
										public boolean shouldOverrideUrlLoading(WebView view, String url)
										{
										webview.loadUrl(url);
											return true;
										}
								  @Override
									public void onPageFinished(WebView view, String url) {
									   super.onPageFinished(view, url);
									    try {
											// Substring match on the finished page, for example
											// ".../app/user/H5LoginJsp?from=exam" matches. The
											// view is hidden so the web login page is never shown,
											// LoginActivity1 opens, and this activity finishes so
											// that Back does not return to it.
											if(url.contains("user/H5LoginJsp")){
												webview.setVisibility(View.GONE);
												Intent intent = new Intent();
												
												intent.setClass(MyExamActivity.this, LoginActivity1.class);
												MyExamActivity.this.startActivity(intent);
												MyExamActivity.this.finish();
											}else{
												webview.setVisibility(View.VISIBLE);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									
								  }
								  
							  };
							  webview.setWebViewClient(webViewClient);
						
						} else {
							ViewInject.toast(data.getMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
				}
			});

}

/**
 * Guest request: same endpoint, but with empty userid and token.
 */
private void myExampData1() {
	HttpConfig config = new HttpConfig();
	KJHttp http = new KJHttp(config);
	 http.cleanCache();
	HttpParams params = new HttpParams();
	params.put("userid", "");
	params.put("token", "");
	http.post("https://www.service-host.example/app/exam/getMyExamJspUrl",
			params, new HttpCallBack() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						StudyCircleRetData data = new StudyCircleRetData();
						Gson gson = new Gson();
						data = gson.fromJson(t, StudyCircleRetData.class);
						if (data.getSuccess() == 0) {
							url=data.getData().getUrl();
							  webview.getSettings().setJavaScriptEnabled(true);
							  webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
							  webview.getSettings().setAllowFileAccess(true);//设置可以访问文件
							  webview.getSettings().setDefaultTextEncodingName("UTF-8");//设置编码格式
							  webview.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕大小
							  webview.getSettings().setUseWideViewPort(true);
							  webview.loadUrl(url);
							  WebViewClient wv = new WebViewClient(){
									@Override
									public boolean shouldOverrideUrlLoading(WebView view, String url)
									{
									   view.loadUrl(url);
										return true;
									}

									
									@Override
									public void onPageFinished(WebView view, String url) {
										// Only calls the base method; for guests the login
										// redirect is detected per request in
										// shouldInterceptRequest instead.
										super.onPageFinished(view, url);
										
									}
									
									
									@Override
									public WebResourceResponse shouldInterceptRequest(WebView view,
											 String Url) {

										String requestUrl = Url;
										// 请求登录页时跳转到登录界面
										String urls = requestUrl.substring(requestUrl.lastIndexOf("/") + 1);
										if (urls.equals("H5LoginJsp")) {
											Intent intent = new Intent();
											
											intent.setClass(MyExamActivity.this, LoginActivity1.class);
											MyExamActivity.this.startActivity(intent);
											MyExamActivity.this.finish();
											
										}
										// Returns the default result, so every request still loads
										// normally and the check only triggers the switch to the
										// login screen.
										return super.shouldInterceptRequest(view, Url);
									}
									
								};
								
								webview.setWebViewClient(wv);
						
						} else {
							ViewInject.toast(data.getMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
				}
			});

}


}
