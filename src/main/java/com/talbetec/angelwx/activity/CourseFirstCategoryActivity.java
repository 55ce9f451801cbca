/*
 * Shows the signed-in user's lessons in a pull-to-refresh list, fifteen rows per page, and offers
 * a full-screen search dialog over courses. The first load in initWidget, the tab clicks and both
 * pull gestures all go through requestMyBuyLessonInfo. That method fetches one page from the
 * lesson endpoint, works out totalPages, and either replaces the adapter or hands it the new rows.
 * The shared fields flag, pageIndex and isRefresh decide which category and page the next request
 * asks for: a tab click resets pageIndex to 1, a pull-up advances it, and a failed pull-up takes
 * it back. Typing in the search dialog posts each non-empty text to the search endpoint and fills
 * a separate list with the reply.
 */
package com.talbetec.angelwx.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.MyCourseListAdapter;
import com.talbetec.angelwx.adapter.SearchCourseListAdapter;
import com.talbetec.angelwx.bean.MyLessonData;
import com.talbetec.angelwx.bean.MyLessonRetData;
import com.talbetec.angelwx.bean.SearchCourseData;
import com.talbetec.angelwx.bean.SearchCourseTotalData;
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
import org.kymjs.kjframe.utils.StringUtils;

public class CourseFirstCategoryActivity extends  BaseActivity {

	/**
	 * The pull-to-refresh wrapper; its inner ListView is kept in myCourseListView, which is the
	 * view that gets the adapter and is shown or hidden.
	 */
	@BindView(id = R.id.mylessonListView)
	PullToRefreshListView mylessonListView;
	
	@BindView(id=R.id.fanhui,click=true)
	ImageView fanhui;
	
	@BindView(id=R.id.all_my,click=true)
	TextView all_my;
	
	@BindView(id=R.id.all_live,click=true)
	TextView all_live;
	
	@BindView(id=R.id.all_video,click=true)
	TextView all_video;
	
	@BindView(id=R.id.searchmycourse,click=true)
	ImageView searchmycourse;
	
	/**
	 * A refresh reply replaces this with a new instance, so the scroll listener and the pull-up
	 * path read the field each time rather than holding their own reference.
	 */
	MyCourseListAdapter  myLessonListAdapter;
	ListView myCourseListView;
	List<MyLessonData> list;
	ListView  search_list;
	private List<SearchCourseData> searchlist;
	private  SharedPreferences share;
	private String  session_key,userId;
	/**
	 * True when the next reply should replace the adapter, false when it is a pull-up page handed
	 * to the current adapter through setmList.
	 */
	boolean  isRefresh=true;
	TextView searchTextView;
	boolean isScrolling=false;
	/**
	 * pageIndex is the 1-based page last requested; totalPages is set from each non-empty reply
	 * and bounds pull-up paging, and it stays 0 until the first such reply.
	 */
	int  flag=0,  pageIndex=1, totalPages;		// 0 我的、1 是直播、2是视频
	@Override
	public void setRootView() {
		super.setRootView();
		// Window features have to be requested before setContentView, which is why these calls
		// come ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// These flags let the layout draw under the status and navigation bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		
		setContentView(R.layout.mycourse_info);
	}
	
