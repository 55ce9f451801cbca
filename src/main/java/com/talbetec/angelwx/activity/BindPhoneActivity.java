/*
 * Screen for binding a phone number to the logged-in account. Like the email screen, it fills the
 * nickname and photo from intent extras, offers a button that asks the server for a verification
 * code, and has a save action. There is no countdown: the code button only checks that the number
 * is present and valid before posting. Save needs both the number and the code; on success it
 * stores the phone in the "userInfo" preferences, broadcasts a change notice and closes. On
 * refusal it shows the server's message and stays open.
 */
package com.talbetec.angelwx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.RegisterRetData;
import com.talbetec.angelwx.util.FileUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 绑定手机
 * 
 */
public class BindPhoneActivity extends BaseActivity {
	/**
	 * Clicks on fields bound with click = true are delivered to widgetClick.
	 */
	@BindView(id = R.id.fanhui, click = true)
	ImageView fanhui;
	@BindView(id = R.id.saveTextView, click = true)
	TextView saveTextView;// 保存
	@BindView(id = R.id.bindphone_editText)
	EditText bindphone_editText;// 手机号编辑框
	@BindView(id = R.id.nickName)
	TextView nickName;
	@BindView(id = R.id.headphoto)
	ImageView headphoto;
	@BindView(id = R.id.verification_phoneinput)//验证码输入
	EditText verification_phoneinput;
	@BindView(id = R.id.verification,click = true)//获取短信验证码
	RelativeLayout verification;
	

	@Override
	public void setRootView() {
		super.setRootView();
		// The title feature and orientation are set before setContentView, which must come last
		// for requestWindowFeature to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		setContentView(R.layout.bind_phone);
		
	}

	@Override
	public void initWidget() {
		super.initWidget();
		fanhui.setOnClickListener(this);
		verification.setOnClickListener(this);
		saveTextView.setOnClickListener(this);
		

		// The launching intent must carry extras; without them getExtras() is null and this line
		// throws.
		ImageLoader.getInstance().displayImage(getIntent().getExtras().getString("photoUrl"), headphoto);
		nickName.setText(getIntent().getExtras().getString("nickName"));

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.fanhui:
			finish();//返回
			break;
		case R.id.verification://获取短信验证码
			getPhoneVerityCode();
			break;
		case R.id.saveTextView:
			// Only emptiness is checked before binding; the number's format is checked only by the
			// code button.
			if(StringUtils.isEmpty(bindphone_editText.getText().toString())){
				ViewInject.toast("请输入手机号");
				return;
			}else{
			if (StringUtils.isEmpty(verification_phoneinput.getText().toString())) {
				ViewInject.toast("请输入验证码");
			}else{
				bindPhone();//绑定手机
			}
		}
			
			break;
	
		}
	}

	/**
	 * Two guards run in order: an empty number shows one toast, and a number that
	 * FileUtil.isPhoneNum rejects shows another. Only a number that passes both reaches the
	 * request.
	 */
	private void getPhoneVerityCode() {
		if (StringUtils.isEmpty(bindphone_editText.getText().toString())) {
			ViewInject.toast("请输入手机号");
			return;
		}else {
			if (!FileUtil.isPhoneNum(bindphone_editText.getText().toString())) {//是否是有效的手机号
				ViewInject.toast("请输入正确的手机号");
				return;
			} else {
				HttpConfig config = new HttpConfig();
				KJHttp kjh = new KJHttp(config);
				kjh.cleanCache();
				HttpParams params = new HttpParams();
				SharedPreferences shared = getSharedPreferences("userInfo", MODE_PRIVATE);
				// Sends the phone, type as the integer 0 and isAppMsg as 1, with no token or user
				// id.
				params.put("phone", bindphone_editText.getText().toString());
				params.put("type", 0);
				params.put("isAppMsg", 1);

				kjh.post("https://api.care-portal.example/app/user/sendPhoneMessag", params, new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						try {
							Gson gson = new Gson();
							RegisterRetData ret = new RegisterRetData();
							ret = gson.fromJson(t, RegisterRetData.class);

							// A body that does not parse, or has no data object, throws here; the
							// exception is only logged.
							if (ret.getData().isSuccess()) {
								ViewInject.toast("短信验证码已发送");

							}else {
								// On refusal the screen stays open, so the user can correct the
								// number and press again.
								ViewInject.toast(ret.getData().getMsg());
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						ViewInject.toast(strMsg);
					}

				});
			}
		}
	}

	/**
	 * 绑定手机
	 */
	private void bindPhone() {
		HttpConfig config = new HttpConfig();
		KJHttp kjh = new KJHttp(config);
		kjh.cleanCache();
		HttpParams httpParams = new HttpParams();
		SharedPreferences shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		final	String sessionkey = shared.getString("sessionkey","0");
		final	String userId = shared.getString("userId", "0");
		// The user id and token come from preferences and fall back to "0" when no session is
		// stored.
		httpParams.put("userid", userId);
		httpParams.put("phone", bindphone_editText.getText().toString());
		httpParams.put("yzm", verification_phoneinput.getText().toString());
		httpParams.put("token", sessionkey);
		kjh.post("https://api.care-portal.example/app/account/bindPhone", httpParams, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					Gson gson = new Gson();
					RegisterRetData ret = new RegisterRetData();
					ret = gson.fromJson(t, RegisterRetData.class);

					// Only on success is the new phone saved and the screen closed.
					if (ret.getData().isSuccess()) {
						SharedPreferences shared = getSharedPreferences("userInfo", MODE_PRIVATE);
						shared.edit()
						.putString("phone", bindphone_editText.getText().toString()).commit();//修改绑定手机
						// The email screen sends this same action and what = 1 after a successful
						// bind.
						Intent intent= new Intent("com.talbetec.lywx.phone.change");
						intent.putExtra("what", 1);
						sendBroadcast(intent);//发送绑定修改通知
						finish();
						
					}else {
						// Unlike the email screen, a refusal leaves this screen open so the code
						// can be entered again.
						ViewInject.toast(ret.getData().getMsg());
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// Transport failures show the library's message and leave the form as it is.
				ViewInject.toast(strMsg);
			}

		});
	
	}

	
	
}
