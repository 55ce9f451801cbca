/*
 * Lets the user request a cash withdrawal by entering an amount, an account code and a name.
 * Tapping the tx button checks that all three fields are filled and that today is no later than
 * the 20th of the month. requestTeachCash then posts the values with the user id and session key
 * read from preferences. On a successful reply it shows the server's message, broadcasts a change
 * notice and closes; on an unsuccessful one it only shows the message.
 */
package com.talbetec.angelwx.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.util.ProgressDialogUtils;

import java.util.Calendar;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class TeachCashActivity extends BaseActivity {

	@BindView(click = true, id = R.id.fanhui)
	ImageView fanhui;
	/**
	 * Read from userInfo in initWidget; requestTeachCash reads the preferences again rather than
	 * using these fields.
	 */
	private String session_key;
	private String userId;
	private SharedPreferences share;
	@BindView(click = true, id = R.id.tx)
	Button tx;
	@BindView(id = R.id.money_editText)
	EditText money_editText;
	@BindView(id = R.id.zh_editText)
	EditText zh_editText;
	@BindView(id = R.id.xm_editText)
	EditText xm_editText;

	@Override
	public void setRootView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

		setContentView(R.layout.teach_cash);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		
		share = getSharedPreferences("userInfo", MODE_PRIVATE);
		session_key = share.getString("sessionkey", "0");
		userId = share.getString("userId", "0");
		
		fanhui.setOnClickListener(this);
		tx.setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.fanhui:
			finish();
			break;
		case R.id.tx:
			// Calendar.DATE is the day of the month. On the 21st it is 21, which is rejected with
			// a toast, while days 1 to 20 proceed.
			int date = Calendar.getInstance().get(Calendar.DATE);
			System.out.print(date);
			// If any field is empty, nothing happens and no message is shown.
			if (!money_editText.getText().toString().equals("")
					&& !zh_editText.getText().toString().equals("")
					&& !xm_editText.getText().toString().equals("")) {
				if (date>20) {
					ViewInject.toast("请按提现日期进行提现");
				}else {
					requestTeachCash(money_editText.getText().toString(),
							zh_editText.getText().toString(),
							xm_editText.getText().toString());
				}				
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 申请提现
	 * 
	 * @param coin
	 * @param aliCode
	 * @param aliName
	 */
	private void requestTeachCash(String coin, String aliCode, String aliName) {
		// The progress dialog is dismissed in both callbacks before the reply is examined.
		final ProgressDialog progressDialog = ProgressDialogUtils
				.getProgressDialog(this,
						TeachCashActivity.this.getString(R.string.loading_data));
		progressDialog.show();
		HttpConfig config = new HttpConfig();
		final KJHttp kjh = new KJHttp(config);
		kjh.cleanCache();
		HttpParams params = new HttpParams();
		SharedPreferences sharedPreferences = getSharedPreferences("userInfo",
				MODE_PRIVATE);

		String sessionkey = sharedPreferences.getString("sessionkey", "0");
		String userid = sharedPreferences.getString("userId", "0");
		params.put("coin", coin);
		params.put("aliCode", aliCode);
		params.put("aliName", aliName);
		// userid and token fall back to "0" when nothing is stored.
		params.put("userid", userid);
		params.put("token", sessionkey);
		kjh.post("https://www.app-server.example/app/account/tx", params,
				new HttpCallBack() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						progressDialog.dismiss();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(t);// 将JSON格式的字符串转成JSON对象
							// getBoolean throws when success is missing or not a boolean. The
							// catch below then only logs, so no toast is shown.
							boolean success = jsonObject.getBoolean("success"); // 获取JSON对象中的值
							if (success) {
								ViewInject.toast(jsonObject.get("msg")
										.toString());
								// Notifies receivers registered for this action, with what = 2 as
								// the extra, before the activity closes.
								sendBroadcast(new Intent(
										"com.talbetec.lywx.parentphone.change")
										.putExtra("what",
												2));
								finish();
							} else {
								ViewInject.toast(jsonObject.get("msg")
										.toString());
							}

						} catch (Exception e) {
							e.printStackTrace(); // 将异常信息输出
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						progressDialog.dismiss();
					}

				});
	}
}
