/*
 * Shows the signed-in user's bought lessons in a pull-to-refresh list, 15 rows per page, filtered
 * by three tabs, with a full-screen search dialog on top. initWidget reads the session key and
 * user id from the "userInfo" preferences and loads page 1. Tab clicks and pull gestures all go
 * through requestMyBuyLessonInfo, passing a kjType derived from flag. The fields flag, pageIndex,
 * totalPages and isRefresh are shared between these paths: each non-empty response sets
 * totalPages, a pull-up advances pageIndex until it reaches totalPages, and a failed load-more
 * moves it back. The search dialog sends its own request on every text change and shows the
 * results in a separate list.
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

/**
 * Builds on BaseActivity, which calls the setRootView, initWidget and widgetClick hooks below;
 * views marked with BindView are injected from the layout's ids.
 */
public  class SelectCourseRootActivity extends BaseActivity {

    @BindView(id = R.id.mylessonListView,click = false)
    PullToRefreshListView mylessonListView;

    @BindView(id = R.id.fanhui, click = true)
    ImageView fanhui ;

    @BindView(id = R.id.all_my, click = true)
    TextView all_my ;

    @BindView(id = R.id.all_live, click = true)
    TextView all_live ;

    @BindView(id = R.id.all_video, click = true)
    TextView all_video ;

    @BindView(id = R.id.searchmycourse, click = true)
    ImageView searchmycourse;

    TextView searchTextView;

    ListView search_list;
    /**
     * Created in initWidget and emptied when the search dialog is cancelled.
     */
    private List<SearchCourseData> searchlist;

    ListView myCourseListView ;
    List<MyLessonData> list;
    MyCourseListAdapter myLessonListAdapter ;

    /**
     * True means the next response replaces the whole list with a new adapter; false means the
     * page is handed to the existing adapter as a load-more.
     */
    boolean isRefresh = true ;

    /**
     * Mirrors the list's scroll state and is passed to the adapter through setScroll.
     */
    boolean isScrolling = false;


    int flag = 0 ;  // 0表示全部，1表示直播，2表示视频


    /**
     * Stays 0 until the first non-empty response, so a pull-up before then goes straight to the
     * "no more data" branch.
     */
    int totalPages = 0 ;

    /**
     * One-based number of the page last asked for; a tab click resets it to 1.
     */
    int pageIndex = 1 ;

    private SharedPreferences share ;

    /**
     * Read once in initWidget; "0" is the default when nothing is stored, and
     * requestMyBuyLessonInfo hides the list in that case.
     */
    private String session_key ;

    private String  userId ;

