/*
 * Shows a practice page in a WebView whose address the server returns from getMyTextJspUrl.
 * initWidget loads the "userInfo" preferences and calls switchPage. switchPage calls
 * myPracticeData with the stored user id and session key when the key is not "0", and otherwise
 * calls myPracticeData1 with empty values. On success code 0 either path enables JavaScript and
 * layout settings, loads the URL and installs a WebViewClient that keeps links inside the view.
 * The logged-in client switches to LoginActivity1 when a finished page's URL contains
 * "user/H5LoginJsp", and the guest client does so when a requested resource's last path segment is
 * exactly "H5LoginJsp". onDestroy destroys the WebView and clears the field.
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
 * The two BindView fields are resolved by id from the layout, so initWidget can use them.
 */
public class MyPracticeActivity  extends KJActivity {
	@BindView(id = R.id.webview)
	WebView webview;
	@BindView(id = R.id.fanhui,click=true)
	ImageView fanhui;
    boolean isOnPause;
	WebViewClient wvc;
	private SharedPreferences share;
	 /**
	  * Keeps the URL from the most recent successful reply, written by either success callback
	  * right before loading.
	  */
	 private String  url="";
	/**
	 * The no-title feature has to be requested before setContentView, since Android refuses window
	 * feature requests once content exists.
	 */
	@Override
	public void setRootView() {
		 // 去掉标题栏
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // 强制为竖屏
	       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	       requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The translucent status flag needs API 19 or later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        }
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 状态栏透明
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 导航栏透明
	      setContentView(R.layout.my_practice);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		// Sends back-icon taps to widgetClick, which closes the activity.
		fanhui.setOnClickListener(this);
		 share=getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		 switchPage();
	
	}

	/**
	 * getString yields "0" when no session key is saved, so "0" means logged out. For example, a
	 * saved key "k9" goes to myPracticeData, and no key goes to myPracticeData1.
	 */
	public void switchPage(){
		if(!share.getString("sessionkey", "0").equals("0")){
			  myPracticeData();
			}else{
				 myPracticeData1();
			}
	}
	/**
	 * Posts the stored user id and session key, each defaulting to "0", to the practice URL
	 * endpoint.
	 */
	private void  myPracticeData() {
		HttpConfig config = new HttpConfig();
		KJHttp http = new KJHttp(config);
		 // Empties KJHttp's cache so that the URL is requested fresh.
		 http.cleanCache();
		HttpParams params = new HttpParams();
		params.put("userid", share.getString("userId", "0"));
		params.put("token", share.getString("sessionkey", "0"));
		http.post("https://www.service-host.example/app/exam/getMyTextJspUrl",
				params, new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							StudyCircleRetData data = new StudyCircleRetData();
							Gson gson = new Gson();
							// A body that fails to parse throws, and an empty one yields null and
							// throws on getSuccess; the catch only logs either case.
							data = gson.fromJson(t, StudyCircleRetData.class);
							// Only code 0 loads a page; otherwise the server's msg is shown as a
							// toast.
							if (data.getSuccess() == 0) {
								url=data.getData().getUrl();
								  // Configured before loadUrl so that the first page loads with
								  // JavaScript enabled and is fitted to the screen.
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
												// Any finished URL containing "user/H5LoginJsp",
												// such as ".../user/H5LoginJsp?x=1", hides the view,
												// opens LoginActivity1 and finishes this activity,
												// so Back leads past it. Other pages make the view
												// visible again.
												if(url.contains("user/H5LoginJsp")){
													webview.setVisibility(View.GONE);
													Intent intent = new Intent();
													
													intent.setClass(MyPracticeActivity.this, LoginActivity1.class);
													MyPracticeActivity.this.startActivity(intent);
													MyPracticeActivity.this.finish();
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
	 * Guest path: posts empty userid and token to the same endpoint.
	 */
	private void myPracticeData1() {
		HttpConfig config = new HttpConfig();
		KJHttp http = new KJHttp(config);
		 http.cleanCache();
		HttpParams params = new HttpParams();
		params.put("userid", "");
		params.put("token", "");
		http.post("https://www.service-host.example/app/exam/getMyTextJspUrl",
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

										
										// Does nothing beyond the base call; guests are sent to
										// login from shouldInterceptRequest.
										@Override
										public void onPageFinished(WebView view, String url) {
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
												
												intent.setClass(MyPracticeActivity.this, LoginActivity1.class);
												MyPracticeActivity.this.startActivity(intent);
												MyPracticeActivity.this.finish();
												
											}
											// The default response is returned, so loading
											// proceeds unchanged whether or not the login screen
											// was started.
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
}
