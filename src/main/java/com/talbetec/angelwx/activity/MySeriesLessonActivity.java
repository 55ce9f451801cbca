/*
 * Lists the user's series lessons with a single request. initWidget reads the userid and session
 * token from "userInfo", binds an adapter over an empty list, and asks for page 1 with 10000 rows.
 * The callback parses the JSON into MySeriesLessonTotalData. Code 101 opens LoginActivity. Code 0
 * with data either shows the returned lessons or hides the list when the token is missing or no
 * lessons come back. pageIndex and isRefresh never change from their initial values in this class,
 * so each reply builds a new adapter.
 */
package com.talbetec.angelwx.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.MySeriesCourseListAdapter;
import com.talbetec.angelwx.bean.MySeriesLessonData;
import com.talbetec.angelwx.bean.MySeriesLessonTotalData;
import com.talbetec.angelwx.util.ProgressDialogUtils;
import com.talbetec.angelwx.view.CollectListView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

/**
 * 我的系列课列表
 */
public class MySeriesLessonActivity extends BaseActivity {
	@BindView(click = true, id = R.id.fanhui)
	ImageView fanhui;
	int pageIndex = 1; // 请求页面数据的页码 从1开始 后续+1
	boolean isRefresh = true; // 若为true 下拉否则上拉
	boolean isScrolling = false;
	@BindView(id = R.id.mylessonListView)
	CollectListView mylessonListView;
	MySeriesCourseListAdapter myLessonListAdapter;
	private String session_key;
	private String userId;
	private SharedPreferences share;
	List<MySeriesLessonData> list;
	int totalPages;//总页数

	@Override
	public void setRootView() {
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 强制为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.myseries_course_info);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// "0" is the default for a missing token, and the callback later treats "0" as not signed
		// in.
		session_key = share.getString("sessionkey", "0");
		userId = share.getString("userId", "0");
		list = new ArrayList<MySeriesLessonData>();
		// Binding an adapter over an empty list gives the view an adapter before the reply
		// arrives.
		myLessonListAdapter = new MySeriesCourseListAdapter(this, list);
		fanhui.setOnClickListener(this);
		mylessonListView.setAdapter(myLessonListAdapter);
		requestMySeriesLessonInfo(session_key, userId, pageIndex);
	}

	/**
	 * onClick 事件放在这里
	 * 
	 * @param v
	 */
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.fanhui:
			this.finish();
			break;
		}
	}

	/**
	 * 获取我的系列课列表信息
	 */
	private void requestMySeriesLessonInfo(String session_key, String userId,
			int page) {
		// A dialog is created and shown for each request, and both callbacks cancel it.
		final ProgressDialog progressDialog = ProgressDialogUtils
				.getProgressDialog(MySeriesLessonActivity.this, getResources()
						.getString(R.string.loading_data));
		progressDialog.show();
		HttpConfig config = new HttpConfig(); // 对网络配置进行设置
		KJHttp kjh = new KJHttp(config);
		kjh.cleanCache();

		HttpParams params = new HttpParams();
		params.put("userid", userId);
		params.put("page", page);
		// Asking for 10000 rows on page 1 fetches the whole list in one reply.
		params.put("rows", 10000);
		params.put("token", session_key);
		String url = "https://app-server.example/app"
				+ "/account/mySeriesLessonList";
		kjh.get(url, params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				progressDialog.cancel();
				@SuppressWarnings("unused")
				MySeriesLessonTotalData mseries = new MySeriesLessonTotalData();
				Gson gson = new Gson();
				mseries = gson.fromJson(t, MySeriesLessonTotalData.class);
				if (MySeriesLessonActivity.this != null
						&& !MySeriesLessonActivity.this.isFinishing()) {
					progressDialog.cancel();
				}
				// Code 101 starts the login screen without finishing this one, so it stays
				// underneath.
				if (mseries.getSuccess() == 101) {//登陆超时
					Intent intent = new Intent(MySeriesLessonActivity.this,
							LoginActivity.class);
					MySeriesLessonActivity.this.startActivity(intent);

				} else if (mseries.getSuccess() == 0 && mseries.getData() != null) {//登陆成功
					// session_key was captured in initWidget, so a token saved after this screen
					// opened is not seen here.
					if (!session_key.equals("0")) {
						if (mseries.getData().getList() != null) {//有数据
							if(mseries.getData().getList().size()>0){
								totalPages=Integer.parseInt(mseries.getData().getTotalRow())/15+1;//总页数													
								mylessonListView.setVisibility(View.VISIBLE);
								if (isRefresh) {
									 // The reply's list gets a fresh adapter, which replaces the
									 // empty one bound in initWidget.
									 myLessonListAdapter = new MySeriesCourseListAdapter(MySeriesLessonActivity.this, mseries.getData().getList());
									 mylessonListView.setAdapter(myLessonListAdapter);										
									 myLessonListAdapter.notifyDataSetChanged();									
								} 
								else {
									myLessonListAdapter.setmList(mseries
											.getData().getList());											
									myLessonListAdapter
											.notifyDataSetChanged();
								}
							}
							else{//没数据
								// An empty list hides the view, and nothing else is shown in its
								// place.
								mylessonListView.setVisibility(View.GONE);
							}
						}
						else{//没数据
							// A reply without a list object is treated the same as an empty one.
							mylessonListView.setVisibility(View.GONE);	
						}
					}
					else{//未登陆
						// With no stored token the list is hidden even though the server answered
						// with code 0.
						mylessonListView.setVisibility(View.GONE);	
					}
				} 
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// On a network failure only the dialog closes, and the list keeps whatever it last
				// showed.
				progressDialog.cancel();
			}

		});

	}	
}