    /**
     * Only message 0 is handled: it toasts that there is no newer data and closes the pull
     * indicator. onPullUpToRefresh posts it when no further page exists.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {

            if(msg.what == 0)
            {
                ViewInject.toast("已无更新的数据");
                mylessonListView.onRefreshComplete();
            }
        }
    };


    @Override
    public void setRootView() {
        super.setRootView();
        // Android requires window features to be requested before setContentView adds the content,
        // so this call precedes the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Makes the status bar translucent on KitKat and later; the navigation bar flag is added
        // as well before the layout is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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
        list = new ArrayList<>() ;
        myLessonListAdapter = new MyCourseListAdapter(SelectCourseRootActivity.this, list);



        // With PULL_FROM_END the list offers only the pull-up gesture, so load-more is the gesture
        // path users reach.
        mylessonListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        myCourseListView = mylessonListView.getRefreshableView();
        // This first adapter wraps an empty list; the first successful refresh replaces it with a
        // new adapter.
        myCourseListView.setAdapter(myLessonListAdapter);


        // Both values default to "0" when nothing has been saved yet.
        share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        session_key = share.getString("sessionkey", "0");
        userId = share.getString("userId", "0");

        // The first load uses kjType 0, matching the default flag 0 and page 1.
        requestMyBuyLessonInfo(session_key,userId,0,pageIndex,isRefresh);

        initPullToRefreshData();
        mylessonListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当滑动停止的时候
                if(scrollState == SCROLL_STATE_IDLE){
                    // Once scrolling stops, the adapter is told the list is idle and redraws its
                    // rows.
                    isScrolling = false;
                    myLessonListAdapter.setScroll(isScrolling);
                    myLessonListAdapter.notifyDataSetChanged();
                }else
                {
                    // The adapter is given the flag's value from before this call, and the flag is
                    // only set to true afterwards.
                    myLessonListAdapter.setScroll(isScrolling);
                    myLessonListAdapter.notifyDataSetChanged();
                    isScrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        mylessonListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                isRefresh = true ;
               // Maps flag to the server's kjType: 0→0, 1→2, 2→6, 3→3, 4→7. The current pageIndex
               // is reused rather than reset to 1.
               if(flag == 0)
               {
                   requestMyBuyLessonInfo(session_key, userId, 0, pageIndex, isRefresh);
               }
               else if(flag == 1)
               {
                   requestMyBuyLessonInfo(session_key, userId, 2, pageIndex, isRefresh);
               }
               else if(flag == 2)
               {
                   requestMyBuyLessonInfo(session_key, userId, 6, pageIndex, isRefresh);
               }
               else if(flag == 3)
               {
                   requestMyBuyLessonInfo(session_key, userId, 3, pageIndex, isRefresh);
               }
               else if(flag == 4)
               {
                   requestMyBuyLessonInfo(session_key, userId, 7, pageIndex, isRefresh);
               }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Load-more mode: a success hands the page to the existing adapter and a failure
                // moves pageIndex back.
                isRefresh = false;

                // Both tests together mean pageIndex < totalPages. Example: with totalPages 3 and
                // pageIndex 2, the index becomes 3 and page 3 is requested; the next pull finds 3
                // == 3 and goes to the else branch.
                if(pageIndex <= totalPages && pageIndex != totalPages) {
                    // pageIndex is incremented before the request and moved back if the request
                    // fails. The tab clicks reset it to 1; pull-down reuses its current value.
                    pageIndex ++ ;
                    int page =  pageIndex  ;

                    if(flag == 0) {
                        requestMyBuyLessonInfo(session_key, userId, 0, page, isRefresh);
                    }else if(flag == 1)
                    {
                        requestMyBuyLessonInfo(session_key, userId, 2, page, isRefresh);

                    }else if(flag == 2)
                    {
                        requestMyBuyLessonInfo(session_key, userId, 6, page, isRefresh);
                    }
                    else if(flag == 3)
                    {
                        requestMyBuyLessonInfo(session_key, userId, 3, page, isRefresh);
                    }
                    else if(flag == 4)
                    {
                        requestMyBuyLessonInfo(session_key, userId, 7, page, isRefresh);
                    }

                }else {
                    // The end of the data is reported through the handler, which shows the toast
                    // and closes the pull indicator.
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }

            }
        });
    }


    /**
     * 下拉刷新相关参数设置
     */

    private void initPullToRefreshData(){
        // Captured once when the list is set up, so the "last updated" label shows the time the
        // screen opened.
        String label = TimeUtil.formatDateTime(System.currentTimeMillis());

        // 设置下拉刷新文本
        ILoadingLayout startLabels = mylessonListView.getLoadingLayoutProxy(true, false);

        startLabels.setRefreshingLabel("正在刷新");// 刷新时
        startLabels.setPullLabel("下拉刷新");// 刚下拉时
        startLabels.setReleaseLabel("释放开始刷新");// 下来达到一定距离时，显示的提示
        startLabels.setLastUpdatedLabel("最后更新时间:" + label);


        // 设置上拉刷新文本

        ILoadingLayout endLabels = mylessonListView.getLoadingLayoutProxy(false, true);

        endLabels.setRefreshingLabel("正在加载");// 刷新时
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时
        endLabels.setReleaseLabel("释放开始加载");// 上拉达到一定距离时，显示的提示
    }

