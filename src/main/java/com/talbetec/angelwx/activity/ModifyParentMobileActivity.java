/*
 * Lets the user set a parent's phone number, prefilled from the "parentInfo" preferences. Saving
 * posts the number with the user id and session key from "userInfo". The result is read from the
 * raw JSON "success" field. On "true" the number is stored locally, a change broadcast is sent,
 * and the screen closes.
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
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class ModifyParentMobileActivity extends BaseActivity {

	private SharedPreferences userInfoPrefs; //用户信息
	/**
	 * Holds the last saved parent number under "parentmobile"; this screen both prefills from it
	 * and writes to it.
	 */
	private SharedPreferences parentInfoPrefs; //家长信息
	
	@BindView(click = true, id = R.id.fanhui)
	ImageView fanhui;
	
	@BindView(id = R.id.headphoto)
	ImageView headphoto;
	
	@BindView(id = R.id.nickName)
	TextView  nickName;
	
	@BindView(id = R.id.parentmobile_editText)
	EditText  parentmobile_editText;
	
	@BindView(click = true, id = R.id.saveTextView)
	TextView  saveTextView;
	
	@Override
	public void setRootView() {
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.modify_parentmobile);
	}
	
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:{
			finish();
		}
			break;
			
		case R.id.saveTextView:{
			String Session=	userInfoPrefs.getString("sessionkey", "0");
	    	String userId= userInfoPrefs.getString("userId", "0");
	    	String parentMobile  =  parentmobile_editText.getText().toString();
	    	// Only an empty string is rejected; the number's format is not checked before sending.
	    	if(parentMobile.equals("")){
	    		ViewInject.toast("家长手机号修改为空");
	    	}else{
	    		modifyParentMobile(parentMobile,userId,Session);
	    	}
		}
			break;
			
		default:
			break;
		}
		super.widgetClick(v);
	}
	
	
	@Override
	public void initWidget() {
		super.initWidget();
		userInfoPrefs	=	getSharedPreferences("userInfo", MODE_PRIVATE);
		parentInfoPrefs = getSharedPreferences("parentInfo", MODE_PRIVATE);
        saveTextView.setOnClickListener(this);
        //返回的监听
        fanhui.setOnClickListener(this);
        //保存的监听
		saveTextView.setOnClickListener(this);
		//----加载头像
		ImageLoader.getInstance().displayImage(getIntent().getExtras().getString("photoUrl"), headphoto); //图像加载工具：参数一：URL地址，参数二：显示图片的视图
		//-----显示名字
		nickName.setText(getIntent().getExtras().getString("nickName"));
		// Defaults to an empty field when no number has been saved yet.
		parentmobile_editText.setText(parentInfoPrefs.getString("parentmobile",""));
	}
	
	/**
	 * 修改手机号
	 */
	private void modifyParentMobile(final String parentMobile,final String userId,final String token) {
		
		HttpConfig	config = new HttpConfig();
		config.cacheTime	=	20000;//缓存
		KJHttp	kjHttp = new KJHttp(config);
		
		HttpParams	params = new HttpParams();
		params.put("userid", userId);
		params.put("parentPhone",parentMobile);
		params.put("token",token);
		
		kjHttp.post("https://app-server.example/app/account/bindParentPhone", params,	new HttpCallBack(){

					@Override
					public void onSuccess(String json) {
						super.onSuccess(json);
						try {
							JSONObject jsonObj	=	new JSONObject(json);
							// "success" is read as a string: "101" shows the server msg, "true"
							// saves, and any other value is ignored without feedback. A missing
							// key throws and is caught below.
							if(jsonObj.getString("success").equals("101")){
								ViewInject.toast(jsonObj.get("msg").toString());
							}else if(jsonObj.getString("success").equals("true")){
								ViewInject.toast("保存成功");								
								// Stored with commit, so the value is written synchronously before
								// the broadcast and finish.
								parentInfoPrefs.edit().putString("parentmobile", parentMobile).commit();	
								// Receivers of this action get extra "what" set to 1 and can
								// refresh the shown number.
								sendBroadcast(new Intent("com.talbetec.lywx.parentphone.change").putExtra("what", 1));
								finish();
							}
						} catch (Exception e) {
							// Parse errors are only printed, so the screen stays open with no
							// message.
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
