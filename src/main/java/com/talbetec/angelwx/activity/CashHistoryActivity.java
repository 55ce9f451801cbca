/*
 * Shows the user's lecture commission records in a pull-up-to-load list, fetched fifteen rows at a
 * time by a POST carrying the stored session token, user id, page and row count. initWidget wires
 * the list, registers scroll and refresh listeners, builds the adapter and requests page 1. Each
 * later pull-up either asks for the next page or, once pageIndex reaches totalPages, posts a
 * message to the handler, which shows a toast and ends the pull. The response callback sets
 * totalPages from the server's row total, then either builds a new adapter or feeds the existing
 * one, and ends the pull indicator.
 */
package com.talbetec.angelwx.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.CashHistoryListAdapter;
import com.talbetec.angelwx.bean.TrainCourseData;
import com.talbetec.angelwx.bean.TrainPlanCourseRetData;
import com.talbetec.angelwx.util.ProgressDialogUtils;
import com.talbetec.angelwx.util.TimeUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
* 讲课佣金记录
* 
 */
public class CashHistoryActivity extends BaseActivity{
		
	@BindView(id=R.id.crashhistoryListView )				//滚动列表
	PullToRefreshListView crashhistoryreshListView;
	@BindView(id=R.id.fanhui,click=true)
	ImageView fanhui;
	
	ListView crahhistoryListView;
	private SharedPreferences share;
	private String session_key;
	private String userId;
	private List<TrainCourseData> list;
	CashHistoryListAdapter mAdapter;
	/**
	 * The last page requested. It starts at 1 and only grows on pull-up, so each step depends on
	 * totalPages from an earlier reply.
	 */
	int pageIndex = 1;
	/**
	 * Stays 0 until a reply with rows arrives, so a pull-up before then finds 1 > 0 and takes the
	 * no-more-data branch.
	 */
	int totalPages ;
	/**
	 * Chooses in the reply whether a new adapter is built (true) or the existing one gets the
	 * page's list (false). It is passed by value into each request, so a later change does not
	 * affect a request already sent.
	 */
	boolean isRefresh = true;
	boolean isScrolling = false;
	
