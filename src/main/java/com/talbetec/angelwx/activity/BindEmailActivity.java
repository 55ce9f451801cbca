/*
 * Screen for binding an email address to the logged-in account. After the layout is set, the
 * nickname and photo are filled in from the launching intent's extras. "Get code" checks the
 * address format and starts a 60-second countdown, in which a background Timer posts to a
 * main-thread Handler. It then asks the server to email a code. "Save" needs both the address and
 * the code; on success it stores the email in the "userInfo" preferences, broadcasts a change
 * notice and closes.
 */
package com.talbetec.angelwx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.RegisterRetData;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 绑定邮箱
 * 
 */
public class BindEmailActivity extends BaseActivity {
	/**
	 * Fields with click = true are bound by the framework, and their clicks all arrive in
	 * widgetClick.
	 */
	@BindView(id = R.id.fanhui, click = true)
	ImageView fanhui;
	@BindView(id = R.id.saveEmail, click = true)
	TextView saveEmail;// 保存
	@BindView(id = R.id.bindemail_editText)
	EditText bindemail_editText;// 邮箱编辑框
	@BindView(id = R.id.nickName)
	TextView nickName;
	@BindView(id = R.id.headphoto)
	ImageView headphoto;
	@BindView(id = R.id.verification_emailinput)//验证码输入
	EditText verification_emailinput;
	@BindView(id = R.id.verification_layout,click = true)
	RelativeLayout verification_layout;
	@BindView(id = R.id.verification,click = true)//获取验证码
	RelativeLayout verification;
	@BindView(id = R.id.verification_text_num,click = true)//剩余时间
	TextView verification_text_num;
	

	@Override
	public void setRootView() {
		super.setRootView();
		// Window features must be requested before setContentView, which is why the layout is set
		// last.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The translucent status flag only exists from KitKat on, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		setContentView(R.layout.bind_email);
		
	}

	@Override
	public void initWidget() {
		super.initWidget();
		fanhui.setOnClickListener(this);
		saveEmail.setOnClickListener(this);
		verification.setOnClickListener(this);
		
		// getExtras() is null when the intent has no extras, which would throw here, so callers
		// must supply "photoUrl" and "nickName".
		ImageLoader.getInstance().displayImage(getIntent().getExtras().getString("photoUrl"), headphoto);
		nickName.setText(getIntent().getExtras().getString("nickName"));

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.fanhui:
			finish();
			break;
		case R.id.verification:
			if(StringUtils.isEmail(bindemail_editText.getText().toString()))
			{
					// Daemon timer ticking every 1 s after a 1 s delay. A repeated press cancels the
					// running timer first, so only one countdown ticks.
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer(true);  
				    timer.schedule(new TimerTask() {  				        
				        @Override  
				        public void run() {  
				            Message msg = new Message();  
				            msg.what = 1;  
				            handler.sendMessage(msg);  
				        }  
				    }, 1000, 1000);   //定时器
				    
			    // The countdown row is shown at once; the code request below runs asynchronously.
			    verification_layout.setVisibility(View.VISIBLE);
				getMailVerityCode();
		
			}else{
				ViewInject.toast("请输入正确的邮箱号");
			}
			break;
		case R.id.saveEmail:
			// Save only checks that the fields are non-empty; the address format is checked only
			// by the code button.
			if(StringUtils.isEmpty(bindemail_editText.getText().toString())){
				ViewInject.toast("请填写邮箱号");
				return;
			}else{
				if (StringUtils.isEmpty(verification_emailinput.getText().toString())) {
					ViewInject.toast("请输入验证码");
				}else{
					bindEmail();
				}
			}

			
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Seconds left, counted down by one per tick. E.g. after 60 ticks it reaches 0, the timer is
	 * cancelled, the row is hidden and the value resets to 60 for the next press.
	 */
	long recLen =60;
	Timer timer;
	/**
	 * Built on the main thread during activity construction, so handleMessage runs there. The
	 * timer's background thread only sends messages and never touches views itself.
	 */
	final Handler handler = new Handler() {
        public void handleMessage(Message msg) { 
           switch (msg.what) {    //消息    
           case 1:  
                    recLen--;  
                    verification_text_num.setText(recLen+"");  
                    if(recLen <= 0){  
                    	// Cancelling stops further ticks, so the count does not go below zero on
                    	// screen.
                    	timer.cancel();  
                    	verification_layout.setVisibility(View.GONE);
                    	recLen = 60;
                    }    
                    break;    
                } 
           super.handleMessage(msg); 
       } 
};  
	
	
	/**
	 * 绑定邮箱
	 */
	private void bindEmail() {
		HttpConfig config = new HttpConfig();
		KJHttp kjh = new KJHttp(config);
		kjh.cleanCache();
		// Sends the typed address, the code as "yzm", and the user id and token from preferences,
		// which default to "0".
		HttpParams httpParams = new HttpParams();
		SharedPreferences shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		final	String sessionkey = shared.getString("sessionkey","0");
		final String userId = shared.getString("userId", "0");
		httpParams.put("mail", bindemail_editText.getText().toString());
		httpParams.put("yzm", verification_emailinput.getText().toString());
		httpParams.put("userid", userId);
		httpParams.put("token", sessionkey);
		kjh.post("https://api.care-portal.example/app/account/bindEmail", httpParams, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					Gson gson = new Gson();
					RegisterRetData ret = new RegisterRetData();
					ret = gson.fromJson(t, RegisterRetData.class);
	
					// A body that is empty, not JSON, or has no data object throws here; the catch
					// only logs it, so the screen stays open with no message.
					if (ret.getData().isSuccess()) {
						SharedPreferences shared = getSharedPreferences("userInfo", MODE_PRIVATE);
						shared.edit()
						.putString("email", bindemail_editText.getText().toString()).commit();//修改绑定邮箱
						// The phone-binding screen sends this identical action with what = 1.
						Intent intent= new Intent("com.talbetec.lywx.phone.change");
						intent.putExtra("what", 1);
						sendBroadcast(intent);//发送绑定修改通知
						finish();
					}else {
						// A refusal shows the server's message and also closes the screen, so the
						// user has to reopen it to retry.
						ViewInject.toast(ret.getData().getMsg());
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
	

	/**
	 * 获取邮箱验证码
	 */
	private void getMailVerityCode() {
		SharedPreferences shared = getSharedPreferences("userInfo", MODE_PRIVATE);
		String sessionkey = shared.getString("sessionkey","0");
		HttpConfig config = new HttpConfig();
		KJHttp myhttp = new KJHttp(config);
		myhttp.cleanCache();
		HttpParams params = new HttpParams();
		params.put("mail", bindemail_editText.getText().toString());
		// Type goes as the string "0" and isAppMsg as 1; the token is sent but the user id is not.
		params.put("type", "0");
		params.put("token", sessionkey);
		params.put("isAppMsg", 1);

		myhttp.post("https://api.care-portal.example/app/user/sendMailMassage", params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					Gson gson = new Gson();
					RegisterRetData ret = new RegisterRetData();
					ret = gson.fromJson(t, RegisterRetData.class);
					
					if (ret.getData().isSuccess()) {
						ViewInject.toast("验证码已发送至邮箱,请登录邮箱查收");
					}else {
						ViewInject.toast(ret.getData().getMsg());
						// If the server refuses to send a code, the screen closes after the
						// message is shown.
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// On a transport failure only a toast is shown; the screen stays open and the
				// countdown keeps running.
				ViewInject.toast(strMsg);
			
			}
		});
	
	}


	
	
}
