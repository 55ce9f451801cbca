/*
 * Login screen that signs a user in with account and password against the app server, or through
 * QQ or WeChat via ShareSDK, then opens FragmentMainActivity. Clicks reach widgetClick. Password
 * login goes through requestLogin; platform login goes showUser, onComplete, then loginQQ or
 * loginWeiXin. Network and SDK results are posted to mHandler as message 1 (password-login JSON),
 * 2 (third-party JSON) or 3 (text to toast), so parsing, preference writes and navigation happen
 * on the handler's thread. Session data lives in the "userInfo" preferences, and a stored userId
 * other than "" or "0" skips this screen.
 */
package com.talbetec.angelwx.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

/**
 * The WeChat SDK handler methods are left empty; login results for both QQ and WeChat come through
 * the PlatformActionListener callbacks.
 */
public class LoginActivity extends KJActivity implements IWXAPIEventHandler,
		PlatformActionListener {
	@BindView(click = true, id = R.id.fanhui)
	ImageView fanhui;

	@BindView(id = R.id.account_edit)
	EditText account_edit;

	@BindView(id = R.id.password)
	EditText password;

	@BindView(click = true, id = R.id.hidpwd)
	ImageView hidpwd;

	@BindView(click = true, id = R.id.registerTextView)
	TextView registerTextView;

	@BindView(click = true, id = R.id.forget_lable)
	Button forget_lable;

	@BindView(click = true, id = R.id.Wechat_login)
	RelativeLayout Wechat_login;

	@BindView(click = true, id = R.id.QQ_login)
	RelativeLayout QQ_login;

	@BindView(click = true, id = R.id.login)
	RelativeLayout login;

	private IWXAPI apid;

	/**
	 * Flipped on every hidpwd click; its value before the flip selects which transformation is
	 * applied.
	 */
	private Boolean showPassword = false;

	/**
	 * Built in setRootView. A Handler made with no arguments delivers to the looper of the thread
	 * that creates it, so the switch in handleMessage runs on that thread.
	 */
	private Handler mHandler;

	/**
	 * Loading dialog for the current login attempt. Each click that starts a login replaces it
	 * with a new instance, and the handler and HTTP callbacks dismiss whichever instance is
	 * current.
	 */
	Dialog MyDialog;

	// 记录Sessionkey
	private SharedPreferences share;

	/**
	 * Fetched once in initData.
	 */
	Platform qq;

	/**
	 * Fetched in initData and again on every WeChat click.
	 */
	Platform wx;

	@Override
	public void initData() {
		super.initData();
		// 启用不同步登录状态的方法授权
		ShareSDK.removeCookieOnAuthorize(true);
		// removeAccount drops any QQ authorization kept from earlier, so the next showUser asks
		// the user to authorize again.
		qq = ShareSDK.getPlatform(this, QQ.NAME);
		qq.removeAccount();
		wx = ShareSDK.getPlatform(this, Wechat.NAME);

	}

	@Override
	public void setRootView() {
		// Orientation and the no-title feature are set before setContentView, because
		// requestWindowFeature has to be called before content is added.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.login_layout);

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				Gson gson = new Gson();
				switch (msg.what) {
				// Password login result: the JSON from requestLogin's onSuccess.
				case 1:
					LoginRetData mLoginRetData = new LoginRetData();

					try {
						// 将服务器返回的json数据转化为账号信息实体对象
						mLoginRetData = gson.fromJson((String) msg.obj, LoginRetData.class);

						// The dialog closes once parsing succeeds. A parse error, or a response
						// without data, throws into the catch, which also dismisses it.
						MyDialog.dismiss();
						// 账号密码都没有错
						if (mLoginRetData.getData().isSuccess()) {
							// 登入成功拿到生成的token。
							share.edit().putString("sessionkey", mLoginRetData.getData().getToken())
									.putString("userId", mLoginRetData.getData().getUserid())
									.putString("username", account_edit.getText().toString())
									.putInt("role", mLoginRetData.getData().getIsTeacher())
									.putString("sessionTime", TimeUtil.parserTime1(System.currentTimeMillis()))
									.commit();
							// 页面跳转登入主界面
							Intent intent = new Intent(LoginActivity.this, FragmentMainActivity.class);
							// Every successful login path here passes flag "0" to
							// FragmentMainActivity, then finishes so the login screen leaves the
							// back stack.
							Bundle b = new Bundle();
							b.putString("flag", "0");
							intent.putExtras(b);
							startActivity(intent);
							finish();
						} else {
							MyDialog.dismiss();
							ViewInject.toast(mLoginRetData.getData().getMsg());
						}

					} catch (Exception e) {
						e.printStackTrace();
						MyDialog.dismiss();
					}

					break;
				case 2:
					// Third-party login result. On success only the token and userId are stored;
					// username, role and sessionTime are left as they were.
					ThirdLoginRetData mThirdLoginRetData = new ThirdLoginRetData();
					try {
						// 将服务器返回的wx/qq json数据转化为账号信息实体对象
						mThirdLoginRetData = gson.fromJson((String) msg.obj, ThirdLoginRetData.class);
						// 第三方登录成功
						if (mThirdLoginRetData.getData().isSuccess()) {

							// 登入成功拿到生成的token。
							share.edit().putString("sessionkey", mThirdLoginRetData.getData().getToken())
									.putString("userId", mThirdLoginRetData.getData().getUserid()).commit();
							// 页面跳转登入主界面
							Intent intent = new Intent(LoginActivity.this, FragmentMainActivity.class);
							Bundle b = new Bundle();
							b.putString("flag", "0");
							intent.putExtras(b);
							startActivity(intent);
							finish();
						} else {
							MyDialog.dismiss();
							ViewInject.toast(mThirdLoginRetData.getData().getMsg());
						}

					} catch (Exception e) {
						e.printStackTrace();
						MyDialog.dismiss();
					}
					break;
				// In this class msg.obj is always a String here: a fixed callback name, a
				// Throwable's text or an HTTP failure message.
				case 3:
					MyDialog.dismiss();
					ViewInject.toast(msg.obj.toString());
					break;
				}

			}
		};
	}

	@Override
	public void initWidget() {

		login.setOnClickListener(this);
		registerTextView.setOnClickListener(this);
		fanhui.setVisibility(View.GONE);
		fanhui.setOnClickListener(this);
		hidpwd.setOnClickListener(this);
		Wechat_login.setOnClickListener(this);
		QQ_login.setOnClickListener(this);
		// share has to be assigned before any handler message arrives, because both login cases
		// write through it.
		share = getSharedPreferences("userInfo", MODE_PRIVATE);

		// Auto-login: any stored userId except "" and "0" counts as signed in. For example, "1024"
		// jumps straight to the main screen and finishes this one, while "0" is treated like no
		// user.
		if (!(share.getString("userId", "").equals("0")) && !(share.getString("userId", "").equals(""))) {
			Intent intent = new Intent(MyApplication.getmContext(), FragmentMainActivity.class);
			Bundle b = new Bundle();
			b.putString("flag", "0");
			intent.putExtras(b);
			startActivity(intent);
			finish();
		}

		super.initWidget();
	}

	@Override
	public void widgetClick(View v) {

		switch (v.getId()) {
		case R.id.QQ_login:
			if (qq == null) {
				ViewInject.toast("无法获取qq信息");
				return;
			}
			// The dialog is created before showUser, so it exists when any platform callback
			// dismisses it.
			MyDialog = createLoadingDialog(this, "");
			qq.setPlatformActionListener(this);
			qq.SSOSetting(false);
			// showUser(null) fetches the current user's profile, authorizing first if needed; the
			// result arrives in onComplete, onError or onCancel.
			qq.showUser(null);
			MyDialog.setCancelable(false);
			MyDialog.show();
			break;
		case R.id.Wechat_login:
			wx = ShareSDK.getPlatform(this, Wechat.NAME);
			if (wx == null) {
				ViewInject.toast("无法获取wx信息");
				return;
			}
			MyDialog = createLoadingDialog(this, "");
			wx.setPlatformActionListener(this);
			wx.SSOSetting(false);
			wx.showUser(null);
			MyDialog.setCancelable(false);
			MyDialog.show();
			break;
		case R.id.forget_lable:
			startActivity(new Intent(MyApplication.getmContext(), RetrievePwdActivity.class));
			break;
		case R.id.fanhui:
			finish();
			break;
		case R.id.hidpwd:
			// The branch follows the value before the flip: false applies masking and true applies
			// plain text, so the first click masks and sets the flag to true. Moving the selection
			// to the end keeps the cursor after the text.
			if (showPassword) {
				showPassword = !showPassword;
				password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				password.setSelection(password.getText().toString().length());
			} else {
				showPassword = !showPassword;
				password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				password.setSelection(password.getText().toString().length());
			}
			break;
		case R.id.registerTextView:
			// registerTextView跳转到注册界面
			startActivity(new Intent(MyApplication.getmContext(), RegisterActivity.class));
			break;
		case R.id.login:
			// A null active network is treated as offline, and nothing is sent.
			NetworkInfo info = CommonMethod.getActiveNetwork(MyApplication.getmContext());
			if (info != null) {
				// Both checks return before any dialog exists. Only after both pass is MyDialog
				// shown and the trimmed values sent.
				if (!CommonMethod.verification(MyApplication.getmContext(), account_edit.getText().toString(),
						getResources().getString(R.string.useraccount_or_mobile))) {
					return;
				}
				if (!CommonMethod.verificationNotNull(password.getText().toString(),
						getResources().getString(R.string.not_null_pwd), MyApplication.getmContext())) {
					return;
				}
				MyDialog = createLoadingDialog(this, "");
				MyDialog.setCancelable(false);
				MyDialog.show();
				requestLogin(account_edit.getText().toString().trim(), password.getText().toString().trim(), mHandler);

			} else {
				ViewInject.toast(getResources().getString(R.string.network_error));
			}
			break;
		}

		super.widgetClick(v);
	}

	/**
	 * Removes the platform's stored authorization and keeps cookie removal on, so the next login
	 * through it starts fresh; onDestroy applies this to WeChat.
	 */
	private void authorize(Platform plat) {
		plat.isAuthValid();
		// 如果授权就删除授权信息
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
	@SuppressLint("InflateParams")
	public static Dialog createLoadingDialog(Context context, String msg) {

		// Inflates without a parent, which the InflateParams suppression covers. The inner
		// dialog_view layout, not the inflated root, becomes the dialog's content.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		Dialog loadingDialog = new Dialog(context, R.style.waitDialog);// 创建自定义样式dialog

		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));// 设置布局
		return loadingDialog;

	}

	/**
	 * 访问网络数据
	 * 
	 * @param name
	 * @param pwd
	 * @param mHandler
	 *            用来传值给ui线程
	 */
	private void requestLogin(String name, String pwd, final Handler mHandler) {
		// A second dialog on top of MyDialog. Both are dismissed on failure; on success only this
		// one is, and MyDialog is left to case 1 of the handler.
		final ProgressDialog progressDialog = ProgressDialogUtils.getProgressDialog(this,
				getResources().getString(R.string.login_hint));
		progressDialog.show();

		HttpConfig config = new HttpConfig();
		KJHttp http = new KJHttp(config);
		http.cleanCache();

		HttpParams params = new HttpParams();
		params.put("username", name);
		params.put("password", pwd);

		http.post("https://www.app-host.example/app/user/login", params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				progressDialog.dismiss();
				// Carries the raw response text to case 1 of mHandler.
				Message msg = mHandler.obtainMessage(1, t);
				mHandler.sendMessage(msg);

			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				ViewInject.toast(strMsg);
				progressDialog.dismiss();
				MyDialog.dismiss();
			}

		});
	}

	@Override
	public void onCancel(Platform plat, int action) {

		// A cancellation is reported as message 3 only while the activity is not finishing.
		if (!isFinishing()) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "onCancel CallBack";
			mHandler.sendMessage(msg);
		}

	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// 授权成功且在有效期内
		if (plat.isAuthValid()) {
			// Identity is read from the platform's local store after authorization; unionid is
			// read by key and is sent only for WeChat.
			String useId = plat.getDb().getUserId();
			String username = plat.getDb().getUserName();
			String useType = plat.getName();
			String unionid = plat.getDb().get("unionid");
			String headPhoto = plat.getDb().getUserIcon();

			// A null user id, or a platform name other than "QQ" or "Wechat", sends no request.
			if (useId != null) {
				if (useType.equals("QQ")) {

					loginQQ(useId, username);

				} else if (useType.equals("Wechat")) {
					loginWeiXin(useId, username, unionid, headPhoto);
				}
			}
		} else {
			// Authorization is not valid, so the handler is sent a fixed text to toast.
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "onComplete CallBack";
			mHandler.sendMessage(msg);
		}
	}

	// qq登录
	void loginQQ(final String openid, final String nick) {

		HttpConfig config = new HttpConfig();
		KJHttp http = new KJHttp(config);

		HttpParams params = new HttpParams();
		params.put("openid", openid);
		try {
			// The bytes in the platform default charset are decoded as UTF-8 and then URL-encoded.
			// If nick is null, the exception is caught and the request goes out without a
			// nickname.
			params.put("nickname", URLEncoder.encode(new String(nick.toString().getBytes(), "UTF-8"), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		http.get("https://www.app-host.example/app/user/qqLogin", params, new HttpCallBack() {

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				ViewInject.toast(strMsg);
				MyDialog.dismiss();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The toast appears before the response is parsed, so it also shows when case 2
				// then reports a server-side failure.
				ViewInject.toast("登录成功");
				Message msg = mHandler.obtainMessage(2, t);
				mHandler.sendMessage(msg);
			}

		});

	}

	// 微信登录
	void loginWeiXin(final String openid, final String nick, final String unionId, final String photo) {

		HttpConfig config = new HttpConfig();
		KJHttp http = new KJHttp(config);

		HttpParams params = new HttpParams();
		params.put("openid", openid);
		// Unlike loginQQ, the nickname goes out as it is. On failure the text is toasted here and
		// again through message 3.
		params.put("nickname", nick);
		params.put("unionid", unionId);
		params.put("photo", photo);
		http.get("https://www.app-host.example/app/user/wxLogin", params, new HttpCallBack() {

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
				Message msg = mHandler.obtainMessage(2, t);
				mHandler.sendMessage(msg);
			}

		});

	}

	@Override
	public void onError(Platform plat, int action, Throwable throwable) {
		// Both branches post message 3; a live activity gets the throwable's text, a finishing one
		// gets a fixed string.
		if (!isFinishing()) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = throwable.toString();
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "onError CallBack";
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Clears the WeChat authorization when the screen is destroyed, so the next WeChat login asks
	 * again.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清空缓存授权
		authorize(wx);
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp arg0) {

	}

}
