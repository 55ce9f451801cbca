/*
 * Lists the user's purchased courses in a pull-to-refresh list, filtered by tab (all, live, video)
 * and paged 15 rows at a time, with a full-screen search dialog. requestMyBuyLessonInfo is the
 * single loader. Tab clicks call it with isRefresh true, which replaces the adapter, and pull-up
 * raises pageIndex and calls it with isRefresh false, which passes the page to the current
 * adapter. The fields flag, group1, pageIndex, totalPages and isRefresh carry state between
 * clicks, pull events and the response callback. Search sends a separate request on each text
 * change and shows the results in the dialog's own list.
 */
package com.talbetec.angelwx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.talbetec.angelwx.adapter.MyCourseListAdapter;
import com.talbetec.angelwx.adapter.SearchCourseListAdapter;
import com.talbetec.angelwx.bean.MyLessonData;
import com.talbetec.angelwx.bean.MyLessonTotalData;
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

public class MyCourseActivity extends BaseActivity{
	@BindView(id = R.id.fanhui,click = true)
	ImageView fanhui;
	@BindView(id = R.id.searchmycourse,click = true)
	ImageView searchmycourse;
	@BindView(id=R.id.mylessonListView)
	PullToRefreshListView mylessonListView;
	@BindView(id=R.id.all_mycourse,click = true)
	TextView myCourse;
	@BindView(id=R.id.all_live,click = true)
	TextView liveCourse;
	@BindView(id=R.id.all_bunch,click = true)
	TextView videoCourse;
	ListView myCourseListView;
	ListView search_list;

	/**
	 * True makes the next response replace the list with a new adapter; false passes the page to
	 * the current adapter through setmList.
	 */
	boolean isRefresh = true;
	boolean isScrolling= false;
	MyCourseListAdapter myLessonListAdapter;
	List<MyLessonData> list;//我的课程数据
	TextView searchTextView;
	/**
	 * Every kjType branch in requestMyBuyLessonInfo requires flag to be 0.
	 */
	int flag = 0;
	int group1 = 0;//课程分组，决定请求的kjType
	/**
	 * pageIndex counts from 1. totalPages stays 0 until the first non-empty successful response
	 * sets it.
	 */
	int pageIndex = 1;
	int totalPages ;
	private List<SearchCourseData> searchlist;
	private SharedPreferences share;
	private String session_key;
	private String userId;

