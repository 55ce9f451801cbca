/*
 * Shows the signed-in user's message list and lets the right-side action on a row delete that
 * message on the server. setRootView registers a receiver for the "com.elect.noticechange" action,
 * and initWidget then loads the list. After a successful delete, deleteNoticeInfo broadcasts that
 * action with what=1, and the receiver reloads the list with the HTTP cache cleared. Each load
 * builds a new NoticeAdapter and rebinds the list view, so noticeData holds the data behind the
 * rows on screen, and the delete handler reads row ids from it.
 */
package com.talbetec.angelwx.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.NoticeAdapter;
import com.talbetec.angelwx.bean.NoticeRetData;
import com.talbetec.angelwx.util.ProgressDialogUtils;
import com.talbetec.angelwx.view.CollectListView;
import com.google.gson.Gson;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

/**
 * 消息通知
 * 
 */
public class NoticeInfoActivity extends BaseActivity {

	@BindView(id = R.id.helpdetailListView)
	CollectListView noticListView;
	@BindView(id = R.id.title_text)
	TextView title_text;
	@BindView(id = R.id.back, click = true)
	ImageView back;
	/**
	 * Replaced on every successful load; the delete listener indexes into its list, so it must
	 * come from the same response as the bound adapter.
	 */
	NoticeRetData noticeData;//消息列表
	public NoticeAdapter nAdapter;

	// 接收消息变更广播
	private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getExtras().getInt("what") == 1) {
				requestFreshNoticeInfoData();
			}
		}
	};

	@Override
	public void setRootView() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_detail);

		// Same action string that deleteNoticeInfo broadcasts, so a delete loops back here and
		// refreshes the list.
		IntentFilter noticeFilter = new IntentFilter();
		noticeFilter.addAction("com.elect.noticechange");
		registerReceiver(noticeReceiver, noticeFilter);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		back.setOnClickListener(this);
		title_text.setText("消息");

		// First load keeps the KJHttp cache, unlike requestFreshNoticeInfoData, which clears it
		// before posting.
		requestNoticeInfoData();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in setRootView; without it the receiver would outlive this
		// activity.
		unregisterReceiver(noticeReceiver);
		super.onDestroy();
	}

	/**
	 * 刷新消息
	 */
	public void requestFreshNoticeInfoData() {
		// Sends the same request as requestNoticeInfoData, but clears the cache first so a reload
		// after a delete gets the server's current list instead of a stored response.
		Resources myResources = getResources();
		final ProgressDialog progressDialog = ProgressDialogUtils
				.getProgressDialog(this,
						myResources.getString(R.string.load_data));
		progressDialog.show();
		SharedPreferences registerSharedPreferences = getSharedPreferences(
				"userInfo", MODE_PRIVATE);
		// Falls back to the string "0" when no userId was saved under "userInfo".
		String userId = registerSharedPreferences.getString("userId", "0");

		HttpConfig config = new HttpConfig();// http请求
		KJHttp kjh = new KJHttp(config);
		kjh.cleanCache();
		HttpParams params = new HttpParams();
		params.put("userId", userId);
		// A page size of 10000 fetches the whole list in one page; no further pages are ever
		// requested.
		params.put("pageSize", 10000);
		kjh.post(
				"https://www.app-service.example/app/NMDLApp/message.do?method=getMessageList",
				params, new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// The dialog is dismissed on both success and failure, so it closes
						// whichever way the request ends.
						progressDialog.dismiss();
						Gson gson = new Gson();
						noticeData = new NoticeRetData();
						noticeData = gson.fromJson(t, NoticeRetData.class);
						// With a null list the previous adapter stays bound and the screen keeps
						// showing the old rows.
						if (noticeData.getList() != null) {
							nAdapter = new NoticeAdapter(NoticeInfoActivity.this,
									noticeData.getList(), noticListView
											.getRightViewWidth());// 消息列表adapter
							noticListView.setAdapter(nAdapter);
							nAdapter.setOnRightItemClickListener(new NoticeAdapter.onRightItemClickListener() {
								@Override
								public void onRightItemClick(View v, int position) {
									// position indexes noticeData's list, which lines up with the
									// adapter because both were built from this same response.
									deleteNoticeInfo(noticeData.getList()
											.get(position).getId());

								}
							});
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						progressDialog.dismiss();
						super.onFailure(errorNo, strMsg);
					}
				});
	}
	
	/**
	 * 请求消息
	 */
	public void requestNoticeInfoData() {
		Resources myResources = getResources();
		final ProgressDialog progressDialog = ProgressDialogUtils
				.getProgressDialog(this,
						myResources.getString(R.string.load_data));
		progressDialog.show();
		SharedPreferences registerSharedPreferences = getSharedPreferences(
				"userInfo", MODE_PRIVATE);
		String sessionkey = registerSharedPreferences.getString("sessionkey",
				"0");
		String userId = registerSharedPreferences.getString("userId", "0");

		HttpConfig config = new HttpConfig();// http请求
		KJHttp kjh = new KJHttp(config);
		HttpParams params = new HttpParams();
		params.put("userId", userId);
		params.put("pageSize", 10000);
		kjh.post(
				"https://www.app-service.example/app/NMDLApp/message.do?method=getMessageList",
				params, new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						progressDialog.dismiss();
						Gson gson = new Gson();
						noticeData = new NoticeRetData();
						noticeData = gson.fromJson(t, NoticeRetData.class);
						// A null list leaves the view empty, since no adapter has been set before
						// this first load.
						if (noticeData.getList() != null) {
							nAdapter = new NoticeAdapter(NoticeInfoActivity.this,
									noticeData.getList(), noticListView
											.getRightViewWidth());// 消息列表adapter
							noticListView.setAdapter(nAdapter);
							nAdapter.setOnRightItemClickListener(new NoticeAdapter.onRightItemClickListener() {
								@Override
								public void onRightItemClick(View v, int position) {
									// The id is read when the row is clicked, from the noticeData
									// current at that moment.
									deleteNoticeInfo(noticeData.getList()
											.get(position).getId());

								}
							});
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						progressDialog.dismiss();
						super.onFailure(errorNo, strMsg);
					}
				});
	}


	/**
	 * 删除消息
	 * 
	 * @param noticeId
	 */
	private void deleteNoticeInfo(String noticeId) {
		// Posts only the message id. On success the list is not edited locally; the broadcast with
		// what=1 makes noticeReceiver reload it. On failure nothing is refreshed and only the base
		// callback runs.
		HttpParams params = new HttpParams();
		params.put("id", noticeId);
		HttpConfig config = new HttpConfig();// http请求
		KJHttp kjh = new KJHttp(config);
		kjh.post("https://www.app-service.example/app/account/delMessage", params,
				new HttpCallBack() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						sendBroadcast(new Intent(
								"com.elect.noticechange").putExtra(
								"what", 1));
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
					}

				});
	}
}
