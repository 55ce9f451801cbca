/*
 * Presents the profile settings screen, filling it first from the "userInfo" preferences and then
 * from a user-info request that is sent again on each resume and on certain broadcasts. Taps reach
 * widgetClick, which opens other screens with the photo URL and nickname, shows a popup for sex or
 * avatar source, or logs out; the two popups report their buttons to two separate listeners. The
 * avatar flow runs through onActivityResult: a camera shot (request 1) or gallery pick (request 2)
 * is re-encoded into a temp JPEG, CropActivity (request 200) returns a path, and that file is
 * uploaded. The session key and user id read from preferences go with every request, and three
 * broadcast receivers registered in initWidget are released in onDestroy.
 */
package com.talbetec.angelwx.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.MyInfoRetData;
import com.talbetec.angelwx.bean.RegisterRetData;
import com.talbetec.angelwx.pop.SelectMediaPopupWindow;
import com.talbetec.angelwx.pop.SelectSexPopupWindow;
import com.talbetec.angelwx.util.BitmapHolder;
import com.talbetec.angelwx.util.PicUtil;
import com.talbetec.angelwx.util.SdCard;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class SettingActivity extends BaseActivity{
	/**
	 * Shows either the server's SAFEEMAIL or the literal 未绑定; widgetClick compares against that
	 * same literal to decide whether binding is still allowed, so both places must use identical
	 * text.
	 */
	@BindView(id = R.id.bind_emailinfo)
	TextView bind_emailinfo;
	/**
	 * Same scheme as the email label: the server's SAFEPHONE or 未绑定, checked again in widgetClick.
	 */
	@BindView(id = R.id.bindphone_info)
	TextView bindphone_info;
	@BindView(id = R.id.nick_name)
	TextView nick_name;
	@BindView(id = R.id.student_sexinfo)
	TextView student_sexinfo;

	@BindView(click = true, id = R.id.fanhui)
	ImageView fanhui;

	@BindView(id = R.id.my_studentheadphoto)
	ImageView my_studentheadphoto;

	@BindView(click = true, id = R.id.student_sex_layout)
	RelativeLayout student_sex_layout;

	@BindView(id = R.id.cash_line)
	ImageView cash_line;
	@BindView(click = true, id = R.id.cash_layout)
	RelativeLayout cash_layout;

	@BindView(click = true, id = R.id.qcode_layout)
	RelativeLayout qcode_layout;

	@BindView(click = true, id = R.id.to_recharge)
	TextView to_recharge;

	@BindView(click = true, id = R.id.sculpture)
	RelativeLayout sculpture;

	@BindView(click = true, id = R.id.studentreal_name_layout)
	RelativeLayout studentreal_name_layout;
	@BindView(click = true, id = R.id.bindphoneRelativeLayout)
	RelativeLayout bindphoneRelativeLayout;
	@BindView(click = true, id = R.id.bindemailRelativeLayout)
	RelativeLayout bindemailRelativeLayout;
	@BindView(click = true, id = R.id.modifypwdRelativeLayout)
	RelativeLayout modifypwdRelativeLayout;
	/**
	 * Filled by requestMyInfo through String.valueOf of the reply's money value.
	 */
	@BindView(id = R.id.yuer_value)
	TextView yuer_value;

	@BindView(click = true, id = R.id.exit_mybtn)
	Button exit_mybtn;
	/**
	 * Parent phone from the reply, or 未绑定 when it is null or empty; unlike the phone and email
	 * rows, its row opens the edit screen either way.
	 */
	@BindView(id = R.id.parentphone_info)
	TextView parentphone_info;
	@BindView(click = true, id = R.id.parentmobile_layout)
	RelativeLayout parentmobile_layout;

	/**
	 * Camera output target, tmp.jpg under SdCard's path; the take-photo button sets it, and
	 * onActivityResult rebuilds the same path when it is null.
	 */
	File photoFile;
	Uri uri;

	Bitmap bitmap = null;
	/**
	 * A new popup is built on each tap of the sex row; itemsOnClick dismisses it on cancel, on a
	 * successful update and on a request failure.
	 */
	SelectSexPopupWindow sexPopupWindow;
	SelectMediaPopupWindow mediaPopupWindow;
	/**
	 * Handle to the "userInfo" preferences, assigned in initWidget and again in onResume and by
	 * mmreceiver; the receivers and the navigation extras read it.
	 */
	private SharedPreferences share;
	private PicUtil picUtil;
	@Override
	public void setRootView() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// A window feature must be requested before any content is added, which is why
		// setContentView comes last here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Translucent status bar
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// These flags are added on every API level, so the status flag set in the KITKAT branch is
		// applied a second time whenever that branch runs.
		Window window = getWindow();
		// Translucent status bar
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Translucent navigation bar
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		setContentView(R.layout.settings);

	}

	@Override
	public void initWidget() {
		super.initWidget();
		share = getSharedPreferences("userInfo", MODE_PRIVATE);

		picUtil = new PicUtil(this,this);
		fanhui.setOnClickListener(this);
		student_sex_layout.setOnClickListener(this);
		sculpture.setOnClickListener(this);
		exit_mybtn.setOnClickListener(this);
		bindphoneRelativeLayout.setOnClickListener(this);
		bindemailRelativeLayout.setOnClickListener(this);
		modifypwdRelativeLayout.setOnClickListener(this);
		studentreal_name_layout.setOnClickListener(this);
		to_recharge.setOnClickListener(this);
		qcode_layout.setOnClickListener(this);
		// Stored values fill the labels before the network reply arrives; a missing sex shows 男
		// and a missing nickname shows "0".
		student_sexinfo.setText(share.getString("sex", "男"));
		nick_name.setText(share.getString("nickname", "0"));
		share = getSharedPreferences("userInfo", MODE_PRIVATE);
		// When no session is stored, both values go out as "0", and requestMyInfo then leaves the
		// profile labels unfilled because it skips a "0" token.
		requestMyInfo(share.getString("sessionkey", "0"),
				share.getString("userId", "0"));


		// Each receiver reads an int "what" from the broadcast extras and, for the values it
		// knows, calls requestMyInfo again; all three are unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talbetec.lywx.phone.change");
		registerReceiver(receiver, intentFilter);

		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("com.talbetec.lywx.phone.change");
		registerReceiver(mreceiver, intentFilter1);

		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction("com.talbetec.lywx.parentphone.change");
		registerReceiver(mmreceiver, intentFilter2);


		//设置头像
		ImageLoader.getInstance().displayImage(share.getString("photo", "0"),my_studentheadphoto);

		share.getInt("role",0);
	}
	/**
	 * Handles the sex popup buttons. Male posts sex 0 and female posts sex 1. On success the label
	 * becomes 男 or 女, and that label text, not the number, is saved under "sex", which initWidget
	 * reads back on the next start.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {

			HttpConfig config = new HttpConfig();
			config.cacheTime = 0;
			KJHttp kjh = new KJHttp(config);
			HttpParams httpParams = new HttpParams();

			SharedPreferences preferences = SettingActivity.this.getSharedPreferences("userInfo",SettingActivity.this.MODE_PRIVATE);
			String token = preferences.getString("sessionkey", "0");
			String  userId =    preferences.getString("userId", "0");
			switch (v.getId()) {
				// 取消
				case R.id.cancel_sex:
					sexPopupWindow.dismiss();
					break;
				case R.id.male_btn:
					httpParams = new HttpParams();
					httpParams.put("token", token);
					httpParams.put("userid", userId);
					httpParams.put("sex", 0);
					kjh.post("https://www.app-server.example/app/account/updateUserSex", httpParams, new HttpCallBack() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								Gson gson = new Gson();
								RegisterRetData ret = new RegisterRetData();
								// Gson maps the reply onto RegisterRetData, whose data part
								// carries the success flag and the message toasted on refusal; a
								// parse error or missing data part falls into the catch, which
								// only prints the trace and leaves the popup open.
								ret = gson.fromJson(t,RegisterRetData.class);
								JSONObject jsonObject = new JSONObject(t);
								if(!ret.getData().isSuccess()){
									ViewInject.toast(ret.getData().getMsg());
								}else{
									ViewInject.toast("修改性别成功");
									student_sexinfo.setText("男");
									SharedPreferences share = getSharedPreferences("userInfo", MODE_PRIVATE);
									share.edit().putString("sex",student_sexinfo.getText().toString()).commit();
									sexPopupWindow.dismiss();
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							// On a transport failure the popup closes with no message, and both
							// the label and the stored sex keep their old values.
							super.onFailure(errorNo, strMsg);
							sexPopupWindow.dismiss();

						}
					});
					break;
				case R.id.fmale_btn:
					httpParams = new HttpParams();
					httpParams.put("token", token);
					httpParams.put("userid", userId);
					httpParams.put("sex", 1);
					kjh.post("https://www.app-server.example/app/account/updateUserSex", httpParams, new HttpCallBack() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							try {
								Gson gson = new Gson();
								RegisterRetData ret = new RegisterRetData();
								ret = gson.fromJson(t,RegisterRetData.class);
								JSONObject jsonObject = new JSONObject(t);
								if(!ret.getData().isSuccess()){
									ViewInject.toast(ret.getData().getMsg());
								}else{
									ViewInject.toast("修改性别成功");
									student_sexinfo.setText("女");
									SharedPreferences share = getSharedPreferences("userInfo", MODE_PRIVATE);
									share.edit().putString("sex",student_sexinfo.getText().toString()).commit();
									sexPopupWindow.dismiss();
								}
							}catch (Exception e){
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							super.onFailure(errorNo, strMsg);
							sexPopupWindow.dismiss();

						}
					});
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Handles the avatar-source popup; its cancel button shares the cancel_sex id with the sex
	 * popup. Request codes 1 (camera) and 2 (gallery) used here are the ones onActivityResult
	 * branches on.
	 */
	private View.OnClickListener itemsOnClick1 = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				// 取消
				case R.id.cancel_sex:
					mediaPopupWindow.dismiss();
					break;
				case R.id.takephoto_btn:
					mediaPopupWindow.dismiss();
					Intent takeIntent = new Intent("android.media.action.IMAGE_CAPTURE");
					// EXTRA_OUTPUT tells the camera to write the full image to tmp.jpg, so the
					// request-1 branch reads that file instead of anything in the returned intent.
					photoFile = new File(SdCard.getInstance().GetSdPath()+ File.separator +"tmp.jpg");
					Uri uri = Uri.fromFile(photoFile);
					takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(takeIntent, 1);
					break;
				case R.id.selectpic_btn:
					mediaPopupWindow.dismiss();
					// Picks from external image storage; the chosen content URI comes back as
					// data.getData() under request code 2.
					Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(innerIntent,2); //采用ForResult打开
					break;
				default:
					break;
			}
		}

	};
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Rows that open an edit screen pass the stored photo URL and the nickname currently
		// shown, under the keys "photoUrl" and "nickName".
		switch (v.getId()) {
			case R.id.fanhui:
				finish();
				break;
			case R.id.student_sex_layout:
					//弹出对话框选择修改性别
					sexPopupWindow = new SelectSexPopupWindow(this, itemsOnClick);
					sexPopupWindow.showAtLocation((View) findViewById(R.id.student_root), Gravity.BOTTOM
							| Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.cash_layout:
				Intent intent = new Intent(SettingActivity.this,
						TeachCashActivity.class);
				startActivity(intent);
				break;
			case R.id.qcode_layout:
				Intent intent1 = new Intent(SettingActivity.this,
						MyQcodeActivity.class);
				startActivity(intent1);
				break;
			case R.id.to_recharge:
				Intent intent2 = new Intent(SettingActivity.this,
						RechargeActivity.class);
				startActivity(intent2);
				break;
			case R.id.studentreal_name_layout:
				Intent ie = new Intent(SettingActivity.this, ModifyNameActivity.class);
				Bundle bundle3 = new Bundle();
				bundle3.putString("photoUrl", share.getString("photo", "0"));
				bundle3.putString("nickName", nick_name.getText().toString());
				ie.putExtras(bundle3);
				startActivity(ie);
				break;
			case R.id.bindphoneRelativeLayout:
				// Only a phone label that still reads 未绑定 opens BindPhoneActivity; once
				// requestMyInfo has filled in a number, a toast is shown instead.
				if(bindphone_info.getText().toString().equals("未绑定")){
					Intent bindphoneIntent = new Intent(SettingActivity.this, BindPhoneActivity.class);
					Bundle bundle2 = new Bundle();
					bundle2.putString("photoUrl", share.getString("photo", "0"));
					bundle2.putString("nickName", nick_name.getText().toString());
					bindphoneIntent.putExtras(bundle2);
					startActivity(bindphoneIntent);
				}else{
					ViewInject.toast("已绑定手机");
				}

				break;
			case R.id.bindemailRelativeLayout:
				if(bind_emailinfo.getText().toString().equals("未绑定")){
					Intent bindemailIntent = new Intent(SettingActivity.this,BindEmailActivity.class);
					Bundle bindemailbundle = new Bundle();
					bindemailbundle.putString("photoUrl", share.getString("photo", "0"));
					bindemailbundle.putString("nickName", nick_name.getText().toString());
					bindemailIntent.putExtras(bindemailbundle);
					startActivity(bindemailIntent);
				}else{
					ViewInject.toast("已绑定邮箱");
				}

				break;
			case R.id.modifypwdRelativeLayout:
				Intent modifypwdintent = new Intent(SettingActivity.this,ModifyPwdActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("photoUrl", share.getString("photo", "0"));
				bundle.putString("nickName", nick_name.getText().toString());
				modifypwdintent.putExtras(bundle);
				startActivity(modifypwdintent);
				break;
			case R.id.sculpture:
				//弹出对话框选择头像来源
				mediaPopupWindow = new SelectMediaPopupWindow(this, itemsOnClick1);
				mediaPopupWindow.showAtLocation((View) findViewById(R.id.student_root), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.parentmobile_layout:
				Intent intento = new Intent(SettingActivity.this,ModifyParentMobileActivity.class);
				Bundle bundlep = new Bundle();
				bundlep.putString("nickName", nick_name.getText().toString());
				bundlep.putString("photoUrl", share.getString("photo", "0"));
				intento.putExtras(bundlep);
				startActivity(intento);
				break;
			case R.id.exit_mybtn:
				requestLoginOut();
				break;


		}
	}

	/**
	 * Posts user id and token to the logout endpoint. A reply whose "success" field is 0 resets
	 * the session key, user id and username to "0" and photo, phone, email, sex and nickname to
	 * empty, then starts FragmentMainActivity with flag "0" and finishes this screen. Any other
	 * value toasts the reply's msg; a reply lacking these fields lands in the catch and nothing
	 * changes.
	 */
	private void requestLoginOut(){

		HttpConfig config = new HttpConfig();
		KJHttp httpPost = new KJHttp(config);
		httpPost.cleanCache();

		SharedPreferences preferences = SettingActivity.this.getSharedPreferences("userInfo",SettingActivity.this.MODE_PRIVATE);
		String token = preferences.getString("sessionkey", "0");
		String  userId =    preferences.getString("userId", "0");
		HttpParams params = new HttpParams();
		params.put("userid", userId);
		params.put("token", token);
		httpPost.post("https://www.app-server.example/app/user/logout", params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(t);

					if(jsonObject.getInt("success")==0){
						share.edit().putString("sessionkey","0").putString("userId","0").putString("photo","").putString("phone","")
						.putString("email","").putString("sex","").putString("nickname","").putString("username","0").commit();
						Intent intent = new Intent();
						// NEW_TASK together with CLEAR_TASK removes every activity already in the
						// task, so Back cannot return to the signed-in screens.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						intent.setClass(SettingActivity.this, FragmentMainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("flag", "0");
						intent.putExtras(bundle);
						startActivity(intent);

						SettingActivity.this.finish();
					}else{
						ViewInject.toast(jsonObject.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// Transport failures show the library's error text and leave the session stored.
				ViewInject.toast(strMsg);

			}
		});
	}

	/**
	 * 根据Uri获取文件的真实路径
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		// Maps a URI to a filesystem path. A null URI gives null; no scheme or the file scheme
		// gives uri.getPath(); the content scheme queries the DATA column and reads the first row;
		// any other scheme, an empty cursor or an absent column gives null.
		if (null == uri) {
			return null;
		}
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null,
					null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				// Closed whenever the query returned a cursor, whether or not a row was read.
				cursor.close();
			}
		}
		return data;
	}



	/**
	 * 获得个人信息
	 * @param token
	 * @param userid
	 */
	private void requestMyInfo(final String token, final String userid){
		// Sends a GET with user id and token and fills the screen from the MyInfoRetData reply;
		// initWidget, onResume and all three receivers call it.
		HttpConfig config = new HttpConfig();
		KJHttp httpPost = new KJHttp(config);
		httpPost.cleanCache();
		HttpParams params = new HttpParams();
		params.put("userid",userid);
		params.put("token", token);
		httpPost.get("https://www.app-server.example/app/user/info", params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				try{
					MyInfoRetData ret = new MyInfoRetData();
					Gson gson = new Gson();
					ret = gson.fromJson(t,MyInfoRetData.class);
					// A code of 101 counts as an expired session: only the session key, user id,
					// username and session time are reset to "0", and LoginActivity starts in a
					// cleared task while this screen finishes.
					if(ret.isSuccess()==101){
						//session 过期 清楚用户信息
						SharedPreferences share = getSharedPreferences("userInfo", MODE_PRIVATE);
						share.edit().putString("sessionkey","0").putString("userId", "0")
								.putString("username","0").putString("sessionTime", "0")
								.commit();
						Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						SettingActivity.this.finish();
					}else{
						// Profile labels are filled only when the token sent was neither "0" nor
						// empty. For phone, email and parent phone, a null or empty value shows
						// 未绑定; for example SAFEPHONE "" gives 未绑定, and widgetClick then allows
						// binding.
						if (!token.equals("0") && !token.equals("") && ret != null) {
							nick_name.setText(ret.getData().getNAME());
							yuer_value.setText(String.valueOf(ret.getData().getMoney()));
							if (ret.getData().getSAFEPHONE() != null && !ret.getData().getSAFEPHONE().equals("")) {
								bindphone_info.setText(ret.getData().getSAFEPHONE());
							}else{
								bindphone_info.setText("未绑定");
							}

							if (ret.getData().getSAFEEMAIL() != null && !ret.getData().getSAFEEMAIL().equals("")) {
								bind_emailinfo.setText(ret.getData().getSAFEEMAIL());
							}else{
								bind_emailinfo.setText("未绑定");
							}
							if(ret.getData().getPARENTPHONE() != null && !ret.getData().getPARENTPHONE().equals("")){
								parentphone_info.setText(ret.getData().getPARENTPHONE());
							}else{
								parentphone_info.setText("未绑定");
							}

					}
				}
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				// Failures are ignored; the labels keep the values from preferences or from the
				// last successful reply.
				super.onFailure(errorNo, strMsg);
			}
		});


	}

	@Override
	protected void onResume() {
		// Every resume, including the return from the edit screens started in widgetClick,
		// re-reads preferences and requests the user info again.
		share = getSharedPreferences("userInfo", MODE_PRIVATE);
		requestMyInfo(share.getString("sessionkey", "0"),
				share.getString("userId", "0"));
		super.onResume();
	}

	/**
	 * Registered for the phone-change action; a "what" of 1 reloads the user info and other values
	 * do nothing. Bundle.getInt returns 0 for an absent key, so a broadcast without "what" is
	 * ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle data = intent.getExtras();
			int what = data.getInt("what");
			String token = share.getString("sessionkey", "0");
			String userid = share.getString("userId", "0");
			switch (what)
			{
				case 1:
					requestMyInfo(token,userid);
					break;
			}
		}
	};

	/**
	 * Registered for the same phone-change action as receiver, with the same reaction to "what" 1.
	 */
	private BroadcastReceiver mreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle data = intent.getExtras();
			int what = data.getInt("what");
			String token = share.getString("sessionkey", "0");
			String userid = share.getString("userId", "0");
			switch (what)
			{
				case 1:
					requestMyInfo(token,userid);
					break;
			}
		}
	};

	/**
	 * Registered for the parent-phone-change action; "what" 1 and 2 both reload, and 2 first
	 * re-fetches the preferences handle, though the token and user id sent were read before that.
	 */
	private BroadcastReceiver mmreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle data = intent.getExtras();
			int what = data.getInt("what");
			String token = share.getString("sessionkey", "0");
			String userid = share.getString("userId", "0");
			switch (what)
			{
				case 1:
					requestMyInfo(token,userid);
					break;

				case 2:
					share = getSharedPreferences("userInfo", MODE_PRIVATE);
					requestMyInfo(token,userid);
					break;
			}
		}
	};

	/**
	 * Gallery images are re-encoded into tmp1.jpg, referenced here, before cropping.
	 */
	File tempFile = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera result. Request code 1 is started by the take-photo button, which also sets
		// photoFile, so photoFile refers to that camera output here; if the screen was recreated
		// meanwhile, it is set again to the same tmp.jpg the camera wrote.
		if (requestCode == 1) {
			// Only RESULT_OK continues; any other result code leaves the screen unchanged.
			if (resultCode == Activity.RESULT_OK ) {
				if (photoFile == null) {
					photoFile = new File(SdCard.getInstance().GetSdPath()+ File.separator +"tmp.jpg");
				}
				Intent cropIntent = new Intent();
				cropIntent.setClass(SettingActivity.this, CropActivity.class);
				try {
					//原file文件被覆盖
					Bitmap bitmap = BitmapHolder.getSmallBitmap(photoFile.getAbsolutePath());
					// getSmallBitmap decodes the photo from its path, and the result is written
					// back over the same file as JPEG at quality 50, so the crop screen gets the
					// reduced file; on an IOException the crop step still runs with whatever the
					// file holds.
					FileOutputStream out = new FileOutputStream(photoFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
					out.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				cropIntent.putExtra("path", photoFile.getPath());
				cropIntent.putExtra("width",10);
				cropIntent.putExtra("height",10);
				// Request code 200 routes the crop result to the upload branch below; the gallery
				// branch uses the same code.
				startActivityForResult(cropIntent, 200);
			}
		}

		else if (requestCode == 2) {
			// A null intent or a null URI ends the gallery branch without cropping.
			if (data != null) {
				if (data.getData() != null) {
					String path = SdCard.getInstance().GetSdPath()
							+ File.separator + "tmp1.jpg";
					tempFile = new File(path);
					ContentResolver resolver = getContentResolver();
					Uri originalUri = data.getData();
					try {
						String[] proj = {MediaStore.Images.Media.DATA};

				    	// 查询多媒体数据库
						Cursor cursor = this.managedQuery(originalUri, proj, null, null, null);
						if(cursor==null){
							ViewInject.toast("图片出现问题，请检查本地是否存储此图片");
							return;
						}

			    	// 获得图片路径所在列的索引值
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		    // 将光标移至开头 ，这个很重要，不小心很容易引起越界
						cursor.moveToFirst();

		    // 最后根据索引值获取图片路径
						String photoPath = cursor.getString(column_index);

						// The picked image is decoded at reduced size, passed through
						// BitmapHolder.loadBitmap with its path, and written to tmp1.jpg at JPEG
						// quality 50; if tmp1.jpg cannot be opened, the crop screen still receives
						// that path.
						BitmapHolder.loadBitmap(BitmapHolder.getSmallBitmap(photoPath),photoPath).compress(
								Bitmap.CompressFormat.JPEG, 50,
								new FileOutputStream(tempFile));
					}  catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					Intent cropIntent = new Intent();
					cropIntent.setClass(SettingActivity.this, CropActivity.class);
					cropIntent.putExtra("path", path);
					cropIntent.putExtra("width",10);
					cropIntent.putExtra("height",10);
					startActivityForResult(cropIntent, 200);
				}
			}

		}else if (requestCode == 200){
			// Without a result intent nothing is uploaded. Otherwise the returned "path" is sent
			// as the multipart "file", with user id and token both as form fields and in the query
			// string.
			if(data==null){
				return;
			}
				String path =data.getStringExtra("path");
				HttpConfig config = new HttpConfig();
				KJHttp http = new KJHttp(config);
				http.cleanCache();//清理缓存
				HttpParams params = new HttpParams();
				SharedPreferences preferences = SettingActivity.this.getSharedPreferences("userInfo",			SettingActivity.this.MODE_PRIVATE);
				String token = preferences.getString("sessionkey", "0");
				String userid1 = preferences.getString("userId", "0");
				params.put("userid", userid1);
				params.put("token", token);
				File file = new File(path);
				params.put("file", file);
				http.post("https://www.app-server.example/app/account/uploadUserImg" + "?userid=" + userid1+ "&token=" + token,
						params, new HttpCallBack() {
							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								// Any successful reply finishes this screen without inspecting its
								// content; failures are silent and the screen stays open.
								finish();
							}

							@Override
							public void onFailure(int errorNo, String strMsg) {
								super.onFailure(errorNo, strMsg);

							}
						});
		}
    }

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// initWidget registered all three receivers against this activity, so each must be
		// unregistered here or Android reports it as leaked once the activity is destroyed.
		unregisterReceiver(receiver);
		unregisterReceiver(mreceiver);
		unregisterReceiver(mmreceiver);
	}
}
