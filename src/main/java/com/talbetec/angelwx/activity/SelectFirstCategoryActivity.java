/*
 * Lists the top-level course categories and, when one is chosen, broadcasts it and closes.
 * initWidget posts the stored session key to the category endpoint. A non-empty JSON array reply
 * becomes a list of AllCourseCategoryData, shown through a FirstCategoryAdapter that is handed
 * mHandler. A message with what 1 on mHandler carries the chosen category, which is sent in the
 * "com.electric.fcategory.change" broadcast with its name and id before the activity finishes.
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
import android.widget.ImageView;
import android.widget.ListView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.FirstCategoryAdapter;
import com.talbetec.angelwx.bean.AllCourseCategoryData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

/**
 * 线上课程1级目录界面
 */
public class SelectFirstCategoryActivity extends BaseActivity {
	
	@BindView(id = R.id.firstcategory_list)
	ListView firstcategory_list;
	@BindView(id = R.id.fanhui,click = true)
	ImageView fanhui;
	FirstCategoryAdapter firstCategoryAdapter;

	@Override
	public void setRootView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.first_category);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		fanhui.setOnClickListener(this);
		requestFristCategoryCourse();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.fanhui:
			finish();
			break;


		}

	}
	
	/**
	 * Posts only the token, which is "0" when no session key is stored. On success the adapter is
	 * replaced with one built from the reply. An empty array leaves the list as it was, and a
	 * failure does nothing beyond the base callback.
	 */
	public void requestFristCategoryCourse() {
		HttpConfig config = new HttpConfig();
		KJHttp kjh = new KJHttp(config);
		kjh.cleanCache();
		HttpParams params = new HttpParams();
		SharedPreferences share = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		String sessionKey = share.getString("sessionkey", "0");
		params.put("token", sessionKey);
		kjh.post("https://www.coursehub.example/app/lesson/doFindLessonCategory",
				params, new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Gson gson = new Gson();
						// Expects the body to be a JSON array. An object (an error reply) or
						// invalid JSON leaves the list blank.
						JsonArray array;
						try {
							array = new JsonParser().parse(t).getAsJsonArray();
						} catch (JsonParseException | IllegalStateException e) {
							return;
						}
						
						ArrayList<AllCourseCategoryData> list = new  ArrayList<>();
						if (array.size() > 0) {
							for (JsonElement element : array){
								// Each array element is mapped on its own to
								// AllCourseCategoryData, keeping the reply's order.
								list.add(gson.fromJson(element, AllCourseCategoryData.class));
							}
							firstCategoryAdapter = new FirstCategoryAdapter(SelectFirstCategoryActivity.this, list);
							firstcategory_list.setAdapter(firstCategoryAdapter);
							// Hands mHandler to the adapter. A message with what 1 arriving there
							// triggers the broadcast below.
							firstCategoryAdapter.setmHandler(mHandler);
						}

						

					};
					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
					}
				});

	}
	
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// msg.obj is cast to AllCourseCategoryData. The broadcast carries what 1,
			// category_content set to its knowledge name, and id, and then the screen closes.
			if(msg.what == 1){
				AllCourseCategoryData allCourseCategoryData = (AllCourseCategoryData) msg.obj;
				sendBroadcast(new Intent("com.electric.fcategory.change").putExtra(
						"what", 1).putExtra("category_content", allCourseCategoryData.getKnowledgeName()).putExtra("id", allCourseCategoryData.getId()));
				finish();
			}
		};
	};
}