    /**
     * The three tab clicks set flag, recolour the tabs so only the chosen one is highlighted, and
     * reload in refresh mode from page 1.
     */
    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId())
        {
            case R.id.all_my:
                flag = 0 ;
                isRefresh = true ;
                pageIndex = 1 ;
                all_live.setTextColor(getResources().getColor(R.color.plugin_camera_black));
                all_my.setTextColor(getResources().getColor(R.color.selected));
                all_video.setTextColor(getResources().getColor(R.color.plugin_camera_black));
                requestMyBuyLessonInfo(session_key, userId, 0, pageIndex, isRefresh);
                break;
            case R.id.all_live:
                flag = 1 ;
                isRefresh = true ;
                pageIndex = 1 ;
                all_live.setTextColor(getResources().getColor(R.color.selected));
                all_my.setTextColor(getResources().getColor(R.color.plugin_camera_black));
                all_video.setTextColor(getResources().getColor(R.color.plugin_camera_black));
                requestMyBuyLessonInfo(session_key, userId, 2, pageIndex, isRefresh);
                break;
            case R.id.all_video:
                flag = 2 ;
                isRefresh = true ;
                pageIndex = 1 ;
                all_video.setTextColor(getResources().getColor(R.color.selected));
                all_live.setTextColor(getResources().getColor(R.color.plugin_camera_black));
                all_my.setTextColor(getResources().getColor(R.color.plugin_camera_black));
                requestMyBuyLessonInfo(session_key, userId, 6, pageIndex, isRefresh);
                break;
            // The back icon closes the screen.
            case R.id.fanhui:
                finish();
                break;
            case R.id.searchmycourse:

                openSearch();

                break;
        }
    }

    /**
     *
     * 进入搜索页面
     * */
    private void openSearch() {
        // A new full-screen dialog is built each time search opens; search_list and searchTextView
        // are repointed at the views inside it.
        final Dialog dialog = new Dialog(SelectCourseRootActivity.this, R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.friend_search_dialog);
        TextView search_cancel = (TextView) dialog.findViewById(R.id.search_cancel);
        search_list = (ListView) dialog.findViewById(R.id.search_list);
        RelativeLayout searchlayout = (RelativeLayout) dialog.findViewById(R.id.search_layout);
        searchTextView = (TextView) dialog.findViewById(R.id.search_ret_text);
        searchlayout.setVisibility(View.VISIBLE);

        search_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancelling empties searchlist before the dialog is dismissed.
                searchlist.clear();
                dialog.dismiss();

            }
        });

        EditText search_edit = (EditText)dialog.findViewById(R.id.search_edit);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit that leaves text sends a new search; clearing the field hides the
                // results list.
                if(!StringUtils.isEmpty(s.toString()))
                {
                    searchCourse(s.toString());
                }
                else
                {
                    search_list.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dialog.show();
    }

    public void searchCourse(String name)
    {
        // A new client is built and its cache cleared for each search, and the session key is read
        // again from preferences.
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String session_key = share.getString("sessionkey", "0");
        // Only the first page of up to 15 matches is requested, with an empty knowledgeId.
        params.put("searchValue", name);
        params.put("knowledgeId", "");
        params.put("page", 1);
        params.put("rows", 15);
        params.put("token", session_key);

        kjh.post("https://www.courses-api.example/app/lesson/searchCoursePage", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                Gson gson = new Gson();
                SearchCourseTotalData rootData = new SearchCourseTotalData();
                rootData = gson.fromJson(t,SearchCourseTotalData.class);
                // A response lacking the data object hides the results like an empty one.
                if(rootData != null && rootData.getData() != null && rootData.getData().getList() != null && rootData.getData().getList().size() > 0) {
                    // Each successful search replaces the results list's adapter instead of adding
                    // to the old one.
                    SearchCourseListAdapter adapter = new SearchCourseListAdapter(SelectCourseRootActivity.this, rootData.getData().getList());
                    search_list.setVisibility(View.VISIBLE);
                    search_list.setAdapter(adapter);
                }
                else
                {
                    search_list.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // On failure the results list is left as it was.
                super.onFailure(errorNo, strMsg);

            }
        });

    }

    /**
     * 请求我的课程信息
     */
    private void requestMyBuyLessonInfo(String sessionkey ,String useId ,int kjType,int page ,boolean isRefresh)
    {

        // Shown before the request and cancelled in both callbacks, so every call shows exactly
        // one dialog for its own lifetime.
        final ProgressDialog pdialog = ProgressDialogUtils.getProgressDialog(SelectCourseRootActivity.this,
                                                                             getResources().getString(R.string.loading_data));
        pdialog.show();
        HttpConfig config = new HttpConfig() ;
        KJHttp kjhts = new KJHttp(config);
        kjhts.cleanCache();

        HttpParams params = new HttpParams();
        params.put("userid",useId);
        // rows is fixed at 15, which is the divisor used to derive totalPages from the response.
        params.put("kjType",kjType); // 0 所有课程 2直播课程 6点播课程
        params.put("page",page);
        params.put("rows",15);
        params.put("token", sessionkey);

        // The lesson list is fetched with GET, while search uses POST.
        kjhts.get("https://www.courses-api.example/app/account/getMyLesson", params, new
                HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        Gson gson = new Gson();
                        MyLessonRetData myLesson = new MyLessonRetData();
                        myLesson = gson.fromJson(t, MyLessonRetData.class);

                        if(SelectCourseRootActivity.this!=null&& !SelectCourseRootActivity.this.isFinishing()) {
                            pdialog.cancel();
                        }

						// When the stored key is the default "0", the list is hidden whatever the
						// response holds.
						if(!sessionkey.equals("0")) {
							if(myLesson.getList() != null && myLesson.getList().size() >0){
								// Page count is the quotient rounded up: 30 rows give 2, 31 give
								// 3. The list-size check above only lets non-empty results reach
								// this line.
								totalPages = (Integer.parseInt(myLesson.getTotalRow())+14)/(15) ;
								myCourseListView.setVisibility(View.VISIBLE);
								// This reads the method's isRefresh parameter captured by the
								// callback, not the field, so a later gesture cannot change how
								// this response is applied.
								if(isRefresh) {
									// A refresh builds a new adapter over the page's list and
									// stores it in the field, so the scroll listener then talks to
									// the new adapter.
									myLessonListAdapter = new MyCourseListAdapter(SelectCourseRootActivity.this, myLesson.getList());
									myCourseListView.setAdapter(myLessonListAdapter);
									myLessonListAdapter.notifyDataSetChanged();
								}
								else
								{
									// A load-more gives the page to setmList on the same adapter.
									myLessonListAdapter.setmList(myLesson.getList());
									myLessonListAdapter.notifyDataSetChanged();
								}
							}else if(isRefresh) {
								// An empty load-more page keeps the rows already shown.
								myCourseListView.setVisibility(View.GONE);
							}

						}
						else
						{
							// No stored session means no list is shown.
							myCourseListView.setVisibility(View.GONE);
						}
                        // Closes the pull indicator on every successful response, including empty
                        // or hidden results.
                        mylessonListView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        // Closes both the pull indicator and the progress dialog, so a failed
                        // request leaves no spinner.
                        super.onFailure(errorNo, strMsg);
                        mylessonListView.onRefreshComplete();
                        pdialog.cancel();
                        // Only a load-more moved pageIndex forward before the request, so only
                        // that case is undone. Example: a failed request for page 3 returns
                        // pageIndex to 2, and the next pull asks for page 3 again.
                        if(!isRefresh) {
                            pageIndex -- ;
                        }
                    }
                });
   }
    @Override
    protected void onDestroy() {
        // Adds nothing to the base class's teardown.
        super.onDestroy();
    }

}
