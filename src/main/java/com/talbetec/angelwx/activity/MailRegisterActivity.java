/*
 * Runs a three-step e-mail sign-up on one screen by switching which input rows and buttons are
 * visible and recoloring the step circles and labels. Step one posts the mail address to
 * sendMailMassage, and an accepted reply reveals the code row and next_step. next_step shows the
 * password row and finish_step, which posts mail, password, code and the chosen role to
 * regUserFromMail; acceptance returns to LoginActivity. Both requests take the token from the
 * "userInfo" preferences, using "0" when none is stored, and read acceptance from the reply's
 * nested data object.
 */
package com.talbetec.angelwx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.RegisterRetData;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class MailRegisterActivity extends KJActivity {
	@BindView(id = R.id.first_step_txt)
	TextView first_step_txt;
	@BindView(id = R.id.second_step_txt)
	TextView second_step_txt;
	@BindView(id = R.id.third_step_txt)
	TextView third_step_txt;
	
	@BindView(id = R.id.one_step_circle)
	TextView one_step_circle;

	@BindView(id=R.id.parentphone_editText)
	EditText mobile_editText;// 手机
	
	@BindView(id=R.id.pwd_editText)
	EditText pwd_editText;// 密码

	@BindView(id = R.id.radiogroup)
	RadioGroup radiogroup;

	@BindView(id = R.id.rb_student)
	RadioButton rb_student;

	@BindView(id = R.id.rb_teacher)
	RadioButton rb_teacher;
	
	@BindView(click = true, id = R.id.third_step_circle)
	TextView  third_step_circle;
	@BindView(click = true, id = R.id.second_step_circle)
	TextView  second_step_circle;
	
	@BindView(id=R.id.pwd_relativeLayout)
	RelativeLayout pwd_relativeLayout;
	@BindView(id=R.id.yzm_relativeLayout)
	RelativeLayout yzm_relativeLayout;
	
	@BindView(id=R.id.mail_relativeLayout)
	RelativeLayout mail_relativeLayout;
	
	
	@BindView(click = true, id = R.id.finish_step)
	Button finish_step;
	
	@BindView(click = true, id = R.id.next_step)
	Button next_step;
	
	@BindView(click = true, id = R.id.loginTextView)
	TextView loginTextView;
	
	@BindView(id = R.id.mail_editText)
	EditText mail_editText;
	
	@BindView(id=R.id.yzm_editText)
	EditText yaz_editText;
	
	@BindView(click = true,id = R.id.get_mailyzm)
	Button get_mailyzm;
	
	@BindView(click = true, id = R.id.fanhui)
	ImageView fanhui;
	
	@BindView(click = true, id = R.id.mail_regist)
	TextView mail_regist;
	/**
	 * role stays 0 until a radio button is checked. A student selection sets 1 and a teacher
	 * selection sets 3. registEmailInfo sends it with the request.
	 */
	int role;
	
	
	@Override
	public void setRootView() {

		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.mail_registe);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		loginTextView.setOnClickListener(this);
		fanhui.setOnClickListener(this);
		get_mailyzm.setOnClickListener(this);
		mail_regist.setOnClickListener(this);

		// Each listener sets role only when its button becomes checked, so the last checked choice
		// is the one sent.
		rb_student.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					role = 1;

			}

		});

		rb_teacher.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked)
					role = 3;

			}

		});
	}
	
	
	@Override
	public void widgetClick(View v) {
		// The base handler runs before this switch, the reverse of the order in LoginActivity1.
		super.widgetClick(v);
		switch (v.getId()) {
		
		case R.id.get_mailyzm:
			getMailVerityCode();		
			break;
		case R.id.loginTextView:
			// LoginActivity opens without finishing this screen, so back returns here.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		// next_step is only visible after a code was sent. It moves to step three without checking
		// the code, which goes to the server only with the final request.
		case R.id.next_step:
			one_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape_normal);// 第一步颜色改变
			second_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape_normal);// 第二步颜色改变
			third_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape);// 第三步颜色改变
			
			first_step_txt.setTextColor(getResources().getColor(R.color.t1));//第一步字体颜色
			second_step_txt.setTextColor(getResources().getColor(R.color.t1));//第二步字体颜色
			third_step_txt.setTextColor(getResources().getColor(R.color.t));//第三步字体颜色
			
			get_mailyzm.setVisibility(View.GONE);
			next_step.setVisibility(View.GONE);
			
			finish_step.setVisibility(View.VISIBLE);
			mail_relativeLayout.setVisibility(View.GONE);
			yzm_relativeLayout.setVisibility(View.GONE);
			
			pwd_relativeLayout.setVisibility(View.VISIBLE);
			
			mail_regist.setVisibility(View.GONE);
			break;
		case R.id.mail_regist:
			Intent intentRegister = new Intent(this, RegisterActivity.class);
			startActivity(intentRegister);
			break;
		case R.id.finish_step:
			// Passes the current role field, which is still 0 if neither radio button was checked.
			registEmailInfo(role);
			break;
		case R.id.fanhui:
			finish();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Sends the typed mail address with fixed type "0" and isAppMsg 1, plus the stored token. The
	 * screen advances only when the reply parses and its data reports success.
	 */
	private void getMailVerityCode() {
		SharedPreferences share = getSharedPreferences("userInfo", MODE_PRIVATE);
		String token = share.getString("sessionkey", "0");
		HttpConfig mConfig = new HttpConfig();
		KJHttp mKHttp = new KJHttp(mConfig);
		mKHttp.cleanCache();
		HttpParams mParams = new HttpParams();
		mParams.put("mail", mail_editText.getText().toString());
		mParams.put("type", "0");
		mParams.put("token",token);
		mParams.put("isAppMsg",1);
		mKHttp.post("https://www.nursing-app.example/app/user/sendMailMassage", mParams, new HttpCallBack() {
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				//解析t
				try {

					Gson gson = new Gson();
					RegisterRetData registerData = new RegisterRetData();
					registerData = gson.fromJson(t, RegisterRetData.class);					
					// A rejected request toasts the server's msg and stays on step one; acceptance
					// highlights step two and swaps the mail row for the code row.
					if (registerData.getData().isSuccess()==false) {
						ViewInject.toast(registerData.getData().getMsg());
					}else {
						
						one_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape_normal);// 第一步颜色改变
						second_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape);// 第二步颜色改变
						third_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape_normal);// 第三步颜色改变
						
						first_step_txt.setTextColor(getResources().getColor(R.color.t1));//第一步字体颜色
						second_step_txt.setTextColor(getResources().getColor(R.color.t));//第二步字体颜色
						third_step_txt.setTextColor(getResources().getColor(R.color.t1));//第三步字体颜色
						
						get_mailyzm.setVisibility(View.GONE);
						next_step.setVisibility(View.VISIBLE);
						
						mail_relativeLayout.setVisibility(View.GONE);
						yzm_relativeLayout.setVisibility(View.VISIBLE);
						
						mail_regist.setVisibility(View.GONE);
						
						ViewInject.toast("验证码已发送至邮箱,请登录邮箱查收");
					}
				} catch (Exception e) {
					// A reply that does not parse, or that has no data object, is only printed;
					// the screen stays on step one with no toast.
					e.printStackTrace();
				}

			}

			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				ViewInject.toast(strMsg);

			}

		});

	}
	
	/**
	 * Mail, password and code are sent exactly as typed, untrimmed, together with the role
	 * argument, fixed type "0" and the stored token.
	 */
	private void registEmailInfo(int role) {
		HttpConfig config = new HttpConfig();
		KJHttp registerInfoHttp = new KJHttp(config);
		registerInfoHttp.cleanCache();
		SharedPreferences share = getSharedPreferences("userInfo", MODE_PRIVATE);
		String token = share.getString("sessionkey", "0");
		
		HttpParams params = new HttpParams();
		params.put("mail", mail_editText.getText().toString());
		params.put("password", pwd_editText.getText().toString());	
		params.put("yzm", yaz_editText.getText().toString());
		params.put("role", role);
		params.put("type", "0");
		params.put("token",token);
		registerInfoHttp.post("https://www.nursing-app.example/app/user/regUserFromMail", params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {

					Gson gson = new Gson();
					RegisterRetData registerData = new RegisterRetData();
					registerData = gson.fromJson(t, RegisterRetData.class);
					JSONObject jsonObject = new JSONObject(t);
					
					// The decision uses only the Gson result; the JSONObject above serves only as
					// a parse that throws into the catch on text that is not a JSON object.
					if (registerData.getData().isSuccess()==false) {
						ViewInject.toast(registerData.getData().getMsg());
					}else {
						ViewInject.toast("注册成功");
						// Success opens LoginActivity and finishes this screen; a reply that fails
						// to parse is only printed and the form stays open.
						Intent intent = new Intent(MailRegisterActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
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
