/*
 * Shows the lessons of one category as a paged list, with filter buttons and a course search
 * dialog; the category comes from the "aid" intent extra. Each filter button sets one of three int
 * fields (flag, group1, group2), resets pageIndex to 1 and calls requestSecondCategoryAllCourse.
 * That method turns the three values into lessonCost, kjType and type query parameters. Pulling up
 * at the list end advances pageIndex until it reaches totalPages, which comes from the last reply,
 * and isRefresh decides whether a reply replaces the adapter or goes to the current one. The
 * search icon opens a dialog whose text changes call searchCourse, which fills the dialog's list.
 */
package com.talbetec.angelwx.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.LessonTagListAdapter;
import com.talbetec.angelwx.adapter.SearchCourseListAdapter;
import com.talbetec.angelwx.bean.LessonTagListData;
import com.talbetec.angelwx.bean.LessonTagTotalData;
import com.talbetec.angelwx.bean.SearchCourseData;
import com.talbetec.angelwx.bean.SearchCourseTotalData;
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

public class LessonTagListActivity extends BaseActivity {

	public static String cateId;

	ImageView backImageView;
	TextView categoryName;
	private TextView myCourse;
	private TextView freeCourse;
	private TextView costCourse;
	private TextView liveCourse;
	private TextView videoCourse;
	private TextView hotCourse;
	private TextView latestCourse;
	
	@BindView(id = R.id.index_info)
	TextView index_info;
	
	ImageView select_categroy;
	
	
	@BindView(id = R.id.searchmycourse, click = true)
	ImageView searchmycourse;
	
	
	/**
	 * flag picks the lessonCost parameter (1 sends 0, 2 sends 1), group1 picks kjType and group2
	 * picks type; for all three, 0 means the parameter is left out of the request.
	 */
	int flag = 0;
	int group1 = 0;
	int group2 = 0;
	/**
	 * pageIndex is the page last asked for and starts at 1; totalPages stays 0 until a reply that
	 * has a list arrives.
	 */
	int pageIndex = 1;
	int totalPages;
	/**
	 * When true, the next successful reply installs a new adapter over its own list; when false,
	 * the page goes to the current adapter through setmList.
	 */
	boolean isRefresh = true;
	
	LessonTagListAdapter courseAdapter;
	
	
	ListView courseListView,listView;
	
	
	PullToRefreshListView ptrlSpecialTrain;
	
	/**
	 * Backs only the first, empty adapter; a refresh reply builds a new adapter over the reply's
	 * own list, so loaded rows do not end up here.
	 */
	private List<LessonTagListData> list;
	
	boolean isScrolling = false;
	
	@Override
	public void setRootView() {
		// The translucent status bar flag is set before setContentView, and only on KitKat or
		// later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.lessontag_main);
	}

	@Override
	public void initWidget() {
		
		
		backImageView = (ImageView) findViewById(R.id.backImg);
		
		myCourse = (TextView) findViewById(R.id.all_mycourse);
		freeCourse = (TextView) findViewById(R.id.all_free);
		costCourse = (TextView) findViewById(R.id.all_cost);
		liveCourse = (TextView) findViewById(R.id.all_live);
		videoCourse = (TextView) findViewById(R.id.all_bunch);
		hotCourse = (TextView) findViewById(R.id.all_hot);
		latestCourse = (TextView) findViewById(R.id.all_latest);
		ptrlSpecialTrain = (PullToRefreshListView) findViewById(R.id.courselistView);
		
		// The pull-to-refresh widget wraps the real ListView; the adapter is set on the inner view
		// returned here.
		listView = ptrlSpecialTrain.getRefreshableView();
		
		
		list = new ArrayList<>();
		
		courseAdapter = new LessonTagListAdapter(this, list);
		listView.setAdapter(courseAdapter);
		
		
		
		// Only the pull-from-end gesture is enabled, so the loading footer is what drives paging.
		ptrlSpecialTrain.setMode(Mode.PULL_FROM_END);
		
		
		// The launching intent must carry extras holding "name"; every request below also re-reads
		// "aid" from the same extras.
		index_info.setText(getIntent().getExtras().getString("name"));
		
		searchlist = new ArrayList<>();
		
		// Must run after ptrlSpecialTrain is assigned, since it sets that view's loading labels.
		initPullToRefreshData();

		searchmycourse.setOnClickListener(this);

		// First load: page 1 as a refresh with all filters at 0, so no filter parameter is sent.
		requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2,getIntent().getExtras().getString("aid"));
		
		
		
