/*
 * Lets a signed-in user change their password. It shows the avatar and nickname passed in the
 * launching intent and lets each password field be masked or shown. It then posts the old and new
 * password with the stored user id and session key. widgetClick routes every tap: it flips a
 * field's transformation, validates and calls modifyPwd, or closes the screen. initWidget must run
 * before any tap, because it loads the userInfo preferences that the save branch reads. On a
 * success reply the screen closes; otherwise the server's message is toasted.
 */
package com.talbetec.angelwx.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.RegisterRetData;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class ModifyPwdActivity extends BaseActivity{

	
	@BindView(id = R.id.nickName)
	TextView nickName;
	@BindView(id = R.id.headphoto)
	ImageView headphoto;
	@BindView(id = R.id.oldpwd_editText)
	EditText oldpwd_editText;
	@BindView(id = R.id.newpwd_editText)
	EditText newpwd_editText;
	@BindView(id = R.id.saveTextView,click = true)
	TextView saveTextView;
	@BindView(id = R.id.hidpwd1,click = true)
	ImageView hidpwd1;
	@BindView(id = R.id.hidpwd2,click = true)
	ImageView hidpwd2;
	@BindView(id = R.id.fanhui,click = true)
	ImageView fanhui;
	private SharedPreferences share;
	/**
	 * Each eye icon has its own flag: showPassword for the old password, showNewPassword for the
	 * new one.
	 */
	private Boolean showPassword =false ;
	private Boolean showNewPassword =false ;

	@Override
	public void setRootView() {
		// requestWindowFeature must be called before setContentView at the end of this method, or
		// Android throws, so all window setup comes before the layout is inflated.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// Translucent status bar
			window.setFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// These two addFlags calls apply on every API level, while the block above sets
		// translucent status only from KITKAT on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.modify_pwd);
	}
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
			case R.id.hidpwd1:
				// When the flag is true it becomes false and the field shows plain text; when
				// false it becomes true and masking is applied. Starting from false, the first tap
				// therefore masks the field and leaves the flag true.
				if(showPassword){
					showPassword = !showPassword;
					oldpwd_editText.setTransformationMethod( HideReturnsTransformationMethod.getInstance());
					// After the transformation changes, the cursor is placed after the last
					// character so typing continues at the end.
					Editable etable1 = oldpwd_editText.getText();
					Selection.setSelection(etable1, etable1.toString().length());
				}else{
					showPassword = !showPassword;
					oldpwd_editText.setTransformationMethod( PasswordTransformationMethod.getInstance());
					Editable etable1 = oldpwd_editText.getText();
					Selection.setSelection(etable1, etable1.toString().length());
				}
				break;
			case R.id.hidpwd2:
				if(showNewPassword){
					showNewPassword = !showNewPassword;
					newpwd_editText.setTransformationMethod( HideReturnsTransformationMethod.getInstance() );
					Editable etable1 = newpwd_editText.getText();
					Selection.setSelection(etable1, etable1.toString().length());
				}else{
					showNewPassword = !showNewPassword;
					newpwd_editText.setTransformationMethod(  PasswordTransformationMethod.getInstance() );
					Editable etable1 = newpwd_editText.getText();
					Selection.setSelection(etable1, etable1.toString().length());
				}
				break;
			case R.id.saveTextView:
				// If the preferences hold no value, "0" is used and is sent as the userid or
				// token.
				String sessionkey = share.getString("sessionkey", "0");
				String uid = share.getString("userId", "0");
				// Emptiness is checked on the raw text, but trimmed values are sent, so a field
				// holding only spaces passes this check and sends an empty string.
				if(oldpwd_editText.getText().toString().equals("")){
					ViewInject.toast(getResources().getString(R.string.please_input_oldpwd));

				}else if(newpwd_editText.getText().toString().equals("")){
					ViewInject.toast(getResources().getString(R.string.please_input_newpwd));
				} else {
					modifyPwd(oldpwd_editText.getText().toString().trim(), newpwd_editText.getText().toString().trim(), sessionkey, uid);
				}
				break;
			case R.id.fanhui:
				finish();
				break;

		}
		// The base-class handler runs after the local switch, for every clicked view.
		super.widgetClick(v);
	}
	@Override
	public void initWidget(){
		super.initWidget();
		 // share is assigned here; the save branch of widgetClick depends on it being set first.
		 share = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		saveTextView.setOnClickListener(this);
		fanhui.setOnClickListener(this);
		saveTextView.setOnClickListener(this);
		hidpwd1.setOnClickListener(this);
		hidpwd2.setOnClickListener(this);
		// getExtras() must return a bundle here, so the activity has to be started with extras, or
		// this line throws NullPointerException.
		ImageLoader.getInstance().displayImage(getIntent().getExtras().getString("photoUrl"),headphoto);
		nickName.setText(getIntent().getExtras().getString("nickName"));
	}

	private void modifyPwd(String oldpwd,String newpwd,String session_key,String userId){
		HttpConfig config = new HttpConfig();
		// A new client is built for each request, and its cache is cleared before the post.
		KJHttp kjh = new KJHttp(config);
		kjh.cleanCache();
		HttpParams params = new HttpParams();
		params.put("userid", userId);
		params.put("password", oldpwd);
		params.put("newPassword", newpwd);
		params.put("token", session_key);
		kjh.post("https://api.course-host.example/app/user/updatePassword", params, new HttpCallBack (){
			public void onSuccess(String t) {
				super.onSuccess(t);
				RegisterRetData ret=null;
				try {
					Gson gson = new Gson();
					JSONObject obj;
					ret = new RegisterRetData();
					// The Gson result replaces the RegisterRetData created just above. If the body
					// does not parse or getData() is null, the exception is caught and only
					// logged, so no toast appears and the screen stays open.
					ret = gson.fromJson(t, RegisterRetData.class);
					obj = new JSONObject(t);
					if(ret.getData().isSuccess()){
						// The success toast uses fixed text, while the failure branch shows the
						// msg returned by the server.
						ViewInject.toast("修改密码成功");
						finish();
					}else{
						ViewInject.toast(ret.getData().getMsg());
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
