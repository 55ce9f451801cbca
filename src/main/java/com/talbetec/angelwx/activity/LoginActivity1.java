/*
 * Drives the sign-in screen, offering account-and-password login and QQ or WeChat login through
 * ShareSDK. Every login path ends by posting a Message to mHandler, built in setRootView: what 1
 * carries the account-login reply, 2 the third-party login reply and 3 a failure text. The handler
 * parses replies with Gson, stores the token and user id in the "userInfo" SharedPreferences and
 * opens FragmentMainActivity, or shows a toast. MyDialog is the loading dialog that each login
 * click creates and that the handler or the failure callbacks dismiss. initWidget skips the screen
 * when a stored userId is already present.
 */
package com.talbetec.angelwx.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.LoginRetData;
import com.talbetec.angelwx.bean.ThirdLoginRetData;
import com.talbetec.angelwx.util.CommonMethod;
import com.talbetec.angelwx.util.MyApplication;
import com.talbetec.angelwx.util.ProgressDialogUtils;
import com.talbetec.angelwx.util.TimeUtil;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.net.URLEncoder;
import java.util.HashMap;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class LoginActivity1 extends KJActivity implements IWXAPIEventHandler,PlatformActionListener{

	@BindView(id = R.id.account_edit)
	EditText account_edit;
	
	@BindView(id = R.id.password)
	EditText password;

	@BindView(click = true, id = R.id.hidpwd)
	ImageView hidpwd;
	
	@BindView(click = true, id = R.id.login)
	RelativeLayout login;//登录框
	
	@BindView(click = true, id = R.id.registerTextView)
	TextView registerTextView;
	
	@BindView(click = true, id = R.id.fanhui)
	ImageView fanhui;//返回框
	
	@BindView(click = true, id = R.id.forget_lable)
	Button forget_lable;
	
	@BindView(click = true, id = R.id.Wechat_login)
	RelativeLayout Wechat_login;
	
	@BindView(click = true, id = R.id.QQ_login)
	RelativeLayout QQ_login;
	
	/**
	 * The hidpwd branch flips this on every click: a click that finds it false masks the text and
	 * leaves it true, and a click that finds it true shows plain text and leaves it false.
	 */
	private Boolean showPassword = false;// 密码是否显示
	/**
	 * Set in initWidget from the "userInfo" preferences, before any click can start a login, so
	 * the handler can write login results into it.
	 */
	private SharedPreferences share;

	/**
	 * Created in setRootView on the main thread, so HTTP and ShareSDK callbacks reach the views
	 * and dialogs through its messages.
	 */
	private Handler mHandler;
	/**
	 * Replaced by a new dialog on each login click and null until the first one; handler cases 1
	 * to 3 and requestLogin's onFailure dismiss it.
	 */
	Dialog MyDialog;
	
	private IWXAPI apid;
	
	@Override
	public void initData() {
		super.initData();
		// Clears cookies on authorize and drops any stored QQ account, so the next QQ login has to
		// authorize again; wx is fetched here and again on each WeChat click.
		ShareSDK.removeCookieOnAuthorize(true);
		qq = ShareSDK.getPlatform(this,QQ.NAME);
		qq.removeAccount();
		wx = ShareSDK.getPlatform(this,Wechat.NAME);
		
	}

	@Override
	public void setRootView() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// These flags are added on every SDK level, so the status bar is translucent even when the
		// KITKAT check above is skipped.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		setContentView(R.layout.login_layout);
		
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				
				Gson gson = new Gson();
				// msg.what selects the login source; any other value is ignored.
				switch (msg.what) {
				case 1://账号登录返回
					LoginRetData loginData =  new LoginRetData();
					// A reply that is not a valid LoginRetData JSON document makes fromJson throw,
					// and an empty body gives a null loginData; either is printed and the dialog
					// closed in the catch below.
					try {
						loginData = gson.fromJson((String)msg.obj, LoginRetData.class);
						MyDialog.dismiss();
						// In case 1 a getSuccess() of 0 takes the saving path. It stores the
						// token, user id, typed account, the getIsTeacher value and a login time,
						// then opens FragmentMainActivity with flag "1". Any other value toasts
						// the server's msg.
						if (loginData.getSuccess()==0) {
							// commit writes synchronously, so the next screen sees these values.
							share.edit()
							.putString("sessionkey",		loginData.getData().getToken())
							.putString("userId",			loginData.getData().getUserid())
							.putString("username", 			account_edit.getText().toString())
							.putInt("role",					loginData.getData().getIsTeacher())
							.putString("sessionTime",		TimeUtil.parserTime1(System.currentTimeMillis()))
							.commit();
							// Unlike case 2, this activity is not finished, so it stays on the
							// back stack.
							Intent intent = new Intent(LoginActivity1.this,FragmentMainActivity.class);
							Bundle bundle = new Bundle();		
							bundle.putString("flag", "1");
							intent.putExtras(bundle);
							startActivity(intent);
						}else {
							MyDialog.dismiss();
							ViewInject.toast(loginData.getMsg());
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						MyDialog.dismiss();
					}
											
					break;
				case 2://第三方登录返回
					ThirdLoginRetData thirdLoginData = new ThirdLoginRetData();
					try {
						// Success is read from the nested data object here, not from a top-level
						// flag as in case 1.
						thirdLoginData = gson.fromJson((String)msg.obj, ThirdLoginRetData.class);
						if(thirdLoginData.getData().isSuccess()!=true){
							MyDialog.dismiss();
							ViewInject.toast(thirdLoginData.getData().getMsg());
						}else{
							// Only token and userId are written; username, role and sessionTime
							// keep whatever was stored before.
							share.edit()
							.putString("sessionkey",		thirdLoginData.getData().getToken())
							.putString("userId",			thirdLoginData.getData().getUserid())
							.commit();
							
							Intent intent = new Intent(LoginActivity1.this,FragmentMainActivity.class);
							Bundle bundle = new Bundle();		
							bundle.putString("flag", "0");
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}											
					} catch (Exception e) {
						e.printStackTrace();
						MyDialog.dismiss();
					}
					
					break;
				case 3://微信,qq登录失败
					MyDialog.dismiss();
					// msg.obj is the text from onCancel, onComplete, onError or a failed
					// third-party request.
					ViewInject.toast(msg.obj.toString());
					break;
				}
			};
		};
		
	}

	@Override
	public void initWidget() {
		login.setOnClickListener(this);
		registerTextView.setOnClickListener(this);
		// The back arrow is hidden on this screen, though its click still finishes the activity.
		fanhui.setVisibility(View.GONE);
		fanhui.setOnClickListener(this);
		hidpwd.setOnClickListener(this);
		Wechat_login.setOnClickListener(this);
		QQ_login.setOnClickListener(this);
		
		share = getSharedPreferences("userInfo", MODE_PRIVATE);
		//判断是否登录过
		if(!share.getString("userId", "").equals("0")&&!share.getString("userId", "").equals("")){
			Intent intent = new Intent(MyApplication.getmContext(),FragmentMainActivity.class);
			Bundle bundle = new Bundle();		
			bundle.putString("flag", "0");
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
		super.initWidget();
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.QQ_login:
			if (qq == null){
				ViewInject.toast("无法获取qq信息");
				return;
			}
			// The dialog is shown right after showUser returns; the result arrives through
			// onComplete, onError or onCancel, which lead to handler message 2 or 3.
			MyDialog = createLoadingDialog(this, "");
			qq.setPlatformActionListener(this);
			qq.SSOSetting(false);// true不使用SSO授权,false使用SSO授权
			qq.showUser(null);
			MyDialog.setCancelable(false);
			MyDialog.show();
			break;
		case R.id.Wechat_login:
			// wx is fetched again on each click, while qq keeps the instance from initData.
			wx = ShareSDK.getPlatform(this,Wechat.NAME);
			if (wx == null){
				ViewInject.toast("无法获取wx信息");
				return;
			}
			MyDialog = createLoadingDialog(this, "");
			wx.setPlatformActionListener(this);
			wx.SSOSetting(false);// true不使用SSO授权,false使用SSO授权
			wx.showUser(null);
			MyDialog.setCancelable(false);
			MyDialog.show();
			break;
		case R.id.fanhui:
			finish();
			break;
		case R.id.hidpwd:
			if (showPassword) {// 如果密码需要显示
				showPassword = !showPassword;
				// 显示明文密码
				password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				// 光标始终在最后
				password.setSelection(password.getText().toString().length());
			} else {
				showPassword = !showPassword;
				password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				// 光标始终在最后
				password.setSelection(password.getText().toString().length());
			}
			break;
		case R.id.login:

			// Requires an active network, an account accepted by CommonMethod.verification and a
			// non-empty password; each failed check returns before any dialog appears.
			if (CommonMethod.getActiveNetwork(MyApplication.getmContext()) != null) {

				if (!CommonMethod.verification(MyApplication.getmContext(), account_edit.getText().toString(),
						getResources().getString(R.string.useraccount_or_mobile)))// 验证用户名
					return;

				if (!CommonMethod.verificationNotNull(password.getText().toString(),
						getResources().getString(R.string.not_null_pwd), MyApplication.getmContext()))// 验证密码是否为空
					return;
				MyDialog = createLoadingDialog(this, "");
				MyDialog.setCancelable(false);
				MyDialog.show();
				// Both fields are trimmed before sending, while the checks above used the text as
				// typed.
				requestLogin(account_edit.getText().toString().trim(), password.getText().toString().trim(), mHandler);
			} else {
				ViewInject.toast(getResources().getString(R.string.network_error));
			}

			break;
		case R.id.forget_lable:
			Intent intent1 = new Intent(MyApplication.getmContext(), RetrievePwdActivity.class);
			startActivity(intent1);
			break;
		case R.id.registerTextView:
			Intent intent = new Intent(MyApplication.getmContext(), RegisterActivity.class);
			startActivity(intent);

			break;
		}
		super.widgetClick(v);
	}
	
	/**
	 * Removes the platform's stored account and turns on cookie clearing, so the next
	 * authorization starts fresh. The return value of isAuthValid is discarded.
	 */
	private void authorize(Platform plat) {  
		plat.isAuthValid();
		plat.removeAccount(true);
		ShareSDK.removeCookieOnAuthorize(true);
	}

	/**
	 * 得到自定义的progressDialog
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	@SuppressLint("InflateParams") public static Dialog createLoadingDialog(Context context, String msg) {

		// Inflates loading_dialog with no parent, starts loading_animation on its image, sets the
		// tip text and wraps the dialog_view layout in a non-cancelable Dialog with the waitDialog
		// style. Callers show it themselves.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		// 显示动画的ImageView
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.waitDialog);// 创建自定义样式dialog

		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局
		return loadingDialog;

	}
	/**
	 * POSTs username and password through a new KJHttp with its cache cleared. A ProgressDialog
	 * with login_hint is shown on top of MyDialog until the reply arrives.
	 */
	private void requestLogin(final String userAccount, final String password, final Handler handler) {

		final ProgressDialog progressDialog = ProgressDialogUtils.getProgressDialog(this,
				getResources().getString(R.string.login_hint));
		progressDialog.show();
		HttpConfig config = new HttpConfig();
		KJHttp loginHttp = new KJHttp(config);
		loginHttp.cleanCache();// 清空缓存
		HttpParams params = new HttpParams();
		params.put("username", userAccount);
		params.put("password", password);

		loginHttp.post("https://www.nursing-app.example/app/user/login", params, new HttpCallBack() {
			public void onSuccess(String t) {
				super.onSuccess(t);
				progressDialog.dismiss();
				// On success the raw reply body goes to case 1. On failure a toast appears and
				// MyDialog is dismissed here, as it is not cancelable.
				Message msg = handler.obtainMessage(1, t);
				handler.sendMessage(msg);
			}
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				ViewInject.toast(strMsg);
				progressDialog.dismiss();
				MyDialog.dismiss();
			}
		});

	}
	
	/**
	 * Both IWXAPIEventHandler callbacks are empty; WeChat login in this class goes through
	 * ShareSDK instead.
	 */
	@Override
	public void onReq(BaseReq arg0) {
		
	}
	@Override
	public void onResp(BaseResp arg0) {
		
	}

	
	/**
	 * qq is fetched once in initData and may be null, which the QQ_login branch checks before use.
	 */
	Platform qq,wx;
	
	@Override
	public void onCancel(Platform plat, int action) {  
		// A failure is posted only while the activity is not finishing; the handler then closes
		// MyDialog and toasts "onCancel CallBack".
		if(!isFinishing()){
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "onCancel CallBack";
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * With a valid authorization, reads user id, name, icon and unionid from the platform's local
	 * db and routes by getName(): "QQ" goes to loginQQ and "Wechat" to loginWeiXin. A null user id
	 * or any other name posts nothing. Without a valid authorization, message 3 is posted.
	 */
	public void onComplete(Platform plat, int action,HashMap<String, Object> res) {
		if (plat.isAuthValid()) {  
			String the_useraccount   = plat.getDb().getUserId();
	        String the_nickname    = plat.getDb().getUserName();
	        String plataccount       = plat.getName();
	        String unionid           = plat.getDb().get("unionid");
	        String photo             = plat.getDb().getUserIcon();
			if(the_useraccount!=null){
				if(plataccount.equals("QQ")){
					loginQQ(the_useraccount,the_nickname);
				}else if(plataccount.equals("Wechat")){
					loginWeiXin(the_useraccount,the_nickname,unionid,photo);
				}
			}
        }else{
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "onComplete CallBack";
			mHandler.sendMessage(msg);
        }
	}
	
	void loginQQ(String openid,String nickname){
		HttpConfig config = new HttpConfig();
		KJHttp qqLoginHttp = new KJHttp(config);
		HttpParams params = new HttpParams();
		params.put("openid", openid);
		// If encoding throws, for example on a null nickname, the trace is printed and the request
		// goes out with openid only.
		try{
            //先转码再编码
			params.put("nickname", URLEncoder.encode(new String(nickname.toString().getBytes(),"UTF-8"),"UTF-8"));
        }catch(Exception e){
            e.printStackTrace();
        }
		qqLoginHttp.get("https://www.nursing-app.example/app/user/qqLogin", params, new HttpCallBack() {
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				ViewInject.toast(strMsg);
				Message msg = mHandler.obtainMessage(3, strMsg);
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// This toast appears before the reply is parsed; case 2 may still reject the
				// login.
				ViewInject.toast("登录成功");
				Message msg = mHandler.obtainMessage(2, t);
				mHandler.sendMessage(msg);
			}
			
		});
	}
	
	/**
	 * Sends openid, nickname, unionid and photo as GET parameters without the manual encoding used
	 * in loginQQ. Success goes to handler case 2 and failure to case 3.
	 */
	void loginWeiXin(String openid,String nickname,String unionid,String headimgurl){
		HttpConfig config = new HttpConfig();
		KJHttp WXLoginHttp = new KJHttp(config);
		HttpParams params = new HttpParams();
		
		params.put("openid", openid);
		params.put("nickname", nickname);
		params.put("unionid", unionid);
		params.put("photo", headimgurl);
		WXLoginHttp.get("https://www.nursing-app.example/app/user/wxLogin", params, new HttpCallBack() {
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				ViewInject.toast(strMsg);
				// As with QQ, failures post message 3 so the dialog closes.
				Message msg = mHandler.obtainMessage(3, strMsg);
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Message msg = mHandler.obtainMessage(2, t);
				mHandler.sendMessage(msg);
			}
			
		});
	}
	
	@Override
	public void onError(Platform plat, int action, Throwable throwable) {
		// Message 3 is posted in both branches: the throwable's text while the activity is active,
		// or a fixed "onError CallBack" once it is finishing.
		if(!isFinishing()){
			Message msg = new Message();
			msg.what = 3;
			msg.obj = throwable.toString();
			mHandler.sendMessage(msg);
		}else{
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "onError CallBack";
			mHandler.sendMessage(msg);
		}
	}
	@Override
	protected void onDestroy() { 
	   super.onDestroy();  
	   // Runs on every destroy, including the finish after a successful third-party login, so the
	   // WeChat account is cleared each time.
	   authorize(wx);  
	}
}
