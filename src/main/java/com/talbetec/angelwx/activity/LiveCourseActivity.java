package com.talbetec.angelwx.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talbetec.angelwx.R;

import java.util.ArrayList;
import java.util.List;

public class LiveCourseActivity extends Activity {

	private TextView tvVersion;
	private Button mBtnJoin;

	public static final String PARAMS_TYPE = "PARAMS_TYPE";
	public static final String PARAMS_ACCOUNT = "PARAMS_ACCOUNT";
	public static final String PARAMS_PWD = "PARAMS_PWD";
	public static final String PARAMS_DOMAIN = "PARAMS_DOMAIN";
	public static final String PARAMS_NUMBER = "PARAMS_NUMBER";
	public static final String PARAMS_JOINPWD = "PARAMS_JOINPWD";
	public static final String PARAMS_NICKNAME = "PARAMS_NICKNAME";
	public static final String PARAMS_LIVE_MODE = "PARAMS_LIVE_MODE";
	public static final String PARAMS_SERVICE_TYPE = "PARAMS_SERVICE_TYPE";

	private String liveMode;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = this.getPreferences(MODE_PRIVATE);
		initWidget();
	}

	private void initWidget() {
		List<String> dataList = new ArrayList<String>();
		dataList.add(getString(R.string.watch_mode));
		dataList.add(getString(R.string.publish_mode));
		new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dataList);

		List<String> serviceTypes = new ArrayList<String>();
		serviceTypes.add(getString(R.string.webcast_type));
		serviceTypes.add(getString(R.string.training_type));

		joinBtnOnClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	protected void joinBtnOnClick() {
	}

}
