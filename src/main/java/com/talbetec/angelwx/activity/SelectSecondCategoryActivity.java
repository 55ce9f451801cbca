/*
 * Shows the subcategories of the category whose "id" arrives in the starting intent, and reports
 * the one the user picks. initWidget posts that id to the lesson server, and onSuccess turns the
 * JSON array reply into list rows through SecondCategoryAdapter. The adapter is handed mHandler; a
 * message with what 1 carrying the chosen item is broadcast with its name and id, and the screen
 * then closes.
 */
package com.talbetec.angelwx.activity;

import android.app.Activity;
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
import com.talbetec.angelwx.adapter.SecondCategoryAdapter;
import com.talbetec.angelwx.bean.ThreeLevelClassificationData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

public class SelectSecondCategoryActivity extends BaseActivity{
	 
	@BindView(id = R.id.secondcategory_list ,click=false)
	ListView secondcategory_list;
	List<ThreeLevelClassificationData> msgData;
	/**
	 * Replaced by a new adapter on each successful non-empty reply, so the list shows only the
	 * latest response.
	 */
	SecondCategoryAdapter secondCategoryAdapter;
	@BindView(id = R.id.fanhui ,click = true)
	ImageView fanhui;

	/**
	 * Window features and flags are set here, before setContentView, because requestWindowFeature
	 * has no effect once content exists.
	 */
	@Override
	public void setRootView() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.second_category);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		fanhui.setOnClickListener(this);
		// Requires the intent extras to hold an "id" string. An empty id sends no request, so the
		// list stays empty until the user leaves.
		if(!getIntent().getExtras().getString("id").equals("")){
			requestSecondCategoryCourse(getIntent().getExtras().getString("id"));
		}

	}
	 
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if(v.getId() == R.id.fanhui){
			finish();
		}
	      
	}
	
	/**
	 * Only messages with what 1 are acted on, and their obj must be a ThreeLevelClassificationData
	 * or the cast throws; all other codes are ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				ThreeLevelClassificationData data = (ThreeLevelClassificationData) msg.obj;
				// Receivers of this action get what 2, the item's knowledge name and its id;
				// finish follows, so the selection is reported exactly once.
				sendBroadcast(new Intent("com.electric.fcategory.change").putExtra("what", 2).putExtra("category_content", data.getKnowledgeName()).putExtra("id", data.getId()));
				finish();
	        }
        }		
	};
	
	 public void requestSecondCategoryCourse(String knowledgeId ) {
			HttpConfig config = new HttpConfig();
			KJHttp kjh = new KJHttp(config);
			kjh.cleanCache();
			HttpParams params = new HttpParams();
			SharedPreferences sp =getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
			// Falls back to the token "0" when no session key was saved under userInfo.
			String sessionkey = sp.getString("sessionkey", "0");
			params.put("token", sessionkey);
			params.put("knowledgeId", knowledgeId);
			kjh.post("https://www.lessons.example/app/lesson/doFindLessonCategory",params , new HttpCallBack() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = new Gson();
					// The response body must be a top-level JSON array; each element is mapped to
					// one ThreeLevelClassificationData. Any other reply leaves the list blank.
					JsonArray array;
					try {
						array = new JsonParser().parse(t).getAsJsonArray();
					} catch (JsonParseException | IllegalStateException e) {
						return;
					}
					List<ThreeLevelClassificationData> courseData = new ArrayList<>();
					// An empty array keeps whatever adapter was already set; three elements give
					// three rows in reply order.
					if (array.size() > 0) {
						for (JsonElement element : array) {
							courseData.add(gson.fromJson(element, ThreeLevelClassificationData.class));
						}
						secondCategoryAdapter = new SecondCategoryAdapter(SelectSecondCategoryActivity.this, courseData);
						secondcategory_list.setAdapter(secondCategoryAdapter);
						// The handler is attached after the adapter is built, since it is the only
						// path from a row back to mHandler.
						secondCategoryAdapter.setmHandler(mHandler);

					}
				}
				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
				}
			});
		}
}
