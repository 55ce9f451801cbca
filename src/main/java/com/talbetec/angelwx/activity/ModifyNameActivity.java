/*
 * Shows the current avatar and nickname passed in through the launching Intent and lets the user
 * type a new nickname. Saving reads the session key and user id from the "userInfo" preferences,
 * posts the new name, and closes the screen once the parsed response reports success. The
 * launching Intent must carry extras, because initWidget reads "photoUrl" and "nickName" from them
 * without checking.
 */
package com.talbetec.angelwx.activity;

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

public class ModifyNameActivity extends BaseActivity {

	/**
	 * Assigned in initWidget; widgetClick reads it, so a save click depends on initWidget having
	 * run first.
	 */
	private SharedPreferences share; 
	
	@BindView(click = true, id = R.id.fanhui)
	ImageView fanhui;
	
	@BindView(id = R.id.headphoto)
	ImageView headphoto;
	
	@BindView(id = R.id.nickName)
	TextView  nickName;
	
	@BindView(id = R.id.nickname_editText)
	EditText  nickname_editText;
	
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
		setContentView(R.layout.modify_name);
	}
	
	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui:{
			finish();
		}
			break;
			
		case R.id.saveTextView:{
			String Session=	share.getString("sessionkey", "0");
	    	String userId= share.getString("userId", "0");
	    	String name  =  nickname_editText.getText().toString();
	    	// Only an exactly empty string is rejected; text made only of spaces is sent as is.
	    	if(name.equals("")){
	    		ViewInject.toast("昵称修改为空");
	    	}else{
	    		// The user id and session key fall back to "0" when they are not stored.
	    		modifyNickName(name,userId,Session);
	    	}
		}
			break;
			
		default:
			break;
		}
		// Unlike MembersPauseActivity, the click is handled before the base class sees it.
		super.widgetClick(v);
	}
	
	
	@Override
	public void initWidget() {
		super.initWidget();
		share	=	getSharedPreferences("userInfo", MODE_PRIVATE);
        saveTextView.setOnClickListener(this);
        //返回的监听
        fanhui.setOnClickListener(this);
        //保存名字的監聽
		saveTextView.setOnClickListener(this);
		//----加载头像
		ImageLoader.getInstance().displayImage(getIntent().getExtras().getString("photoUrl"), headphoto); //图像加载工具：参数一：URL地址，参数二：显示图片的视图
		//-----显示名字
		nickName.setText(getIntent().getExtras().getString("nickName"));
		// The edit field starts with the current nickname, so saving without changes resends the
		// same name.
		nickname_editText.setText(getIntent().getExtras().getString("nickName"));
	}
	
	/**
	 * 修改昵称
	 */
	private void modifyNickName(final String name,final String userId,final String token) {
		
		HttpConfig	config = new HttpConfig();
		// Unlike the pause request, this one is made with a cache time set.
		config.cacheTime	=	20000;//缓存
		KJHttp	kjHttp = new KJHttp(config);
		
		HttpParams	params = new HttpParams();
		params.put("userid", userId);
		params.put("name",name);
		params.put("token",token);
		
		kjHttp.post("https://app-server.example/app/account/updateUsername", params,	new HttpCallBack(){

					@Override
					public void onSuccess(String json) {
						super.onSuccess(json);
						try {
							Gson gson	=	new Gson();
							RegisterRetData jObj	= new RegisterRetData();
							jObj	=   gson.fromJson(json, RegisterRetData.class);
							JSONObject jsonObj=new JSONObject(json);
							// On failure the server message is shown and the screen stays open; on
							// success a fixed toast is shown and the screen closes.
							if (!jObj.getData().isSuccess()) {
								ViewInject.toast(jObj.getData().getMsg());
							}
							else {
								ViewInject.toast("修改昵称成功");
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						// A network failure also shows nothing beyond what the base callback does.
						super.onFailure(errorNo, strMsg);
					}
					
		});
	}
	
}
