/*
 * Shows the lessons of one series, 15 rows per page, loaded further by pulling up. initWidget
 * binds an adapter to the inner ListView of the pull-to-refresh view, sets the loading labels,
 * fetches page 1, and installs the scroll and refresh listeners. A pull-up either raises pageIndex
 * and fetches the next page or, when no page is left, posts message 0 to the handler. The handler
 * shows a toast and ends the refresh animation. pageIndex, totalPages and isRefresh are shared
 * between the listeners and the request callback. totalPages is set by each successful reply and
 * read by the next pull-up, and a failed load-more steps pageIndex back.
 */
package com.talbetec.angelwx.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.SeriesCourseListAdapter;
import com.talbetec.angelwx.bean.FindAllOpenLessonsRetData;
import com.talbetec.angelwx.bean.OpenLessonsData;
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
 * 我的系列课详情界面
 */
public class MySeriesLessonDetailActivity extends BaseActivity {
	@BindView(click = true, id = R.id.backImg)
	ImageView fanhui;
	@BindView(id = R.id.seriescourselistView)
	PullToRefreshListView mylessonListView;
	int pageIndex = 1; // 请求页面数据的页码 从1开始 后续+1
	/**
	 * The listeners set this field before each request, but the callback reads the final parameter
	 * of the same name, fixed when that request started.
	 */
	boolean isRefresh = true; // 若为true 下拉否则上拉
	boolean isScrolling = false;
	/**
	 * totalPages stays 0 until the first successful reply, so a pull-up before then sees pageIndex
	 * 1 > 0 and reports that there is no more data.
	 */
	int totalPages; // 总页数
	/**
	 * Adapters are set on this inner ListView, not on the pull-to-refresh wrapper.
	 */
	ListView listView;// .PullToRefreshListView 中的listView
	private List<OpenLessonsData> list;
	SeriesCourseListAdapter courseAdapter;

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
		setContentView(R.layout.aty_serieslesson_detail);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		listView = mylessonListView.getRefreshableView();
		// 配置数据源
		list = new ArrayList<OpenLessonsData>();
		courseAdapter = new SeriesCourseListAdapter(
				MySeriesLessonDetailActivity.this, list);