	/**
	 * Built while the activity is constructed, so its messages run on the UI thread; what 0 means
	 * the last page is already loaded, and it shows a toast and ends the pull-up spinner.
	 */
	Handler  handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what==0) {
				ViewInject.toast("已无更新的数据");
				mylessonListView.onRefreshComplete();
			}
		}
		
	};
	@Override
	public void initWidget() {
		super.initWidget();
		fanhui.setOnClickListener(this);
		searchlist=new ArrayList<SearchCourseData>();
		searchmycourse.setOnClickListener(this);
		
		all_my.setOnClickListener(this);
		all_live.setOnClickListener(this);
		all_video.setOnClickListener(this);
		list=new ArrayList<MyLessonData>();
		myLessonListAdapter = new MyCourseListAdapter(CourseFirstCategoryActivity.this,list);
		mylessonListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		myCourseListView = mylessonListView.getRefreshableView();
		myCourseListView.setAdapter(myLessonListAdapter);
		
		// Missing values fall back to "0"; a session key of "0" makes every list reply hide the
		// list.
		share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		session_key = share.getString("sessionkey", "0");
		userId = share.getString("userId", "0");
		// The first load is the flag 0 tab (kjType 0) from page 1, with isRefresh true.
		requestMyBuyLessonInfo(session_key, userId, 0, pageIndex, isRefresh);
		initPullToRefreshData();
		mylessonListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// On idle the adapter is told scrolling has stopped and the rows are redrawn with
				// that state.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					isScrolling = false;
					myLessonListAdapter.setScroll(isScrolling);
					myLessonListAdapter.notifyDataSetChanged();
				} else {
					myLessonListAdapter.setScroll(isScrolling);
					myLessonListAdapter.notifyDataSetChanged();
					isScrolling = true;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		mylessonListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// Pull-down re-requests the current pageIndex for the active flag with isRefresh true,
			// so that page's rows replace the adapter. flag picks kjType: 0 gives 0, 1 gives 2, 2
			// gives 6, 3 gives 3 and 4 gives 7.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh=true;
				if (flag==0) {	//我的
					requestMyBuyLessonInfo(session_key, userId, 0, pageIndex, isRefresh);
				}else if(flag==1){
					requestMyBuyLessonInfo(session_key, userId, 2, pageIndex, isRefresh);
				}else if(flag==2){
					requestMyBuyLessonInfo(session_key, userId, 6, pageIndex, isRefresh);
				}else if(flag==3){
					requestMyBuyLessonInfo(session_key, userId, 3, pageIndex, isRefresh);
				}else if(flag==4){
					requestMyBuyLessonInfo(session_key, userId,7, pageIndex, isRefresh);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh=false;
				// The two tests amount to pageIndex < totalPages. With totalPages 3 and pageIndex
				// 2, page 3 is requested; at pageIndex 3 the handler's no-more-data toast appears
				// instead. Before any non-empty reply, totalPages is 0, so a pull-up goes straight
				// to the toast.
				if (pageIndex <= totalPages && pageIndex != totalPages) {

					pageIndex++;
					if (flag==0) {
						requestMyBuyLessonInfo(session_key, userId, 0, pageIndex, isRefresh);
					}else if(flag==1){
						requestMyBuyLessonInfo(session_key, userId, 2, pageIndex, isRefresh);
					}else if(flag==2){
						requestMyBuyLessonInfo(session_key, userId, 6, pageIndex, isRefresh);
					}else if(flag==3){
						requestMyBuyLessonInfo(session_key, userId, 3, pageIndex, isRefresh);
					}else if(flag==4){
						requestMyBuyLessonInfo(session_key, userId,7, pageIndex, isRefresh);
					}
				} else {
					Message msg=new Message();
					msg.what=0;
					handler.sendMessage(msg);
				}	
			}
		});
	}
	
	private void initPullToRefreshData() {
		// The last-updated text is fixed when this runs, and it runs only from initWidget, so it
		// shows when the screen opened.
		String label=TimeUtil.formatDateTime(System.currentTimeMillis());
		
		// (true, false) addresses the header shown on pull-down; (false, true) below addresses the
		// footer shown on pull-up.
		ILoadingLayout startLabels = mylessonListView.getLoadingLayoutProxy(true, false);
		startLabels.setRefreshingLabel("正在刷新");// 下拉刷新过程中提示
		startLabels.setPullLabel("下拉刷新");// 下拉过程中提示
		startLabels.setReleaseLabel("释放开始刷新");// 释放后开始刷新的时候提示
		startLabels.setLastUpdatedLabel("最后更新时间:"+label);

		ILoadingLayout endLabels = mylessonListView.getLoadingLayoutProxy(false, true);
		endLabels.setRefreshingLabel("正在加载");// 上拉刷新过程中提示
		endLabels.setPullLabel("上拉加载更多");// 上拉过程中提示
		endLabels.setReleaseLabel("释放开始加载");// 释放后开始上拉的时候提示
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// fanhui closes the screen and searchmycourse opens the search dialog.
		switch (v.getId()) {
		case R.id.fanhui:
			finish();
			break;
			
		case R.id.searchmycourse:
			openSearch();
			break;
			
		// Switching tabs starts the new tab again from page 1.
		case R.id.all_my:
			flag=0;
			isRefresh=true;
			pageIndex=1;
			// The chosen tab gets the selected colour and the other two the plain one. Each tab's
			// flag and kjType must match the mapping the pull handlers use, or later pulls would
			// load a different category.
			all_live.setTextColor(CourseFirstCategoryActivity.this.getResources().getColor(R.color.plugin_camera_black));
			all_my.setTextColor(CourseFirstCategoryActivity.this.getResources().getColor(R.color.selected));
			all_video.setTextColor(CourseFirstCategoryActivity.this.getResources().getColor(R.color.plugin_camera_black));
			requestMyBuyLessonInfo(session_key, userId, 0, pageIndex, isRefresh);
			break;
			
		case R.id.all_live:
			flag=1;
			isRefresh=true;
			pageIndex=1;
			all_live.setTextColor(CourseFirstCategoryActivity.this.getResources().getColor(R.color.selected));
			all_my.setTextColor(CourseFirstCategoryActivity.this.getResources().getColor(R.color.plugin_camera_black));
			all_video.setTextColor(CourseFirstCategoryActivity.this.getResources().getColor(R.color.plugin_camera_black));
			requestMyBuyLessonInfo(session_key, userId, 2, pageIndex, isRefresh);
			break;
			
		case R.id.all_video:
			flag=2;
			isRefresh=true;
			pageIndex=1;
			all_video.setTextColor(CourseFirstCategoryActivity.this.getResources().getColor(R.color.selected));
			all_live.setTextColor(CourseFirstCategoryActivity.this.getResources().getColor(R.color.plugin_camera_black));
			all_my.setTextColor(CourseFirstCategoryActivity.this.getResources().getColor(R.color.plugin_camera_black));
			requestMyBuyLessonInfo(session_key, userId, 6, pageIndex, isRefresh);
			break;
			
		default:
			break;
		}
	}
	
	private void openSearch() {
		// Each call builds a new full-screen dialog and repoints search_list and searchTextView at
		// its views, so searchCourse always fills the most recent dialog.
		final Dialog dialog=new Dialog(CourseFirstCategoryActivity.this, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.friend_search_dialog);
		TextView search_cancel=(TextView) dialog.findViewById(R.id.search_cancel);
		
		search_list=(ListView) dialog.findViewById(R.id.search_list);
		RelativeLayout  search_share_layout=(RelativeLayout) dialog.findViewById(R.id.search_layout);
		searchTextView=(TextView) dialog.findViewById(R.id.search_ret_text);
		search_share_layout.setVisibility(View.VISIBLE);
		
		search_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The results adapter lives only in the dialog's list, so dismissing the dialog
				// drops it.
				searchlist.clear();
				dialog.dismiss();
			}
		});
		EditText editText = (EditText) dialog.findViewById(R.id.search_edit);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every non-empty change starts a new request, one per keystroke; clearing the
				// text hides the list.
				if (!StringUtils.isEmpty(s.toString())) {
					searchCourse(s.toString());
				}
				else {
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
	
	public void searchCourse(String _query) {
		HttpConfig config = new HttpConfig();
		// Uses a fresh client per query and clears its cache before posting.
		KJHttp kj = new KJHttp(config);
		kj.cleanCache();
		HttpParams params = new HttpParams();
		
		SharedPreferences share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// The token is reread from preferences here instead of using the session_key field.
		String sessionKey=share.getString("sessionkey", "0");
		params.put("searchValue", _query);
		params.put("knowledgeId", "");
		// Only the first 15 matches are asked for; the search list has no paging.
		params.put("page", 1);
		params.put("rows", 15);
		params.put("token", sessionKey);
		
		kj.post("https://app.example/app/lesson/searchCoursePage", params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				SearchCourseTotalData totalData = new SearchCourseTotalData();
				totalData = gson.fromJson(t, SearchCourseTotalData.class);
				// An empty or missing list, or a reply without data, hides the results instead of
				// clearing the adapter.
				if (totalData != null && totalData.getData() != null && totalData.getData().getList() != null && totalData.getData().getList().size() > 0 ) {
					// A new adapter is built for every reply, so the list shows only the latest
					// query's matches.
					SearchCourseListAdapter adapter = new SearchCourseListAdapter(CourseFirstCategoryActivity.this, totalData.getData().getList());
					search_list.setVisibility(View.VISIBLE);
					search_list.setAdapter(adapter);
				}
				else {
					search_list.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}
		});
	}
	
	private void requestMyBuyLessonInfo(final String session_key, String userId,int kjType,int page,final boolean isRefresh){
		
        // A progress dialog is shown for every request; success cancels it unless the activity is
        // finishing, and failure always cancels it.
        final ProgressDialog  progressDialog = ProgressDialogUtils.getProgressDialog(CourseFirstCategoryActivity.this,
        		CourseFirstCategoryActivity.this.getResources().getString(R.string.loading_data));
        progressDialog.show();
        
		HttpConfig config =new HttpConfig();
		// A fresh client per request, with its cache cleared, so each page is fetched from the
		// server.
		final KJHttp kjhttp = new KJHttp(config);
		kjhttp.cleanCache();
		HttpParams  params=new HttpParams();
		params.put("userid", userId);
		params.put("kjType", kjType);
		params.put("page", page);
		// Rows per page is 15, which the totalPages rounding below depends on.
		params.put("rows", 15);
		params.put("token", session_key);
		kjhttp.get("https://app.example/app/account/getMyLesson", params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				MyLessonRetData  ret=new MyLessonRetData();
				Gson gson=new Gson();
				ret=gson.fromJson(t, MyLessonRetData.class);  
				final MyLessonRetData  data=ret;
				if (CourseFirstCategoryActivity.this !=null && !CourseFirstCategoryActivity.this.isFinishing()) {
					progressDialog.cancel();
				}
				
				// A session key of "0" means no stored login; the list is hidden whatever the
				// reply holds.
				if (!session_key.equals("0")) {
					if (data.getList()!=null && data.getList().size()>0) {
						// Rounded up: a total of 30 rows gives 2 pages, and 31 gives 3.
						// getTotalRow() must be a decimal string or parseInt throws inside the
						// callback.
						totalPages = (Integer.parseInt(data.getTotalRow())+14)/15;
						myCourseListView.setVisibility(View.VISIBLE);
						// On refresh the adapter is replaced by one over the reply's list. On
						// pull-up the page goes to setmList on the current adapter, and
						// MyCourseListAdapter decides what happens to the earlier rows.
						if (isRefresh) {
							myLessonListAdapter=new MyCourseListAdapter(CourseFirstCategoryActivity.this, data.getList());
							myCourseListView.setAdapter(myLessonListAdapter);
							myLessonListAdapter.notifyDataSetChanged();
						}
						else {
							myLessonListAdapter.setmList(data.getList());
							myLessonListAdapter.notifyDataSetChanged();
						}
					}
					else if (isRefresh) {
						myCourseListView.setVisibility(View.GONE);
					}
				}
				else {
					myCourseListView.setVisibility(View.GONE);
				}
				// Every success path ends the pull spinner here, including the ones that hide the
				// list.
				mylessonListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// Failure ends the pull spinner and closes the progress dialog before rolling back
				// the page. For example, a failed request for page 3 sets pageIndex back to 2.
				mylessonListView.onRefreshComplete();
				progressDialog.cancel();
				// A failed pull-up gives back its page number, so the next one asks for it again.
				if (!isRefresh) {
					pageIndex--;
				}
			}
		});

	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
