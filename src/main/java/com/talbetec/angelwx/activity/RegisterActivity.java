/*
 * Runs a phone-number sign-up as three on-screen steps within one layout: enter the phone, enter
 * the SMS code, then enter a password and a parent's phone. getPhoneVerityCode checks the phone
 * and asks the server to send a code, and only a success reply moves to step two. next_step moves
 * to step three without any request, and finish_step calls registInfo, which sends all fields plus
 * the role picked by the radio buttons and closes the screen on success. Steps are switched by
 * toggling visibility and step colours; earlier fields keep their text because their layouts are
 * only hidden.
 */
package com.talbetec.angelwx.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.RegisterRetData;
import com.talbetec.angelwx.util.FileUtil;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 用户注册界面
 * 
 */
public class RegisterActivity extends KJActivity {

	@BindView(id = R.id.phone_editText)
	EditText phone_editText;
	@BindView(id = R.id.phone_relativeLayout)
	RelativeLayout phone_relativeLayout;
	@BindView(id = R.id.yzm_editText)
	EditText yaz_editText;
	@BindView(id = R.id.yzm_relativeLayout)
	RelativeLayout yzm_relativeLayout;

	@BindView(id = R.id.pwd_editText)
	EditText pwd_editText;
	@BindView(id = R.id.pwd_relativeLayout)
	RelativeLayout pwd_relativeLayout;

	@BindView(id = R.id.parentphone_editText)
	EditText parentphone_editText;
	@BindView(id = R.id.first_step_txt)
	TextView first_step_txt;
	@BindView(id = R.id.second_step_txt)
	TextView second_step_txt;
	@BindView(id = R.id.third_step_txt)
	TextView third_step_txt;

	@BindView(id = R.id.one_step_circle)
	TextView one_step_circle;
	@BindView(click = true, id = R.id.second_step_circle)
	TextView second_step_circle;
	@BindView(click = true, id = R.id.third_step_circle)
	TextView third_step_circle;

	@BindView(click = true, id = R.id.next_step)
	Button next_step;
	@BindView(click = true, id = R.id.finish_step)
	Button finish_step;
	@BindView(click = true, id = R.id.get_yzm)
	Button get_yzm;

	@BindView(id = R.id.rb_student)
	RadioButton rb_student;//角色radiobutton
	@BindView(id = R.id.rb_teacher)
	RadioButton rb_teacher;//角色radiobutton
	/**
	 * Set to 1 for student and 3 for teacher by the radio listeners; stays 0 when neither button
	 * has been checked.
	 */
	int role; // 用户角色
	@BindView(click = true, id = R.id.loginTextView)
	TextView loginTextView;
	@BindView(click = true, id = R.id.mail_regist)
	TextView mail_regist;
	@BindView(click = true, id = R.id.fanhui)
	ImageView fanhui;

