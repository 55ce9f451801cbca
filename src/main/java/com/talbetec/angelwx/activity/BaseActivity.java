/*
 * Base screen for the app's activities, built on KJActivity. On each creation it keeps the screen
 * on, stores the external storage root in a static field, and sends the session key and user id
 * from the "userInfo" preferences to the server to fetch the user's profile. If the reply carries
 * code 101, the stored session fields are reset and the user is sent to the login screen.
 * Otherwise the profile's name and photo are cached in the same preferences. It also offers a
 * recursive asset-copy helper and a receiver that shows a toast when no usable network is found.
 */
package com.talbetec.angelwx.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.talbetec.angelwx.bean.LoginData;
import com.talbetec.angelwx.bean.MyInfoRetData;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.kymjs.kjframe.KJActivity;
import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * 基本活动类
 * 
 */
@SuppressLint("InflateParams") 
public class BaseActivity extends KJActivity {
	/**
	 * Static, so one value is shared by every subclass instance in the process rather than held
	 * per screen.
	 */
	public static LoginData user = null;
	/**
	 * Reassigned on every onCreate of any subclass, always to the same external storage root path.
	 */
	public static File destDir = null;
	public static HashMap<String, Object> area ;				//区域
	public static	KJDB db;
	public static final int SCANNIN_GREQUEST_CODE = 1;
	   /**
	    * Cleared when the dialog's confirm button finishes the activity.
	    */
	   boolean Isexit = false;
	ConnectionChangeReceiver ConnectionReceiver;
	private SharedPreferences share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕常亮
		destDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath());
		// The same preferences file that the bind screens read for the token and user id and write
		// the new email or phone into; absent keys come back as "0".
		share = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Runs on every creation of any subclass, so each screen that opens fetches the profile
		// again.
		requestMyInfo(share.getString("sessionkey", "0"),
				share.getString("userId", "0"));
	}

	/**
	 * Left empty so subclasses can call super and then set their own window features and layout.
	 */
	@Override
	public void setRootView() {
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
	}


	/**
	 * Confirming dismisses the dialog and finishes the activity; the key listener consumes the
	 * first Back press (repeat count 0) so Back does not close the dialog, while other keys pass
	 * through.
	 */
	private class MyDialogListener implements DialogInterface.OnClickListener , DialogInterface.OnKeyListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Isexit = false;
			finish();
		}
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Recursively copies an asset path to newPath. An entry whose list() comes back non-empty is
	 * treated as a directory; an empty list (a file or an empty folder) is opened as a file. Any
	 * exception is only printed, so a partial copy is possible; the streams are closed either way.
	 */
	public static void copyFilesFassets(Context context, String oldPath, String newPath) {
		try {
			String fileNames[] = context.getAssets().list(oldPath);// 获取assets目录下的所有文件及目录名
			if (fileNames.length > 0) {// 如果是目录
				File dir = new File(newPath);
				dir.mkdirs();
				for (String fileName : fileNames) {
					// Child paths are built by appending "/name" to both sides, e.g. oldPath "db"
					// with entry "a.sqlite" copies to newPath + "/a.sqlite".
					copyFilesFassets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
				}
			} else {// 如果是文件
				try (InputStream is = context.getAssets().open(oldPath);
						FileOutputStream fos = new FileOutputStream(new File(newPath))) {
					// read may fill less than the 1024-byte buffer, so only byteCount bytes are
					// written on each pass.
					byte[] buffer = new byte[1024];
					int byteCount = 0;
					while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取 buffer字节
						fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
					}
					fos.flush();// 刷新缓冲区
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	


	public class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A toast is shown if mobile info is absent and Wi-Fi is absent or disconnected, or if
			// Wi-Fi info is absent, or if neither network is connected; in every other case
			// nothing happens.
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (mobNetInfo == null && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {// 一种网络都不可用
				ViewInject.toast("网络不可用，请检查网络设置");
				return;
			}

			if (wifiNetInfo == null
					|| ((mobNetInfo == null || !mobNetInfo.isConnected()) && !wifiNetInfo.isConnected())) {// 所有网络都不可用
				ViewInject.toast("网络不可用，请检查网络设置");
				return;
			}
		}
	}
	
	private void requestMyInfo(String sessionkey, String userId) {
		// A new client is built for each call and its cache cleared, so the profile is read fresh
		// rather than from an earlier response.
		HttpConfig config = new HttpConfig();
		KJHttp myhttp = new KJHttp(config);
		myhttp.cleanCache();
		HttpParams params = new HttpParams();
		params.put("token", sessionkey);
		params.put("userid", userId);
		myhttp.get("https://api.care-portal.example/app/user/info", params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				MyInfoRetData entity = new MyInfoRetData();
				Gson gson = new Gson();

				
				// If the body is empty, fromJson returns null and the following call throws; a body
				// that is not JSON makes fromJson throw. The catch below swallows either.
				try {
					entity = gson.fromJson(t, MyInfoRetData.class);
					// The reset values are the same "0" defaults that onCreate falls back to, so a
					// later start sends "0" for both token and user id.
					if (entity.isSuccess()==101) {
						
						//跳到到登录页
						share.edit()
						.putString("sessionkey", "0")
						.putString("userId", "0")
						.putString("username", "0")
						.putString("sessionTime", "0")
						.commit();
						
						Intent intent = new Intent(BaseActivity.this,LoginActivity.class);
						startActivity(intent);
						// Finishing removes the current screen so that Back from the login screen
						// does not return to it.
						finish();
					
					} else if (entity.getData() != null) {
						// 昵称和头像供设置、二维码等界面显示
						share.edit().putString("nickname", entity.getData().getNAME())
								.putString("photo", entity.getData().getPhoto()).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Network failures are ignored: the stored session and the current screen stay as they
			// are.
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			
			}
		});
		
	

	}
	
	
}
