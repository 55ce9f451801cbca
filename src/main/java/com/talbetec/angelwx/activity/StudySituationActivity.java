/*
 * Shows a paged list of exam scores for the lesson named by the launching intent's lessonId, plus
 * a full-screen dialog that searches courses as the user types. initWidget binds the
 * pull-to-refresh list to an adapter and fetches page 1. Each pull-up advances pageIndex and calls
 * requestStudySituation, whose callback either builds a new adapter (refresh) or hands the page to
 * the current one (load more), then ends the pull animation. pageIndex, totalPages and isRefresh
 * are shared between the pull listener and the network callbacks. searchCourse writes into views
 * that openSearch sets up, so the dialog must be opened first.
 */
package com.talbetec.angelwx.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.SearchCourseListAdapter;
import com.talbetec.angelwx.adapter.StudySituationAdapter;
import com.talbetec.angelwx.bean.SearchCourseData;
import com.talbetec.angelwx.bean.SearchCourseTotalData;
import com.talbetec.angelwx.bean.StudySituationData;
import com.talbetec.angelwx.bean.StudySituationRetData;
import com.talbetec.angelwx.util.ProgressDialogUtils;
import com.talbetec.angelwx.util.TimeUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 学习情况
 */
public class StudySituationActivity extends BaseActivity {

	/**
	 * Wrapper view that supplies the pull gestures; trainPlanListView below is the inner ListView
	 * it hosts, and the adapter is set on that inner view.
	 */
	@BindView(id = R.id.trainplanListView)
	PullToRefreshListView trainplanListView;

	ListView trainPlanListView;

	@BindView(click = true, id = R.id.fanhui)
	ImageView fanhui;

	StudySituationAdapter mAdapter;

	/**
	 * Page count reported by the server. It stays 0 until the first response, so an early pull-up
	 * lands in the no-more-data branch.
	 */
	int totalPages;

	/**
	 * 1-based number of the last page requested. It only grows on pull-up and is stepped back when
	 * that page's request fails.
	 */
	int pageIndex = 1;

	/**
	 * When true, the next response replaces the adapter; when false, it is handed to the current
	 * adapter as a further page.
	 */
	boolean isRefresh = true;
	boolean isScrolling = false;

