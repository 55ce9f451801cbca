/*
 * Shows the user's purchased lessons in a pull-to-refresh list, filtered by a course type picked
 * from tabs, and offers a full-screen search dialog. initWidget reads the stored session key and
 * user id, wires the tabs and list listeners, and loads page 1 of all lessons. Tab clicks, pulls
 * and that first load all go through requestMyBuyLessonInfo, which fills or swaps the adapter when
 * the GET returns. The fields flag, pageIndex, isRefresh and totalPages are shared by the click
 * handler, the refresh listener and the network callbacks, so a tab switch resets them before it
 * requests. When no further page exists, a message to handler ends the pull-up with a toast.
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

public class SelectCourseTypeActivity extends BaseActivity {
	@BindView(id = R.id.fanhui,click=true)
	ImageView fanhui;
	private List<SearchCourseData> searchlist;
	@BindView(id = R.id.all_my,click=true)
	TextView all_my;
	@BindView(id = R.id.all_live,click=true)
	TextView all_live;
	@BindView(id = R.id.all_video,click=true)
	TextView all_video;
	@BindView(id = R.id.mylessonListView)
	PullToRefreshListView mylessonListView;
	ListView myCourseListView;
	/**
	 * Page count taken from the last non-empty response. It stays 0 until one arrives, so a
	 * pull-up before then only shows the no-more-data toast.
	 */
	int totalPages;
	@BindView(id = R.id.searchmycourse,click = true)
	ImageView searchmycourse;
	List<MyLessonData> list;
	MyCourseListAdapter myLessonListAdapter;
	/**
	 * True when the next response should replace the adapter, false when it is a pull-up page
	 * handed to the current adapter.
	 */
	boolean isRefresh = true;
	boolean isScrolling = false;
	/**
	 * The refresh listener turns this into the request's kjType: 0 gives 0, 1 gives 2, 2 gives 6,
	 * 3 gives 3 and 4 gives 7.
	 */
	int flag = 0; //0表示全部，1：直播，2：视频
	/**
	 * One-based page number. It is raised by a pull-up and set back to 1 by a tab switch; a
	 * pull-down reloads whatever page was last reached.
	 */
	int pageIndex = 1;
	private SharedPreferences share;
	/**
	 * Read once in initWidget with "0" as the default. A session key of "0" makes every lesson
	 * response hide the list.
	 */
	private String userId,session_key;
	@Override
	public void setRootView() {
		super.setRootView();
		// Window features have to be requested before setContentView, which runs last here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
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
		all_my.setOnClickListener(this);
		all_live.setOnClickListener(this);
		all_video.setOnClickListener(this);
		list = new ArrayList<>();

		myLessonListAdapter = new MyCourseListAdapter(this, list);
		// Only pulling from the end of the list is enabled, so pull-ups drive the paging.
		mylessonListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		myCourseListView = mylessonListView.getRefreshableView();
		myCourseListView.setAdapter(myLessonListAdapter);
		
		share = getSharedPreferences("userInfo", MODE_PRIVATE);        
		session_key = share.getString("sessionkey", "0");
		userId = share.getString("userId", "0");
		// First load is kjType 0 (all types), page 1, with isRefresh true, so the adapter is
		// replaced.
		requestMyBuyLessonInfo(session_key, userId, 0,pageIndex,isRefresh);
		// 初始化下拉刷新上拉加载更多数据源
		initPullToRefreshData();
		mylessonListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				 // On each state change the adapter is told whether the list is scrolling and is
				 // redrawn. On leaving idle it gets the value isScrolling held before that field
				 // is set to true.
				 if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					 isScrolling = false;
	                    //注意这里  对adapter 进行判断当前是不是在滚动
	                    myLessonListAdapter.setScroll(isScrolling);
	                    myLessonListAdapter.notifyDataSetChanged();
	                } else {
	                    //正在滚动
	                    myLessonListAdapter.setScroll(isScrolling);
	                    myLessonListAdapter.notifyDataSetChanged();
	                    isScrolling = true;
	                }

			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		mylessonListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Reloads the current pageIndex for the active tab and replaces the list
						// with that single page.
						isRefresh = true;
						if (flag == 0) {
							requestMyBuyLessonInfo(session_key, userId, 0,
									pageIndex, isRefresh);
						}else if(flag == 1){
							requestMyBuyLessonInfo(session_key, userId, 2,
									pageIndex, isRefresh);
						}else if(flag == 2){
							requestMyBuyLessonInfo(session_key, userId, 6,
									pageIndex, isRefresh);
						}
						
						else if(flag == 3){
							requestMyBuyLessonInfo(session_key, userId, 3,
									pageIndex, isRefresh);
						}
						else if(flag == 4){
							requestMyBuyLessonInfo(session_key, userId, 7,
									pageIndex, isRefresh);
						}

					}
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						isRefresh = false;
						// The two checks together mean pageIndex < totalPages. With totalPages 3,
						// pageIndex 2 becomes 3 and is requested. At 3 the else branch reports
						// that there is no more data.
						if (pageIndex <= totalPages&&pageIndex!=totalPages) {
							pageIndex++;
							int page = pageIndex;
							if (flag == 0) {
								requestMyBuyLessonInfo(session_key, userId,
										0, page, isRefresh);
							}else if(flag == 1){
								requestMyBuyLessonInfo(session_key, userId,
										2, page, isRefresh);
							}else if(flag == 2){
								requestMyBuyLessonInfo(session_key, userId,
										6, page, isRefresh);
							}
							else if(flag == 3){
								requestMyBuyLessonInfo(session_key, userId,
										3, page, isRefresh);
							}
							else if(flag == 4){
								requestMyBuyLessonInfo(session_key, userId,
										7, page, isRefresh);
							}

						} else {
							// Goes through handler, whose handleMessage shows the toast and ends
							// the pull.
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
						}

					}
				});

	}

	private void initPullToRefreshData() {
		// Timestamp for the pull-down header. It is set once here and not updated by later
		// refreshes.
		String currentTime = TimeUtil.formatDateTime(System.currentTimeMillis());
		ILoadingLayout startLabels = mylessonListView.getLoadingLayoutProxy(true, false);
		startLabels.setRefreshingLabel("正在刷新");// 刷新时
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setReleaseLabel("释放开始刷新");// 下来达到一定距离时，显示的提示
		startLabels.setLastUpdatedLabel("最后更新时间:" + currentTime);
		ILoadingLayout endLabels = mylessonListView.getLoadingLayoutProxy(false, true);
		endLabels.setRefreshingLabel("正在加载");// 加载时
		endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
		endLabels.setReleaseLabel("释放开始加载");// 上拉达到一定距离时，显示的提示
	}
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()){
			// Tab switches go back to page 1 and replace the adapter contents through the
			// refresh path.
			case R.id.all_my:
				flag = 0;
				isRefresh = true;
				pageIndex = 1;
				// Highlights the chosen tab's text and resets the other two tabs to the plain
				// colour.
				all_live.setTextColor(getResources().getColor(R.color.plugin_camera_black));
				all_my.setTextColor(getResources().getColor(R.color.selected));
				all_video.setTextColor(getResources().getColor(R.color.plugin_camera_black));
				requestMyBuyLessonInfo(session_key, userId, 0, pageIndex, isRefresh);
				break;
			case R.id.all_live:
				flag = 1;
				isRefresh = true;
				pageIndex = 1;
				all_live.setTextColor(getResources().getColor(R.color.selected));
				all_my.setTextColor(getResources().getColor(R.color.plugin_camera_black));
				all_video.setTextColor(getResources().getColor(R.color.plugin_camera_black));
				requestMyBuyLessonInfo(session_key, userId, 2, pageIndex, isRefresh);
				break;
			case R.id.all_video:
				flag = 2;
				isRefresh = true;
				pageIndex = 1;
				all_video.setTextColor(getResources().getColor(R.color.selected));
				all_live.setTextColor(getResources().getColor(R.color.plugin_camera_black));
				all_my.setTextColor(getResources().getColor(R.color.plugin_camera_black));
				requestMyBuyLessonInfo(session_key, userId, 6, pageIndex, isRefresh);
				break;
			case R.id.fanhui:
				finish();
				break;
			case R.id.searchmycourse:
				openSearch();
				break;
			
		}
	}
	/**
	 * Views of the most recent search dialog. Each openSearch rebinds them, and searchCourse's
	 * callback writes to search_list.
	 */
	ListView search_list;
	TextView searchTextView;
	private void openSearch(){
		final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.friend_search_dialog);
		TextView search_cancel = (TextView) dialog.findViewById(R.id.search_cancel);
		search_list= (ListView) dialog.findViewById(R.id.search_list);
		RelativeLayout search_layout = (RelativeLayout) dialog.findViewById(R.id.search_layout);
		searchTextView = (TextView) dialog.findViewById(R.id.search_ret_text);
		// 弹出搜索框
		search_layout.setVisibility(View.VISIBLE);
		search_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchlist.clear();
				dialog.dismiss();
			}
		});
		EditText editText = (EditText) dialog.findViewById(R.id.search_edit);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each non-empty edit sends its own search request. Clearing the field only hides
				// the results list.
				if (!StringUtils.isEmpty(s.toString())) {
					searchCourse(s.toString());
				}else{
					search_list.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		dialog.show();
	}


	/**
	 * Posts the query with an empty knowledgeId for the first 15 matches, using the stored session
	 * key. Results go into the dialog's list, so openSearch must have set search_list first. A
	 * failure leaves the list as it was.
	 */
	public void searchCourse(String s){
		HttpConfig config = new HttpConfig();
		KJHttp kjh = new KJHttp(config);
		kjh.cleanCache();
		HttpParams params = new HttpParams();
		SharedPreferences share = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		String sessionkey = share.getString("sessionkey", "0");
		params.put("searchValue", s);
		params.put("knowledgeId", "");
		params.put("page", 1);
		params.put("rows", 15);
		params.put("token", sessionkey);

		kjh.post("https://www.coursehub.example/app/lesson/searchCoursePage",
				params, new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						Gson gson = new Gson();
						SearchCourseTotalData searchData = new SearchCourseTotalData();
						searchData = gson.fromJson(t, SearchCourseTotalData.class);
						// An empty body or a response without data hides the list like an empty
						// result.
						if(searchData != null && searchData.getData() != null && searchData.getData().getList() != null && searchData.getData().getList().size()>0) {
							// A new adapter is built for every reply, so when several searches are
							// in flight the last reply to arrive is the one shown.
							SearchCourseListAdapter adapter = new SearchCourseListAdapter(SelectCourseTypeActivity.this, searchData.getData().getList());
							search_list.setVisibility(View.VISIBLE);
							search_list.setAdapter(adapter);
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
	 * Shows a progress dialog and GETs one page of 15 lessons of type kjType. On success it either
	 * replaces the adapter (isRefresh) or passes the page to setmList on the current adapter. An
	 * empty page hides the list only on refresh, so an empty pull-up keeps what is already shown.
	 * Both callbacks end the pull-to-refresh state.
	 */
	private void requestMyBuyLessonInfo(String sessionkey,String userid,int kjType,
			final int page, final boolean isRefresh) {
		 final ProgressDialog pd = ProgressDialogUtils.getProgressDialog(this, getResources().getString(R.string.loading_data));
		 pd.show();
		HttpConfig config = new HttpConfig();
		KJHttp kjh = new KJHttp(config);
		kjh.cleanCache();
		HttpParams params = new HttpParams();
		params.put("userid", userid);
		params.put("kjType", kjType);
		params.put("page", page);
		params.put("rows", 15);
		params.put("token",sessionkey);
		kjh.get("https://www.coursehub.example/app/account/getMyLesson",
				params, new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						MyLessonRetData myLessonRetData = new MyLessonRetData();
						Gson gson = new Gson();
						myLessonRetData = gson.fromJson(t, MyLessonRetData.class);
						// The progress dialog is dismissed here only while the activity is not
						// finishing.
						if(SelectCourseTypeActivity.this!=null&&!SelectCourseTypeActivity.this.isFinishing()){
							pd.cancel();
						}
						// "0" is the default for a missing session key; in that case the list is
						// hidden whatever the response holds.
						if(!sessionkey.equals("0")){
							// 获取所有课程
							if (myLessonRetData.getList() != null&&myLessonRetData.getList().size()>0) {
								// Division rounded up. totalRow 30 gives 2 pages, 31 gives 3, and 0
								// cannot occur because the list is non-empty. A non-numeric
								// totalRow throws NumberFormatException.
								totalPages =( Integer.parseInt(myLessonRetData.getTotalRow()) + 14 )/ 15; 
								myCourseListView.setVisibility(View.VISIBLE);
								if (isRefresh) {
									// The adapter is rebuilt on the response list, so the list
									// created in initWidget stops being shown after the first
									// successful load.
									myLessonListAdapter = new MyCourseListAdapter(
											SelectCourseTypeActivity.this,
											myLessonRetData.getList());
									myCourseListView.setAdapter(myLessonListAdapter);
									myLessonListAdapter.notifyDataSetChanged();
								} else {
									myLessonListAdapter
											.setmList(myLessonRetData.getList());
									myLessonListAdapter.notifyDataSetChanged();
								}

							} else if (isRefresh) {
								// 显示空白界面
								myCourseListView.setVisibility(View.GONE);
							}
						}else{
							myCourseListView.setVisibility(View.GONE);
						}


						// Stops the header or footer animation whichever branch ran above.
						mylessonListView.onRefreshComplete();
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						mylessonListView.onRefreshComplete();
						pd.cancel();
						// A failed pull-up gives back its page number.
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

	/**
	 * Only what 0 is handled. It shows the no-more-data toast and stops the footer animation
	 * started by the pull-up.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 已无更多数据
			if (msg.what == 0)

			{
				ViewInject.toast("已无更新的数据");
				mylessonListView.onRefreshComplete();
			}

		};
	};
}