	@Override
	public void setRootView() {
		// The superclass runs first. requestWindowFeature is then called before setContentView,
		// which the platform requires.
		super.setRootView();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// Translucent status bar
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.mycourse_info);
	}
	@Override
	public void initWidget() {
		super.initWidget();
		fanhui.setOnClickListener(this);
		searchlist = new ArrayList<>();
		searchmycourse.setOnClickListener(this);
		myCourse.setOnClickListener(this);
		liveCourse.setOnClickListener(this);
		videoCourse.setOnClickListener(this);
		list = new ArrayList<MyLessonData>();
		myLessonListAdapter = new MyCourseListAdapter(this, list); 
		// Pulling at the end of the list triggers onPullUpToRefresh, which handles paging.
		mylessonListView.setMode(Mode.PULL_FROM_END);
		// The adapter and the visibility changes made later go on this inner ListView, not on the
		// pull-to-refresh wrapper.
		myCourseListView=mylessonListView.getRefreshableView();
		myCourseListView.setAdapter(myLessonListAdapter);
		share = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		session_key = share.getString("sessionkey","0");
		userId = share.getString("userId", "0");
		// The first load uses the defaults: group 0 (kjType 0), page 1, replace mode.
		requestMyBuyLessonInfo(session_key, userId,flag,group1,pageIndex,isRefresh);
		initPullToRefreshData();
		mylessonListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// In the other branch the adapter receives the old flag value, because isScrolling
				// is set only after setScroll.
				if (scrollState == SCROLL_STATE_IDLE) {
					isScrolling = false;
					myLessonListAdapter.setScroll(isScrolling);
					myLessonListAdapter.notifyDataSetChanged();
				}else {
					myLessonListAdapter.setScroll(isScrolling);
					myLessonListAdapter.notifyDataSetChanged();
					isScrolling = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Both callbacks read the current values of the shared fields, so a tab chosen earlier
		// keeps applying to later pulls.
		mylessonListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pull-down reloads the current pageIndex; it does not reset to page 1.
					isRefresh = true;
					requestMyBuyLessonInfo(session_key, userId,flag,group1,pageIndex,isRefresh);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = false;
				// This is pageIndex >= totalPages. With totalPages 2 at page 2, it toasts and
				// sends no request. Before any successful load totalPages is 0, so every pull-up
				// stops here.
				if(pageIndex>totalPages||pageIndex==totalPages ){
						// handler shows the toast and calls onRefreshComplete, so the footer
						// leaves its refreshing state even though no request is sent.
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
				}else {
					// The index is advanced before the request, and onFailure lowers it again in
					// paging mode, so a failed page is requested again on the next pull.
					pageIndex++;
					requestMyBuyLessonInfo(session_key, userId, flag, group1, pageIndex, isRefresh);
				}
			}
		});
	}
	
	private void initPullToRefreshData(){
		//设置上下拉式刷新的标题文字
		  String label = TimeUtil.formatDateTime(System.currentTimeMillis());
	        // Update the LastUpdateLabel
	        ILoadingLayout startLabels = mylessonListView
	                .getLoadingLayoutProxy(true, false);
	        startLabels.setRefreshingLabel("正在刷新");// 正在载入
	        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
	        startLabels.setReleaseLabel("释放开始刷新");// 下拉达到一定距离时，显示的提示
	        startLabels.setLastUpdatedLabel("最后更新时间:"+label);

	        // The (false, true) proxy addresses the footer shown while pulling up.
	        ILoadingLayout endLabels = mylessonListView.getLoadingLayoutProxy(
	                false, true);
	        endLabels.setRefreshingLabel("正在加载");// 正在载入
	        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
	        endLabels.setReleaseLabel("释放开始加载");// 上拉达到一定距离时，显示的提示
	}

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that creates
	 * the activity.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ViewInject.toast("已无更新的数据");
				mylessonListView.onRefreshComplete();
			}
		};
	};

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
			case R.id.all_bunch://视频课程
				// Each tab resets pageIndex to 1 and sets replace mode, so the response replaces
				// whatever list was showing.
				group1 = 4;
				isRefresh = true;
				pageIndex = 1;
				liveCourse.setTextColor(getResources().getColor(R.color.course_normal));
				videoCourse.setTextColor(getResources().getColor(R.color.course_selected));
				myCourse.setTextColor(getResources().getColor(R.color.course_normal));
				requestMyBuyLessonInfo(session_key,userId,flag,group1,pageIndex,isRefresh);
				break;
			case R.id.all_live://直播课程
				group1 = 3;
				isRefresh = true;
				pageIndex = 1;
				liveCourse.setTextColor(getResources().getColor(R.color.course_selected));
				videoCourse.setTextColor(getResources().getColor(R.color.course_normal));
				myCourse.setTextColor(getResources().getColor(R.color.course_normal));
				requestMyBuyLessonInfo(session_key,userId,flag,group1,pageIndex,isRefresh);
				break;
			case R.id.all_mycourse://我的课程
				// The all-courses tab resets flag as well as group1, giving kjType 0.
				flag = 0;
				group1 = 0;
				isRefresh = true;
				pageIndex = 1;
				myCourse.setTextColor(getResources().getColor(R.color.course_selected));
				liveCourse.setTextColor(getResources().getColor(R.color.course_normal));
				videoCourse.setTextColor(getResources().getColor(R.color.course_normal));
				requestMyBuyLessonInfo(session_key,userId,flag,group1,pageIndex,isRefresh);
				break;
			case R.id.fanhui:
				finish();
				break;
			case R.id.searchmycourse:
				openSearch();
				break;
		}
	}

	//搜索框
	private void openSearch() {
		// Each tap builds a new dialog and points search_list and searchTextView at its views;
		// searchCourse later writes results into that search_list.
		final Dialog d = new Dialog(MyCourseActivity.this,R.style.Dialog_Fullscreen);
		d.setContentView(R.layout.friend_search_dialog);
		TextView ext = (TextView) d.findViewById(R.id.search_cancel);
		search_list = (ListView) d.findViewById(R.id.search_list);
		RelativeLayout sea = (RelativeLayout) d.findViewById(R.id.search_layout);
		searchTextView = (TextView) d.findViewById(R.id.search_ret_text);
		sea.setVisibility(View.VISIBLE);
		ext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel clears searchlist before closing the dialog.
				searchlist.clear();
				d.dismiss();
			}
		});
		EditText edi = (EditText) d.findViewById(R.id.search_edit);
		edi.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				// Each non-empty text change sends a new search request; clearing the field hides
				// the results list.
				if(!StringUtils.isEmpty(arg0.toString())) {
					searchCourse(arg0.toString());
				}else {
					search_list.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		d.show();
	}

	//搜索课程
	public void searchCourse(String keystring){
        {
			HttpConfig config = new HttpConfig();
			KJHttp kjh = new KJHttp(config);
			kjh.cleanCache();
			HttpParams params = new HttpParams();
			// The session key is read from preferences again here, not taken from the field loaded
			// in initWidget.
			SharedPreferences shared = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
			String session_key = shared.getString("sessionkey","0");
			params.put("searchValue",keystring);
			params.put("knowledgeId", "");
			// Only the first 15 matches are requested (page 1, 15 rows).
			params.put("page", 1);
			params.put("rows", 15);
			params.put("token", session_key);
			kjh.post("https://api.course-host.example/app/lesson/searchCoursePage",params,new HttpCallBack(){
				@Override
				public void onSuccess(String arg0) {
					super.onSuccess(arg0);
					Gson gson = new Gson();
					SearchCourseTotalData ret = new SearchCourseTotalData();
					ret = gson.fromJson(arg0, SearchCourseTotalData.class);
					// Each level is checked for null, including a null Gson result. A missing or
					// empty list hides the results.
					if (ret!=null&&ret.getData()!=null&&ret.getData().getList()!=null&&ret.getData().getList().size()>0){
						SearchCourseListAdapter searchAdapter = new SearchCourseListAdapter(MyCourseActivity.this,ret.getData().getList());
						search_list.setVisibility(View.VISIBLE);
						search_list.setAdapter(searchAdapter);
					} else {
						search_list.setVisibility(View.GONE);
					}
				}
				@Override
				public void onFailure(int code, String message) {
					super.onFailure(code, message);
				}
			});
		}
	}
	private void requestMyBuyLessonInfo(String session,String uid,int flag,int group,int page,boolean isRefresh){
        // A progress dialog opens for every load, including paging, and is closed in onSuccess or
        // onFailure.
        final ProgressDialog progressDialog = ProgressDialogUtils.getProgressDialog(this, getResources().getString(R.string.loading_data));
		progressDialog.show();
		{
			HttpConfig config = new HttpConfig();
			KJHttp kjh = new KJHttp(config);
			kjh.cleanCache();
			HttpParams params = new HttpParams();
			params.put("userid",uid);
			// group1 picks kjType: 3 gives 2, 4 gives 6, 7 gives 3, 8 gives 7, 0 gives 0. Any
			// other group sends no kjType.
			if(flag==0&&group==3){
				//已购课程
                params.put("kjType", 2);//直播课程
            }else if(flag==0&&group==4){
				//已购课程
                params.put("kjType", 6);//视频课程
            } else if(flag==0&&group==7){
                params.put("kjType", 3);
            } else if(flag==0&&group==8){
                params.put("kjType", 7);
            } else if(flag==0&&group==0){
                params.put("kjType", 0);
            }
			params.put("page", page);
			// This row count must stay equal to the 15 used when totalPages is computed below.
			params.put("rows", 15);
			params.put("token", session);
			kjh.get("https://api.course-host.example/app/account/getMyLesson",params,new HttpCallBack(){
				@Override
				public void onSuccess(String arg0) {
					super.onSuccess(arg0);
					MyLessonTotalData retData = new MyLessonTotalData();
					Gson gson = new Gson();
					retData = gson.fromJson(arg0, MyLessonTotalData.class);
					// The dialog is cancelled only while the activity is not finishing.
					if (MyCourseActivity.this!=null && !MyCourseActivity.this.isFinishing()){
						progressDialog.cancel();
					}
					// Code 101 opens the login screen. Only the code 0 branch calls
					// onRefreshComplete on the list.
					if (retData.getSuccess() == 101) {
						Intent intent = new Intent(MyCourseActivity.this,LoginActivity.class);
						startActivity(intent);
					} else if (retData.getSuccess() == 0) {
						// "0" is the fallback used when no session key is stored; in that case the
						// list is hidden.
						if (!session.equals("0")) {
							if (retData.getData().getList()!=null&&retData.getData().getList().size()>0){
								// With 15 rows per page, a total of 30 gives 2 pages and 31 gives 3.
								// A non-numeric totalRow throws here.
								totalPages = (Integer.parseInt(retData.getData().getTotalRow())+14)/15;
								myCourseListView.setVisibility(View.VISIBLE);
								if (isRefresh){
									List<MyLessonData> courselist = retData.getData().getList();
									// A new adapter replaces the field, so the scroll listener,
									// which reads the field, works with the new list from then on.
									myLessonListAdapter = new MyCourseListAdapter(MyCourseActivity.this,courselist);
									myCourseListView.setAdapter(myLessonListAdapter);
									myLessonListAdapter.notifyDataSetChanged();
								}else{
                                    myLessonListAdapter.setmList(retData.getData().getList());
									myLessonListAdapter.notifyDataSetChanged();
								}
							} else if (isRefresh) {
								myCourseListView.setVisibility(View.GONE);
							}
						}else{
							myCourseListView.setVisibility(View.GONE);
						}
						mylessonListView.onRefreshComplete();
					}
				}
				@Override
				public void onFailure(int code, String message) {
					super.onFailure(code, message);
					mylessonListView.onRefreshComplete();
					progressDialog.cancel();
					// In paging mode the page index is rolled back, so the next pull-up asks for
					// the same page again.
					if (!isRefresh) {
						pageIndex--;
					}
				}
			});
		}
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	

}