	/**
	 * Messages run later from the main thread's queue, so the toast and onRefreshComplete happen
	 * after the pull callback that posted message 0 has returned.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ViewInject.toast("已无更新的数据");
				trainplanListView.onRefreshComplete();
			}
		}

	};

	@BindView(click = true, id = R.id.searchmycourse)
	ImageView searchmycourse;

	private List<SearchCourseData> searchlist;

	private List<StudySituationData> list;

	TextView searchTextView;

	ListView search_list;

	@Override
	public void setRootView() {
		super.setRootView();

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

		setContentView(R.layout.study_situation);
	}

	@Override
	public void initWidget() {
		super.initWidget();

		fanhui.setOnClickListener(this);

		searchlist = new ArrayList<SearchCourseData>();

		list = new ArrayList<StudySituationData>();

		searchmycourse.setOnClickListener(this);

		// Only the pull-from-end gesture is enabled, so loading further pages is the gesture users
		// trigger.
		trainplanListView.setMode(Mode.PULL_FROM_END);
		trainPlanListView = trainplanListView.getRefreshableView();
		mAdapter = new StudySituationAdapter(this, list);
		trainPlanListView.setAdapter(mAdapter);
		// The first fetch uses page 1 with isRefresh true, so its response builds a fresh adapter.
		requestStudySituation(pageIndex, isRefresh);
		initPullToRefreshData();

		trainplanListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// On every scroll-state change the adapter is given a flag and redrawn; when idle
				// it gets false.
				if (scrollState == SCROLL_STATE_IDLE) {
					isScrolling = false;
					mAdapter.setScroll(isScrolling);
					mAdapter.notifyDataSetChanged();

				} else {
					// The adapter receives the flag as it was before this change, and only
					// afterwards is the field set to true.
					mAdapter.setScroll(isScrolling);
					mAdapter.notifyDataSetChanged();
					isScrolling = true;

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});

		trainplanListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Re-requests whatever page pageIndex currently holds and rebuilds the adapter
				// from that response.
				isRefresh = true;
				requestStudySituation(pageIndex, isRefresh);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				
				// Example with totalPages 3, starting at page 1: two pulls request pages 2 and 3,
				// and a third finds pageIndex == 3 and only shows the no-more-data toast. While
				// totalPages is still 0, the else branch does the same.
				if (pageIndex <= totalPages) {
					if (pageIndex == totalPages) {
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);

					} else {
						pageIndex++;
						requestStudySituation(pageIndex, isRefresh);
					}
				} else {
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);

				}
			}
		});
	}

	/**
	 * 上拉下拉刷新文本状态
	 */
	private void initPullToRefreshData() {
		// 显示最后更新的时间
		String label = TimeUtil.formatDateTime(System.currentTimeMillis());
		// (true, false) targets the header labels used when pulling down; (false, true) below
		// targets the footer used when pulling up. The last-updated time is set once, when this
		// method runs.
		ILoadingLayout startLabels = trainplanListView
				.getLoadingLayoutProxy(true, false);
		startLabels.setRefreshingLabel("正在刷新");
		startLabels.setPullLabel("下拉刷新");
		startLabels.setReleaseLabel("释放开始刷新");
		startLabels.setLastUpdatedLabel("最后更新时间:" + label);

		ILoadingLayout endLabels = trainplanListView.getLoadingLayoutProxy(
				false, true);
		endLabels.setRefreshingLabel("正在加载");
		endLabels.setPullLabel("上拉加载更多");
		endLabels.setReleaseLabel("释放开始加载");
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
			case R.id.fanhui:
				finish();
				break;
			case R.id.searchmycourse:
				openSearch();
				break;

			default:
				break;
		}

	}

	/**
	 * Builds a new dialog on each call and points the search_list and searchTextView fields at its
	 * views, which searchCourse later fills.
	 */
	private void openSearch() {

		final Dialog dialog = new Dialog(StudySituationActivity.this,
				R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.friend_search_dialog);
		TextView searchCancelTextView = (TextView) dialog
				.findViewById(R.id.search_cancel);
		search_list = (ListView) dialog.findViewById(R.id.search_list);
		RelativeLayout search_layout = (RelativeLayout) dialog
				.findViewById(R.id.search_layout);
		searchTextView = (TextView) dialog.findViewById(R.id.search_ret_text);
		search_layout.setVisibility(View.VISIBLE);
		searchCancelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchlist.clear();
				dialog.dismiss();
			}
		});
		EditText search_edit = (EditText) dialog.findViewById(R.id.search_edit);
		search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
									  int arg3) {
				// Each non-empty change sends a new search request. Clearing the text hides the
				// results list without making a request.
				if (!StringUtils.isEmpty(s.toString())) {
					searchCourse(s.toString());
				} else {
					search_list.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
										  int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		dialog.show();

	}

	/**
	 * Shows a progress dialog, then GETs 20 rows for the given page, authenticated with the stored
	 * session key ("0" when none is stored). The callbacks read the isRefresh parameter, not the
	 * field of the same name.
	 */
	private void requestStudySituation(int page, boolean isRefresh) {
		final ProgressDialog progressDialog = ProgressDialogUtils
				.getProgressDialog(
						StudySituationActivity.this,
						StudySituationActivity.this.getResources().getString(
								R.string.loading_data));
		progressDialog.show();
		HttpConfig config = new HttpConfig();
		final KJHttp kjh = new KJHttp(config);
		kjh.cleanCache();
		SharedPreferences share = getSharedPreferences("userInfo", MODE_PRIVATE);
		String sessionkey = share.getString("sessionkey", "0");
		HttpParams params = new HttpParams();
		// getExtras() must be non-null and hold lessonId, so the activity has to be started with
		// that extra.
		params.put("leId", getIntent().getExtras().getString("lessonId"));
		params.put("page", page);
		params.put("rows", 20);
		params.put("token", sessionkey);
		kjh.get("https://www.app-server.example/app/lesson/getAppLessonExamScore", params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				progressDialog.cancel();
				Gson gson = new Gson();
				StudySituationRetData bean = new StudySituationRetData();
				bean = gson.fromJson(t, StudySituationRetData.class);

				// totalPage arrives as a string and is parsed before the list is touched, so the
				// next pull-up bounds check uses the latest count.
				totalPages = Integer.parseInt(bean.getTotalPage());
				// On refresh a new adapter replaces mAdapter, and later load-more pages go to that
				// new instance.
				if (isRefresh) {
					mAdapter = new StudySituationAdapter(
							StudySituationActivity.this, bean.getList());
					trainPlanListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.setmList(bean.getList());
					mAdapter.notifyDataSetChanged();
				}

				// Ends the pull animation in both branches so the list accepts the next gesture.
				trainplanListView.onRefreshComplete();

			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				progressDialog.cancel();
				// A failed next page is not counted, so the next pull asks for it again.
				if (!isRefresh) {
					pageIndex--;
				}
				trainplanListView.onRefreshComplete();
			}

		});
	}

	/**
	 * 搜索
	 * 
	 * @param s
	 */
	public void searchCourse(final String s) {
		// Posts the typed text for page 1, at most 5 rows, with an empty knowledgeId and the
		// stored session key as token.
		HttpConfig config = new HttpConfig();
		KJHttp kjh = new KJHttp(config);
		kjh.cleanCache();

		HttpParams params = new HttpParams();
		SharedPreferences share = getSharedPreferences("userInfo", MODE_PRIVATE);
		String sessionkey = share.getString("sessionkey", "0");
		params.put("searchValue", s);
		params.put("knowledgeId", "");
		params.put("page", 1);
		params.put("rows", 5);
		params.put("token", sessionkey);
		kjh.post("https://www.app-server.example/app/lesson/searchCoursePage", params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				SearchCourseTotalData bean = new SearchCourseTotalData();
				bean = gson.fromJson(t, SearchCourseTotalData.class);
				// A non-empty result list replaces the dialog list's adapter; a null or empty one
				// hides the list.
				if (bean.getData().getList() != null
						&& bean.getData().getList().size() > 0) {
					SearchCourseListAdapter adapter = new SearchCourseListAdapter(
							StudySituationActivity.this, bean.getData()
									.getList());
					search_list.setVisibility(View.VISIBLE);
					search_list.setAdapter(adapter);
				} else {
					search_list.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				// On failure nothing changes, so the previous results stay visible.
				super.onFailure(errorNo, strMsg);
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