		listView.setAdapter(courseAdapter);
		// 列表只支持上拉加载
		mylessonListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		initPullToRefreshData();
		requestSeriesLessonCourse(pageIndex, isRefresh);
		fanhui.setOnClickListener(this);
		mylessonListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 把滚动状态告诉适配器
				if (scrollState == SCROLL_STATE_IDLE) {
					isScrolling = false;
					courseAdapter.setScroll(isScrolling);
					courseAdapter.notifyDataSetChanged();
				} else {
					courseAdapter.setScroll(isScrolling);
					courseAdapter.notifyDataSetChanged();
					isScrolling = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		mylessonListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 实现下拉刷新
						isRefresh = true;
						requestSeriesLessonCourse(pageIndex, isRefresh);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载
						isRefresh = false;
						// pageIndex at or beyond totalPages means the last page is already loaded.
						// With totalPages 3, pageIndex 3 shows the toast, while pageIndex 2
						// becomes 3 and page 3 is requested.
						if (pageIndex > totalPages
								|| pageIndex == totalPages) {
							// Posting to the handler runs the toast and onRefreshComplete on a
							// later main-thread turn, after this listener has returned.
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
						} else {
							pageIndex++;
							requestSeriesLessonCourse(pageIndex, isRefresh);
						}
					}

				});

	}

	/**
	 * 上拉更新提示
	 * 
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ViewInject.toast("已无更新的数据");
				mylessonListView.onRefreshComplete();
			}
		}
	};

	/**
	 * onClick 事件放在这里
	 * 
	 * @param v
	 */
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.backImg:
			this.finish();
			break;
		}
	}

	private void initPullToRefreshData() {

		// The last-updated label is set once here and is not refreshed by later loads.
		String label = TimeUtil.formatDateTime(System.currentTimeMillis());

		// (true, false) selects the header labels and (false, true) selects the footer labels.
		ILoadingLayout startLabels = mylessonListView.getLoadingLayoutProxy(
				true, false);
		startLabels.setRefreshingLabel("正在刷新");// 刷新时
		startLabels.setPullLabel("下拉刷新");// 下来时
		startLabels.setReleaseLabel("释放开始刷新");// 释放时
		startLabels.setLastUpdatedLabel("最后更新时间:" + label);
		ILoadingLayout endLabels = mylessonListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setRefreshingLabel("正在加载");// 刷新时
		endLabels.setPullLabel("上拉加载更多");// 上来时
		endLabels.setReleaseLabel("释放开始加载");// 释放时
	}

	/**
	 * 获取我的系列课课程列表信息
	 */
	public void requestSeriesLessonCourse(int pageIndex, final boolean isRefresh) {
		// A new dialog is made for each call, and both callbacks cancel it.
		final ProgressDialog progressDialog = ProgressDialogUtils
				.getProgressDialog(MySeriesLessonDetailActivity.this,
						getResources().getString(R.string.loading_data));
		progressDialog.show();
		HttpConfig config = new HttpConfig(); // 对网络配置进行设置
		KJHttp kjh = new KJHttp(config);
		kjh.cleanCache();

		HttpParams params = new HttpParams();
		// The userid and token are re-read from preferences on every request rather than cached in
		// fields.
		SharedPreferences share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String userId = share.getString("userId", "0");
		String session_key = share.getString("sessionkey", "0");
		params.put("token", session_key);
		params.put("userid", userId);
		params.put("page", pageIndex);
		// The 15 rows requested here match the divisor used to compute totalPages from totalRow.
		params.put("rows", 15);
		// The caller must put a "lessonId" extra in the starting intent, and it is sent as the
		// series id.
		params.put("seriesid", getIntent().getExtras().getString("lessonId")); //系列课ID
		String url = "https://app-server.example/app"
				+ "/account/mySeriesLessonInfo";
		kjh.post(url, params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				FindAllOpenLessonsRetData allRetData = new FindAllOpenLessonsRetData();

				allRetData = gson.fromJson(t,
						FindAllOpenLessonsRetData.class);
				// The dialog closes before the reply is checked, so it also closes for replies
				// that have no list.
				progressDialog.cancel();
				// An error reply, such as an expired session, may carry no data object.
				if (allRetData.getData() != null && allRetData.getData().getList() != null) {
					// Rounded up: totalRow "45" gives 3 pages and "46" gives 4.
					totalPages = (Integer.parseInt(allRetData.getData()
							.getTotalRow()) + 14) / 15;// 总页数													
					
					// A refresh replaces the adapter with this page. A load-more passes only this
					// page's rows to setmList, and the adapter decides how they join the rows
					// already shown.
					if (isRefresh) {
						courseAdapter = new SeriesCourseListAdapter(
								MySeriesLessonDetailActivity.this, allRetData
										.getData().getList());
						listView.setAdapter(courseAdapter);
						courseAdapter.notifyDataSetChanged();
					} else {
						
						courseAdapter.setmList(allRetData
								.getData().getList());
						
						courseAdapter.notifyDataSetChanged();
					}

				}
				
				// onRefreshComplete runs for every successful reply, even one without data, so the
				// footer spinner always stops.
				mylessonListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				progressDialog.cancel();
				// A page that failed to load is requested again by the next pull-up.
				if (!isRefresh) {
					// With pageIndex raised from 2 to 3 by a pull-up, a failure sets it back to 2,
					// so the next pull-up asks for page 3 again.
					MySeriesLessonDetailActivity.this.pageIndex--;
				}
				mylessonListView.onRefreshComplete();
			}

		});

	}
}