		ptrlSpecialTrain.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is told the scroll state and redrawn on every state change.
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
					isScrolling = false;
					courseAdapter.setScroll(isScrolling);
					courseAdapter.notifyDataSetChanged();
				}else{
					isScrolling = true;
					courseAdapter.setScroll(isScrolling);
					courseAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		ptrlSpecialTrain.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reloads the current pageIndex as a refresh, so the reply replaces the adapter
				// rather than adding to it.
				isRefresh = true;
				requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2,getIntent().getExtras().getString("aid"));
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				// Stops once the last page is reached. For example, with totalPages 3 and
				// pageIndex 3 it shows the no-more-data toast, and with pageIndex 2 it asks for
				// page 3. Before any reply, totalPages is 0, so page 1 already counts as the end.
				if (pageIndex > totalPages || pageIndex == totalPages) {
					// Posted through the handler, which shows the toast and ends the footer's
					// loading state after this callback returns.
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
				} else {
					// The page number is increased before the request, so the request asks for the
					// next page. A failed request rolls the number back.
					pageIndex++;
					requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2,getIntent().getExtras().getString("aid"));
				}
			}
		});
		
		
		
		backImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The all button clears all three filters and resets every button's colour. No branch in
		// requestSecondCategoryAllCourse then matches, and only aid, page, rows and token are
		// sent.
		myCourse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag = 0;
				group1 = 0;
				group2 = 0;
				isRefresh = true;
				pageIndex = 1;
				requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2,getIntent().getExtras().getString("aid"));
				myCourse.setTextColor(getResources().getColor(R.color.course_selected));
				freeCourse.setTextColor(getResources().getColor(R.color.course_normal));
				costCourse.setTextColor(getResources().getColor(R.color.course_normal));
				liveCourse.setTextColor(getResources().getColor(R.color.course_normal));
				videoCourse.setTextColor(getResources().getColor(R.color.course_normal));
				hotCourse.setTextColor(getResources().getColor(R.color.course_normal));
				latestCourse.setTextColor(getResources().getColor(R.color.course_normal));
			}
		});
		
		// Only the cost filter changes here, and group1 and group2 keep earlier picks, so filters
		// combine. Only this button's group and the all button are recoloured.
		freeCourse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag = 1;
				isRefresh = true;
				pageIndex = 1;
				myCourse.setTextColor(getResources().getColor(R.color.course_normal));
				freeCourse.setTextColor(getResources().getColor(R.color.course_selected));
				costCourse.setTextColor(getResources().getColor(R.color.course_normal));
				requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2,getIntent().getExtras().getString("aid"));
			}
		});
		
		
		costCourse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag = 2;
				isRefresh = true;
				pageIndex = 1;
				
				myCourse.setTextColor(getResources().getColor(R.color.course_normal));
				freeCourse.setTextColor(getResources().getColor(R.color.course_normal));
				costCourse.setTextColor(getResources().getColor(R.color.course_selected));
				
				requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2,getIntent().getExtras().getString("aid"));
			}
		});
		
		// Combines with any cost pick already made. For example, after free then live, flag is 1
		// and group1 is 3, which sends lessonCost 0 and kjType 2.
		liveCourse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				group1 = 3;
				isRefresh = true;
				pageIndex = 1;
				myCourse.setTextColor(getResources().getColor(R.color.course_normal));
				liveCourse.setTextColor(getResources().getColor(R.color.course_selected));
				videoCourse.setTextColor(getResources().getColor(R.color.course_normal));
				
				requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2,getIntent().getExtras().getString("aid"));
			}
		});
		
		videoCourse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				group1 = 4;
				isRefresh = true;
				pageIndex = 1;
				myCourse.setTextColor(getResources().getColor(R.color.course_normal));
				liveCourse.setTextColor(getResources().getColor(R.color.course_normal));
				videoCourse.setTextColor(getResources().getColor(R.color.course_selected));
				
				requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2,getIntent().getExtras().getString("aid"));
			}
		});
		
		// Sets only group2, so it adds a type parameter on top of any cost and kjType choice still
		// held in flag and group1.
		hotCourse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				group2 = 5;
				isRefresh = true;
				pageIndex = 1;
				myCourse.setTextColor(getResources().getColor(R.color.course_normal));
				hotCourse.setTextColor(getResources().getColor(R.color.course_selected));
				latestCourse.setTextColor(getResources().getColor(R.color.course_normal));
				
				requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2,getIntent().getExtras().getString("aid"));
			}
		});
		
		latestCourse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				group2 = 6;
				isRefresh = true;
				pageIndex = 1;
				myCourse.setTextColor(getResources().getColor(R.color.course_normal));
				hotCourse.setTextColor(getResources().getColor(R.color.course_normal));
				latestCourse.setTextColor(getResources().getColor(R.color.course_selected));
				
				requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2,getIntent().getExtras().getString("aid"));
			}
		});
		
		// Runs after every listener is attached and the first request is already under way.
		super.initWidget();
	}
	
	private void initPullToRefreshData() {
		// The time is taken once here, so the last-updated label shows when the activity set it
		// up.
		String label = TimeUtil.formatDateTime(System
				.currentTimeMillis());

		//设置下拉刷新布局和上接加载布局
		ILoadingLayout startLabels = ptrlSpecialTrain.getLoadingLayoutProxy(
				true, false);
		startLabels.setRefreshingLabel("正在刷新");
		startLabels.setPullLabel("下拉刷新");
		startLabels.setReleaseLabel("释放开始刷新");
		// Update the LastUpdatedLabel
		startLabels.setLastUpdatedLabel("最后更新时间:" + label);
		
		ILoadingLayout endLabels = ptrlSpecialTrain.getLoadingLayoutProxy(
				false, true);
		endLabels.setRefreshingLabel("正在加载");
		endLabels.setPullLabel("上拉加载更多");
		endLabels.setReleaseLabel("释放开始加载");
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		// The search icon is bound with click = true, and the call in initWidget also routes its
		// clicks here.
		case R.id.searchmycourse:
			openSearch();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 没有更多数据时提示并结束刷新
	 */
	Handler handler = new Handler() {
		// Handles only what == 0: it tells the user no newer data exists and calls
		// onRefreshComplete so the footer stops showing its loading state.
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				ViewInject.toast("已无更新的数据");
				ptrlSpecialTrain.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	

	
	Handler handlerx = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				break;
			default:
				break;
			}
		}

	};
	
	
	private List<SearchCourseData> searchlist;
	
	TextView searchTextView;
	
	/**
	 * Points at the list in the most recently opened search dialog; it stays null until openSearch
	 * runs, so the search callbacks depend on a dialog having been opened first.
	 */
	ListView search_list;
	 
	/**
	 * 搜索内容
	 * @param content
	 */
	public void searchCoursed(String content) { 

		// Posts the content as given, without trimming, and always asks for page 1 with 15 rows.
		// The token is the stored session key, or "0" when none is saved.
		HttpConfig config = new HttpConfig();
		KJHttp kjh = new KJHttp(config);
		// Each call builds its own KJHttp and clears its cache before the request.
		kjh.cleanCache();
		HttpParams params = new HttpParams();
		
		String sessionkey = getSharedPreferences("userInfo", MODE_PRIVATE).getString("sessionkey", "0");
		params.put("searchValue", content);
		params.put("knowledgeId", "");
		params.put("page", 1);
		params.put("rows", 15);
		params.put("token", sessionkey);
		
		kjh.post("https://www.lessons.example/app/lesson/searchCoursePage", params,
				new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);						
						Gson gson = new Gson();
						SearchCourseTotalData dataList = new SearchCourseTotalData();
						dataList = gson.fromJson(t, dataList.getClass());
						// Results are shown only when the list is non-null and non-empty;
						// otherwise, and for a reply without data, the list view is hidden.
						if(dataList!=null && dataList.getData()!=null && dataList.getData().getList()!=null && dataList.getData().getList().size()>0){
							SearchCourseListAdapter searchListAdapter = new SearchCourseListAdapter(LessonTagListActivity.this, dataList.getData().getList());
							search_list.setVisibility(View.VISIBLE);	
							search_list.setAdapter(searchListAdapter); 
						}else{
							search_list.setVisibility(View.GONE);
						}
						
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
					}

				});
	}
	
	
	/**
	 * 级别分类全部课程课程
	 */
	public void requestSecondCategoryAllCourse(int pageIndex, final boolean isRefresh, int flag, int group1, int group2, String aid) { 
		// The progress dialog stays up until either callback cancels it, so every request,
		// including each page load, shows it.
		final ProgressDialog progressDialog = ProgressDialogUtils
				.getProgressDialog(LessonTagListActivity.this,
						getResources().getString(R.string.loading_data));
		progressDialog.show();
		HttpConfig config = new HttpConfig();
		KJHttp kjh = new KJHttp(config);
		kjh.cleanCache();
		HttpParams params = new HttpParams();
		
		SharedPreferences user = getSharedPreferences("userInfo", MODE_PRIVATE);
		String sessionkey = user.getString("sessionkey", "0");
		
		// Maps the three filter fields to parameters: flag 1 or 2 gives lessonCost 0 or 1; group1
		// values 3, 4, 7 and 8 give kjType 2, 6, 3 and 7; group2 values 5 and 6 give type 1 and 0.
		// For example, flag 2, group1 4 and group2 5 send lessonCost 1, kjType 6 and type 1. A
		// combination no branch lists adds no filter parameter.
		if(flag == 0 && group1 == 3 && group2 ==0){
			params.put("kjType", 2);
		}else if(flag == 0 && group1 == 4 && group2 ==0){
			params.put("kjType", 6);
		}else if(flag == 0 && group1 == 7 && group2 ==0){
			params.put("kjType", 3);
		}else if(flag == 0 && group1 == 8 && group2 ==0){
			params.put("kjType", 7);
		}else if(flag == 0 && group1 == 0 && group2 ==5){
			params.put("type", 1);
		}else if(flag == 0 && group1 == 0 && group2 ==6){
			params.put("type", 0);
		}else if(flag == 1 && group1 == 0 && group2 ==0){
			params.put("lessonCost", 0);
		}else if(flag == 2 && group1 == 0 && group2 ==0){
			params.put("lessonCost", 1);
		}else if(flag == 1 && group1 == 3 && group2 ==0){
			params.put("lessonCost", 0);
			params.put("kjType", 2);
		}else if(flag == 1 && group1 == 4 && group2 ==0){
			params.put("lessonCost", 0);
			params.put("kjType", 6);
		}else if(flag == 1 && group1 == 7 && group2 ==0){
			params.put("lessonCost", 0);
			params.put("kjType", 3);
		}else if(flag == 1 && group1 == 8 && group2 ==0){
			params.put("lessonCost", 0);
			params.put("kjType", 7);
		}else if(flag == 1 && group1 == 0 && group2 ==5){
			params.put("lessonCost", 0);
			params.put("type", 1);
		}else if(flag == 1 && group1 == 0 && group2 ==6){
			params.put("lessonCost", 0);
			params.put("type", 0);
		}else if(flag == 2 && group1 == 3 && group2 ==0){
			params.put("lessonCost", 1);
			params.put("kjType", 2);
		}else if(flag == 2 && group1 == 4 && group2 ==0){
			params.put("lessonCost", 1);
			params.put("kjType", 6);
		}else if(flag == 2 && group1 == 7 && group2 ==0){
			params.put("lessonCost", 1);
			params.put("kjType", 3);
		}else if(flag == 2 && group1 == 8 && group2 ==0){
			params.put("lessonCost", 1);
			params.put("kjType", 7);
		}else if(flag == 2 && group1 == 0 && group2 ==5){
			params.put("lessonCost", 1);
			params.put("type", 1);
		}else if(flag == 2 && group1 == 0 && group2 ==6){
			params.put("lessonCost", 1);
			params.put("type", 0);
		}
		
		
		else if(flag == 0 && group1 == 3 && group2 ==5){
			params.put("kjType", 2);
			params.put("type", 1);
		}else if(flag == 0 && group1 == 3 && group2 ==6){
			params.put("kjType", 2);
			params.put("type", 0);
		}else if(flag == 0 && group1 == 4 && group2 ==5){
			params.put("kjType", 6);
			params.put("type", 1);
		}else if(flag == 0 && group1 == 4 && group2 ==6){
			params.put("kjType", 6);
			params.put("type", 0);
		}else if(flag == 0 && group1 == 7 && group2 ==5){
			params.put("kjType", 3);
			params.put("type", 1);
		}else if(flag == 0 && group1 == 8 && group2 ==5){
			params.put("kjType", 7);
			params.put("type", 1);
		}else if(flag == 0 && group1 == 7 && group2 ==6){
			params.put("kjType", 3);
			params.put("type", 0);
		}else if(flag == 0 && group1 == 8 && group2 ==6){
			params.put("kjType", 7);
			params.put("type", 0);
		}
		else if(flag == 1 && group1 == 3 && group2 ==5){
			params.put("lessonCost", 0);
			params.put("kjType", 2);
			params.put("type", 1);
		}else if(flag == 1 && group1 == 3 && group2 ==6){
			params.put("lessonCost", 0);
			params.put("kjType", 2);
			params.put("type", 0);
		}else if(flag == 1 && group1 == 4 && group2 ==5){
			params.put("lessonCost", 0);
			params.put("kjType", 6);
			params.put("type", 1);
		}else if(flag == 1 && group1 == 4 && group2 ==6){
			params.put("lessonCost", 0);
			params.put("kjType", 6);
			params.put("type", 0);
		}
		else if(flag == 1 && group1 == 7 && group2 ==5){
			params.put("lessonCost", 0);
			params.put("kjType", 3);
			params.put("type", 1);
		}else if(flag == 1 && group1 == 8 && group2 ==5){
			params.put("lessonCost", 0);
			params.put("kjType", 7);
			params.put("type", 1);
		}else if(flag == 1 && group1 == 7 && group2 ==6){
			params.put("lessonCost", 0);
			params.put("kjType", 3);
			params.put("type", 0);
		}else if(flag == 1 && group1 == 8 && group2 ==6){
			params.put("lessonCost", 0);
			params.put("kjType", 7);
			params.put("type", 0);
		}
		
		
		else if(flag == 2 && group1 == 3 && group2 ==5){
			params.put("lessonCost", 1);
			params.put("kjType", 2);
			params.put("type", 1);
		}else if(flag == 2 && group1 == 3 && group2 ==6){
			params.put("lessonCost", 1);
			params.put("kjType", 2);
			params.put("type", 0);
		}else if(flag == 2 && group1 == 4 && group2 ==5){
			params.put("lessonCost", 1);
			params.put("kjType", 6);
			params.put("type", 1);
		}else if(flag == 2 && group1 == 4 && group2 ==6){
			params.put("lessonCost", 1);
			params.put("kjType", 6);
			params.put("type", 0);
		}else if(flag == 2 && group1 == 7 && group2 ==5){
			params.put("lessonCost", 1);
			params.put("kjType", 3);
			params.put("type", 1);
		}else if(flag == 2 && group1 == 8 && group2 ==5){
			params.put("lessonCost", 1);
			params.put("kjType", 7);
			params.put("type", 1);
		}else if(flag == 2 && group1 == 7 && group2 ==6){
			params.put("lessonCost", 1);
			params.put("kjType", 3);
			params.put("type", 0);
		}else if(flag == 2 && group1 == 8 && group2 ==6){
			params.put("lessonCost", 1);
			params.put("kjType", 7);
			params.put("type", 0);
		}
		
		
		
		
		// These four parameters go with every request; pages hold 20 rows.
		params.put("aid", aid);
		params.put("page", pageIndex);
		params.put("rows", 20);
		params.put("token", sessionkey);
		
		kjh.get("https://www.lessons.example/app/lesson/getAtLessonList", params,
				new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);				
						Gson gson = new Gson();
						LessonTagTotalData dataList = new LessonTagTotalData();
						dataList = gson.fromJson(t, dataList.getClass());
						progressDialog.cancel();
						// If the reply has no list, totalPages and the adapter stay as they were,
						// but the refresh state is still ended below.
						if (dataList.getData().getList() != null) {
							// totalPage arrives as a string and is parsed here; the result is the
							// limit the pull-up check compares pageIndex against.
							totalPages = Integer.parseInt(dataList.getData().getTotalPage());
							// This is the final parameter captured when the call was made, not the
							// field, so a later change to the field does not affect a reply
							// already in flight.
							if (isRefresh) {								
								// A refresh replaces the whole adapter, so the rows from earlier
								// pages are dropped from view.
								courseAdapter = new LessonTagListAdapter(LessonTagListActivity.this, dataList.getData().getList());
								listView.setAdapter(courseAdapter);								
								courseAdapter.notifyDataSetChanged();
							} else {
								courseAdapter.setmList(dataList.getData().getList());
								courseAdapter.notifyDataSetChanged();
							}
						}
						ptrlSpecialTrain.onRefreshComplete();
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						ptrlSpecialTrain.onRefreshComplete();
						progressDialog.cancel();
						// Only a page load undoes its increment. For example, if pageIndex went
						// from 2 to 3 and the request fails, it goes back to 2, so the next pull
						// retries page 3. The method's own pageIndex parameter shadows the field,
						// so the field is named through LessonTagListActivity.this.
						if (!isRefresh) {
							LessonTagListActivity.this.pageIndex--;
						}
					}

				});
	}
	
	/** 搜索课程对话框 */
	private void openSearch() { 
		// Each click builds a new full-screen dialog; nothing is kept from an earlier one.
		final Dialog dialog = new Dialog(this,R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.friend_search_dialog);
		
		TextView search_cancel = (TextView) dialog.findViewById(R.id.search_cancel);
		// Moves the search_list field to this dialog's list, so search replies show in the newest
		// dialog.
		search_list = (ListView) dialog.findViewById(R.id.search_list);
		RelativeLayout relativeLayout = (RelativeLayout) dialog.findViewById(R.id.search_layout);
		searchTextView = (TextView) dialog.findViewById(R.id.search_ret_text);
		relativeLayout.setVisibility(View.VISIBLE);

		search_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel empties searchlist before dismissing the dialog.
				searchlist.clear();
				dialog.dismiss();
			}
		});

		
		final EditText editText = (EditText) dialog.findViewById(R.id.search_edit);

		// Every edit fires a request, so one typed word can start several searches.
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text starts a search; clearing the box only hides the list, and the
				// old adapter stays on it.
				if (!StringUtils.isEmpty(s.toString())) {
					searchCourse(s.toString());
				} else {
					search_list.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		dialog.show();
	}

	/**
	 * 根据关键字搜索课程
	 */
	public void searchCourse(String content) {

		// Works like searchCoursed except that the search value is trimmed first.
		HttpConfig config = new HttpConfig();
		KJHttp kjh = new KJHttp(config);
		kjh.cleanCache();
		HttpParams params = new HttpParams();
		
		SharedPreferences user = getSharedPreferences("userInfo", MODE_PRIVATE);
		String sessionkey = user.getString("sessionkey", "0");
		
		params.put("knowledgeId", "");
		params.put("searchValue", content.toString().trim());
		params.put("page", 1);
		params.put("rows", 15);
		params.put("token", sessionkey);
		
		// Each reply sets a new adapter, so the list shows whichever reply arrives last, whatever
		// order the requests were sent in.
		kjh.post("https://www.lessons.example/app/lesson/searchCoursePage", params,
				new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);						
						Gson gson = new Gson();
						SearchCourseTotalData dataList = new SearchCourseTotalData();
						dataList = gson.fromJson(t, dataList.getClass());
						// A null or empty result, or a reply without data, hides the list instead
						// of showing an empty adapter.
						if(dataList!=null && dataList.getData()!=null && dataList.getData().getList()!=null && dataList.getData().getList().size()>0){
							SearchCourseListAdapter searchListAdapter = new SearchCourseListAdapter(LessonTagListActivity.this, dataList.getData().getList());
							search_list.setVisibility(View.VISIBLE);	
							search_list.setAdapter(searchListAdapter); 
						}else{
							search_list.setVisibility(View.GONE);
						}
						
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
					}

				});
	}
}
