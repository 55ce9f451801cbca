/*
 * Collects the settings for joining a Gensee live session, remembers them between visits and
 * starts the session. onCreate opens this activity's preferences, then initWidget finds the views,
 * fills both spinners with label strings, restores each field from the saved values and installs
 * the join listener. On a click the listener saves every current input under its PARAMS_ key,
 * builds an InitParam and a GSFastConfig from the inputs, and passes both to GenseeLive.startLive.
 */
package com.talbetec.angelwx.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.fastsdk.GenseeLive;
import com.gensee.fastsdk.core.GSFastConfig;
import com.talbetec.angelwx.R;

import java.util.ArrayList;
import java.util.List;

public class LiveCourseActivity extends Activity {

	private TextView tvVersion;
	private Button mBtnJoin;
	private Spinner mSpinnerMode;
	private Spinner mSpinnerServiceType;
	private EditText mEtDomain;
	private EditText mEtNumber;
	private EditText mEtAccount;
	private EditText mEtPwd;
	private EditText mEtJoinPwd;
	private EditText mEtNickname;

	public static final String PARAMS_TYPE = "PARAMS_TYPE";
	public static final String PARAMS_ACCOUNT = "PARAMS_ACCOUNT";
	public static final String PARAMS_PWD = "PARAMS_PWD";
	public static final String PARAMS_DOMAIN = "PARAMS_DOMAIN";
	public static final String PARAMS_NUMBER = "PARAMS_NUMBER";
	public static final String PARAMS_JOINPWD = "PARAMS_JOINPWD";
	public static final String PARAMS_NICKNAME = "PARAMS_NICKNAME";
	public static final String PARAMS_LIVE_MODE = "PARAMS_LIVE_MODE";
	public static final String PARAMS_SERVICE_TYPE = "PARAMS_SERVICE_TYPE";

	/**
	 * Label that was selected in the mode spinner at the last join click; it is compared with the
	 * publish_mode string to decide whether to publish.
	 */
	private String liveMode;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_course);
		// getPreferences returns a preferences file named after this activity, so the PARAMS_
		// values saved here are read back from that same file on the next visit.
		preferences = this.getPreferences(MODE_PRIVATE);
		initWidget();
	}

	private void initWidget() {
		mSpinnerMode = (Spinner) findViewById(R.id.live_mode);
		mSpinnerServiceType = (Spinner) findViewById(R.id.live_service_type);
		mEtDomain = (EditText) findViewById(R.id.live_domain);
		mEtNumber = (EditText) findViewById(R.id.live_number);
		mEtAccount = (EditText) findViewById(R.id.live_account);
		mEtPwd = (EditText) findViewById(R.id.live_pwd);
		mEtJoinPwd = (EditText) findViewById(R.id.live_join_pwd);
		mEtNickname = (EditText) findViewById(R.id.live_nickname);
		mBtnJoin = (Button) findViewById(R.id.live_join);
		// Spinner items are the localized label strings themselves, so the saved mode and service
		// type are stored as labels, not as positions.
		List<String> dataList = new ArrayList<String>();
		dataList.add(getString(R.string.watch_mode));
		dataList.add(getString(R.string.publish_mode));
		mSpinnerMode.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dataList));

		List<String> serviceTypes = new ArrayList<String>();
		serviceTypes.add(getString(R.string.webcast_type));
		serviceTypes.add(getString(R.string.training_type));
		mSpinnerServiceType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, serviceTypes));

		// 显示上次保存的值
		mSpinnerMode.setSelection(dataList.indexOf(preferences.getString(PARAMS_LIVE_MODE, dataList.get(0))));
		// For both spinners a missing preference falls back to the first label, and indexOf gives
		// -1 if a stored label no longer equals any item, for example after the app language
		// changes.
		mSpinnerServiceType.setSelection(serviceTypes.indexOf(preferences.getString(PARAMS_SERVICE_TYPE, serviceTypes.get(0))));
		// Text fields start empty when nothing has been saved yet.
		mEtDomain.setText(preferences.getString(PARAMS_DOMAIN, ""));
		mEtNumber.setText(preferences.getString(PARAMS_NUMBER, ""));
		mEtAccount.setText(preferences.getString(PARAMS_ACCOUNT, ""));
		mEtPwd.setText(preferences.getString(PARAMS_PWD, ""));
		mEtJoinPwd.setText(preferences.getString(PARAMS_JOINPWD, ""));
		mEtNickname.setText(preferences.getString(PARAMS_NICKNAME, ""));

		// Only registers the click listener; it must run after findViewById because it uses
		// mBtnJoin.
		joinBtnOnClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void joinBtnOnClick() {
		mBtnJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				liveMode = (String) mSpinnerMode.getSelectedItem();
				String serviceType = (String) mSpinnerServiceType.getSelectedItem();
				String domain = mEtDomain.getText().toString();
				String number = mEtNumber.getText().toString();
				String account = mEtAccount.getText().toString();
				String pwd = mEtPwd.getText().toString();
				String joinPwd = mEtJoinPwd.getText().toString();
				String nickname = mEtNickname.getText().toString();
				// All inputs are written with commit before the launch, so they come back on the
				// next visit even if starting the session fails; commit writes synchronously on
				// the UI thread.
				preferences.edit().putString(PARAMS_LIVE_MODE, liveMode).putString(PARAMS_SERVICE_TYPE, serviceType)
						.putString(PARAMS_DOMAIN, domain).putString(PARAMS_NUMBER, number)
						.putString(PARAMS_ACCOUNT, account).putString(PARAMS_PWD, pwd)
						.putString(PARAMS_JOINPWD, joinPwd).putString(PARAMS_NICKNAME, nickname).commit();

				InitParam param = new InitParam();
				param.setDomain(domain); // 网校域名
				param.setNumber(number); // 直播编号
				param.setLoginAccount(account); // 登录账号
				param.setLoginPwd(pwd); // 登录密码
				param.setNickName(nickname); // 昵称
				param.setJoinPwd(joinPwd); // 加入口令
				// Only the training label selects TRAINING; any other selection, including a null
				// one, falls back to WEBCAST.
				param.setServiceType(getString(R.string.training_type).equals(serviceType) ? ServiceType.TRAINING
						: ServiceType.WEBCAST);
				GSFastConfig config = new GSFastConfig();
				// 直播模式以主讲身份开始，观看模式只观看
				config.setPublish(getString(R.string.publish_mode).equals(liveMode));
				// This activity is not finished here, so it stays beneath the live screen in the
				// back stack.
				GenseeLive.startLive(LiveCourseActivity.this, config, param);
			}
		});
	}

}