	@Override
	public void setRootView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);	             // 去掉头部标题
		setRequestedOrientation (ActivityInfo. SCREEN_ORIENTATION_PORTRAIT );// 导致屏幕一直为竖屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);			         // 去掉头部标题
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.cashhistory_layout);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		share = getSharedPreferences("userInfo", MODE_PRIVATE);
		// A missing entry reads as "0".
		session_key = share.getString("sessionkey", "0");
		userId = share.getString("userId", "0");
		fanhui.setOnClickListener(this);
		list = new ArrayList<TrainCourseData>();
		//上拉加载
		crashhistoryreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		crahhistoryListView=crashhistoryreshListView.getRefreshableView();
		crashhistoryreshListView.setOnScrollListener(new OnScrollListener() {
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// Idle clears the flag, passes false to the adapter and redraws the rows
						// with it.
						if(scrollState == SCROLL_STATE_IDLE){
							isScrolling = false;
							// mAdapter is created further down in initWidget, before any scroll
							// event can be delivered, so it is set when this runs.
							mAdapter.setScroll(isScrolling);
							mAdapter.notifyDataSetChanged();
							//空闲
						}else{
							mAdapter.setScroll(isScrolling);
							mAdapter.notifyDataSetChanged();
							isScrolling = true;
						}
					}
				});
		crashhistoryreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// 下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The mode set above only enables pulling from the end, and this callback only
				// sets the flag; it starts no request.
				isRefresh = true;
			}

			/**
			 * 上拉加载
			 */
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				// Example: with totalRow 31, totalPages is 3. Two pull-ups load pages 2 and 3, and
				// the third pull-up reaches this branch because pageIndex equals 3.
				if(pageIndex > totalPages || pageIndex == totalPages){
					//没有更多数据
					Message msgMessage = new Message();
					// The handler acts only on what 0. Its onRefreshComplete call is what ends the
					// pull here, since no request is made.
					msgMessage.what = 0;
					handler.sendMessage(msgMessage);
				}else {
					pageIndex = pageIndex + 1;
					requestTeachCashHistory(pageIndex,isRefresh);
				}
			}
		});
		mAdapter = new CashHistoryListAdapter(this, list);
		crahhistoryListView.setAdapter(mAdapter);
		// The first load asks for page 1 with isRefresh still true, so its reply installs a new
		// adapter over the returned list.
		requestTeachCashHistory(pageIndex,isRefresh);
		initPullToRefreshData();
	}

	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				ViewInject.toast("\u5df2\u65e0\u66f4\u65b0\u7684\u6570\u636e");
				crashhistoryreshListView.onRefreshComplete();
			}
		};
	};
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
	 * 设置下来刷新和上拉加载时的数据内容
	 */
	private void initPullToRefreshData() {
		// 显示最后一次更新时间
		String label = TimeUtil.formatDateTime(System.currentTimeMillis());
		// 设置下拉刷新文字
		ILoadingLayout startLabels = crashhistoryreshListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setRefreshingLabel("正在刷新");
		startLabels.setPullLabel("下拉刷新");
		startLabels.setReleaseLabel("释放开始刷新");
		startLabels.setLastUpdatedLabel("最后更新时间:" + label);

		ILoadingLayout endLabels = crashhistoryreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setRefreshingLabel("正在加载");
		endLabels.setPullLabel("上拉加载更多");
		endLabels.setReleaseLabel("释放开始加载");
	}
	
	/**
	 * 请求讲课佣金历史记录
	 */

	private void requestTeachCashHistory(int index,final boolean isRefresh){
	
		// One dialog is shown per request and dismissed in both callbacks below.
		final ProgressDialog progressDialog = ProgressDialogUtils.getProgressDialog(this,getResources().getString(R.string.loading_data));
		progressDialog.show();
		SharedPreferences share = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Read again here rather than taken from the fields. The key is final because the callback
		// compares it with "0".
		final String session_key = share.getString("sessionkey", "0");
		String userId = share.getString("userId","0");
		HttpConfig config = new HttpConfig();
		KJHttp http = new KJHttp(config);
		http.cleanCache();
		// Must stay equal to the 15 used to compute totalPages below, or the page count no longer
		// matches the server's pages.
		int rows =15;
		HttpParams params = new HttpParams();
		params.put("token", session_key);
		params.put("userid", userId);
		params.put("page", index);
		params.put("rows", rows);
	
		http.post("https://www.nursing-course.example/app/account/txLog", params, new HttpCallBack() {

			public void onSuccess(String t) {
				super.onSuccess(t);
				progressDialog.dismiss();
				TrainPlanCourseRetData dataTrainPlanCourseRetData =new TrainPlanCourseRetData();
				Gson gson = new Gson();
				 dataTrainPlanCourseRetData = gson.fromJson(t,TrainPlanCourseRetData.class);
				// "0" is the default read when no key is stored. In that case the list is hidden
				// whatever the reply holds.
				if (!session_key.equals("0")) {
					// An empty or missing list hides the list view, for a later page as well as
					// for the first.
					if (null == dataTrainPlanCourseRetData.getList()||dataTrainPlanCourseRetData.getList().size()<=0) {
						//list为空
						crahhistoryListView.setVisibility(View.GONE);
					} else {
						// Example: totalRow 31 gives (31+14)/15 = 3 pages, totalRow 30 gives 2. A
						// non-numeric totalRow throws NumberFormatException.
						totalPages =(Integer.parseInt(dataTrainPlanCourseRetData.getTotalRow())+14)/15;
						crahhistoryListView.setVisibility(View.VISIBLE);
						// This is the parameter, not the field. On refresh, a new adapter wraps
						// the returned list and replaces the one made in initWidget. Otherwise the
						// existing adapter receives the page through setmList.
						if(isRefresh){
							mAdapter = new CashHistoryListAdapter(CashHistoryActivity.this, dataTrainPlanCourseRetData.getList());
							crahhistoryListView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}else {
							mAdapter.setmList(dataTrainPlanCourseRetData.getList());
							mAdapter.notifyDataSetChanged();
						}
					}
				} else {
					crahhistoryListView.setVisibility(View.GONE);
				}
				// Ends the pull indicator after every branch above; without it the list stays in
				// its loading state.
				crashhistoryreshListView.onRefreshComplete();
			}

			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				progressDialog.dismiss();
				crashhistoryreshListView.onRefreshComplete();
			}
		});
	}
}