	@Override
	public void setRootView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.register_user);
	}

	@Override
	public void widgetClick(View v) {
		// Clicks on the second and third step circles fall into empty cases and do nothing.
		switch (v.getId()) {
		case R.id.back:// 返回
			finish();
			break;
		case R.id.get_yzm:// 验证码
			getPhoneVerityCode();
			break;
		case R.id.finish_step:// 注册用户
			registInfo(role);
			break;
		case R.id.fanhui:// 返回
			finish();
			break;
		case R.id.next_step:// 下一步
			// Step three: highlight the third circle and label, hide the code and phone areas, and
			// show the password area with the finish button.
			one_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape_normal);
			second_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape_normal);
			third_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape);
			first_step_txt.setTextColor(getResources().getColor(R.color.t1));
			second_step_txt.setTextColor(getResources().getColor(R.color.t1));
			third_step_txt.setTextColor(getResources().getColor(R.color.t));
			get_yzm.setVisibility(View.GONE);
			next_step.setVisibility(View.GONE);
			finish_step.setVisibility(View.VISIBLE);
			phone_relativeLayout.setVisibility(View.GONE);
			yzm_relativeLayout.setVisibility(View.GONE);
			pwd_relativeLayout.setVisibility(View.VISIBLE);
			mail_regist.setVisibility(View.GONE);
			break;
		case R.id.second_step_circle:
			
			break;
		case R.id.third_step_circle:
	
			break;
		case R.id.loginTextView: // 登录
			startActivity(new Intent(RegisterActivity.this,
					LoginActivity.class));
			break;
		case R.id.mail_regist: // 邮箱注册
			startActivity(new Intent(RegisterActivity.this,
					MailRegisterActivity.class));
			break;
		}
		// The base class handler runs after this activity's own switch.
		super.widgetClick(v);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		loginTextView.setOnClickListener(this);
		get_yzm.setOnClickListener(this);
		next_step.setOnClickListener(this);
		finish_step.setOnClickListener(this);
		mail_regist.setOnClickListener(this);
		second_step_circle.setOnClickListener(this);
		third_step_circle.setOnClickListener(this);
		fanhui.setOnClickListener(this);
		
		// Only the checked transition sets role; when one button is unchecked, the other button's
		// check sets the value instead.
		rb_student.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton radiobutton,
					boolean checked) {
				if (checked) {
					role = 1;
				}
			}
		});
		rb_teacher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton radiobutton,
					boolean checked) {
				if (checked) {
					role = 3;
				}
			}
		});
	}



	/**
	 * 获取验证码
	 */
	private void getPhoneVerityCode() {
		// Checked in order, empty first and then the format via FileUtil.isPhoneNum; either
		// failure shows a toast and sends no request.
		if (StringUtils.isEmpty(phone_editText.getText().toString())) {
			ViewInject.toast("请输入手机号");
			return;
		}
		if (!FileUtil.isPhoneNum(phone_editText.getText().toString())) {
			ViewInject.toast("请输入正确的手机号");
			return;
		}
		HttpConfig config = new HttpConfig();
		KJHttp kjh = new KJHttp(config);
		kjh.cleanCache();
		HttpParams params = new HttpParams();
		params.put("phone", phone_editText.getText().toString());
		params.put("type", 0);
		params.put("isAppMsg", 1);
		kjh.post("https://www.app-service.example/app/user/sendPhoneMessag",
				params, new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// Parse errors, including a reply with no data object, are caught and only
						// printed, and the screen stays on step one.
						try {
							Gson gson = new Gson();
							RegisterRetData sRetData = new RegisterRetData();
							sRetData = gson.fromJson(t, RegisterRetData.class);
							JSONObject obj = new JSONObject(t);
							// The reply's data.success flag decides the outcome; on false the
							// server's message is shown and the step does not change.
							if (!sRetData.getData().isSuccess()) {
								ViewInject.toast(sRetData.getData().getMsg());
							}else{
								ViewInject.toast("短信验证码已发送");
								// Step two: highlight the second circle and label, hide the phone
								// area and show the code field together with next_step.
								one_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape_normal);
								second_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape);
								third_step_circle.setBackgroundResource(R.drawable.register_step_tip_shape_normal);
								first_step_txt.setTextColor(getResources().getColor(R.color.t1));
								second_step_txt.setTextColor(getResources().getColor(R.color.t));
								third_step_txt.setTextColor(getResources().getColor(R.color.t1));
								get_yzm.setVisibility(View.GONE);
								next_step.setVisibility(View.VISIBLE);
								phone_relativeLayout.setVisibility(View.GONE);
								yzm_relativeLayout.setVisibility(View.VISIBLE);
								mail_regist.setVisibility(View.GONE);
								
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						// Transport failures show the error text handed over by the HTTP library.
						ViewInject.toast(strMsg);
					}
				});

	}

	/**
	 * 用户注册
	 */
	private void registInfo(int role) {
		// Only the password and parent phone are checked here; the phone and code typed in earlier
		// steps are sent without further checks.
		if (StringUtils.isEmpty(pwd_editText.getText().toString())) {
			ViewInject.toast("请输入密码");
			return;
		}
		// A parent phone that fails StringUtils.isPhone gets the same prompt as an empty one.
		if (!StringUtils.isPhone(parentphone_editText.getText().toString())) {
			ViewInject.toast("请输入家长手机号");
			return;
		}
		HttpConfig config = new HttpConfig();
		KJHttp kjh = new KJHttp(config);
		kjh.cleanCache();
		HttpParams params = new HttpParams();
		params.put("phone", phone_editText.getText().toString());
		params.put("yzm", yaz_editText.getText().toString());
		params.put("password", pwd_editText.getText().toString());
		params.put("parentPhone", parentphone_editText.getText().toString());
		// role comes from the parameter, which widgetClick passes from the field; 0 is sent when
		// no role was picked.
		params.put("role", role);
		params.put("type", 0);
		kjh.post("https://www.app-service.example/app/user/regUserFromPhone",
				params, new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							Gson gson = new Gson();
							RegisterRetData sRetData = new RegisterRetData();
							sRetData = gson.fromJson(t, RegisterRetData.class);
							JSONObject obj = new JSONObject(t);
							// On false the server's message is shown and the user stays on step
							// three with all fields filled, so they can correct them and press
							// finish again.
							if (!sRetData.getData().isSuccess()) {
								ViewInject.toast(sRetData.getData().getMsg());
							}else{
								ViewInject.toast("注册成功");
								// The screen closes only after a success reply; a failure or a
								// parse error keeps it open.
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
