/*
 * Shows the user's purchased courses in a pull-to-refresh list, with tabs and a search dialog.
 * Credentials come from the "userInfo" preferences once in initWidget. Each tab click or pull
 * calls requestMyBuyLessonInfo, which GETs one 15-row page for the kjType that the tab maps to. A
 * refresh swaps in a new adapter, and a load-more passes the page to the current one. The fields
 * flag, pageIndex, totalPages and isRefresh are shared by the click handler, the refresh listener
 * and the request callbacks, so a change to one path means checking the others. The search dialog
 * posts each non-empty edit to a separate endpoint and shows the results in the dialog's own list.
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
import com.talbetec.angelwx.bean.MyLessonRetData;
import com.talbetec.angelwx.bean.SearchCourseData;
import com.talbetec.angelwx.bean.SearchCourseTotalData;
import com.talbetec.angelwx.util.ProgressDialogUtils;
import com.talbetec.angelwx.util.TimeUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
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

public class CourseSecondCategoryActivity extends BaseActivity {

    @BindView(id = R.id.fanhui, click = true)
    ImageView fanhui;
    @BindView(id = R.id.searchmycourse, click = true)
    ImageView searchmycourse;
    @BindView(id = R.id.all_my, click = true)
    TextView all_my;
    @BindView(id = R.id.all_live, click = true)
    TextView all_live;
    @BindView(id = R.id.all_video, click = true)
    TextView all_video;
    @BindView(id = R.id.mylessonListView)
    PullToRefreshListView mylessonListView;
    /**
     * The inner ListView of mylessonListView. The adapter is set on it, not on the pull-to-refresh
     * wrapper.
     */
    ListView myCourseListView;
    MyCourseListAdapter myLessonListAdapter;
    /**
     * Backing list of the first, empty adapter. After a refresh succeeds, a new adapter built
     * around the response list replaces it, so this list is no longer the one shown.
     */
    List<MyLessonData> list;
    private SharedPreferences share;
    /**
     * Read once in initWidget. "0" is the default when no key is stored, and the request callback
     * treats it as logged out.
     */
    private String session_key;
    private String userId;
    /**
     * Page count from the last non-empty response. It stays 0 until then, so with pageIndex 1 the
     * pull-up test fails and the no-more-data message is posted.
     */
    int totalPages;
    /**
     * Tracks the kind of the latest request, but the HTTP callbacks read their own captured
     * parameter, not this field.
     */
    boolean isRefresh = true;
    boolean isScrolling = false;
    /**
     * Selected tab. widgetClick sets 0, 1 and 2, which map to kjType 0, 2 and 6. The refresh
     * listener also maps 3 to kjType 3 and 4 to kjType 7.
     */
    int flag = 0;
    /**
     * One-based page last requested for the current tab, reset to 1 on each tab change.
     */
    int pageIndex = 1;
    ListView search_list;
    TextView searchTextView;
    private List<SearchCourseData> searchlist;
    /**
     * Created on the thread that builds the activity, so handleMessage runs on that thread.
     * Message 0 means there is no further page: it shows a toast and ends the pull-up animation
     * after the refresh callback has returned.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ViewInject.toast("已无更新的数据");
                mylessonListView.onRefreshComplete();
            }
        }

    };

    @Override
    public void setRootView() {
        // Window features must be requested before setContentView, so this order matters. The
        // screen is locked to portrait, and the translucent status and navigation flags are added
        // after the KitKat check whatever the version.
        super.setRootView();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.mycourse_info);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        fanhui.setOnClickListener(this);
        searchlist = new ArrayList<SearchCourseData>();
        searchmycourse.setOnClickListener(this);
        all_my.setOnClickListener(this);
        all_live.setOnClickListener(this);
        all_video.setOnClickListener(this);
        // The adapter starts with an empty list, so the view has something to draw before the
        // first response arrives.
        list = new ArrayList<MyLessonData>();
        myLessonListAdapter = new MyCourseListAdapter(this, list);
        // With PULL_FROM_END the library starts only pull-up loads from the bottom of the list.
        mylessonListView.setMode(Mode.PULL_FROM_END);
        myCourseListView = mylessonListView.getRefreshableView();
        myCourseListView.setAdapter(myLessonListAdapter);
        // The same preferences file and "sessionkey" key are read again in searchCourse.
        share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        session_key = share.getString("sessionkey", "0");
        userId = share.getString("userId", "0");
        // First load: tab 0 (kjType 0), page 1, with isRefresh true so the response replaces the
        // list.
        requestMyBuyLessonInfo(session_key, userId, 0, pageIndex, isRefresh);
        // 下拉刷新和上拉加载
        initPullToRefreshData();
        mylessonListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On every scroll-state change the adapter is given isScrolling and redrawn.
                // Returning to idle resets the flag to false.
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
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reloads pageIndex of the current tab with isRefresh true, so the response
                // replaces the whole list. pageIndex is not reset here.
                isRefresh = true;
                if (flag == 0) {
                    requestMyBuyLessonInfo(session_key, userId, 0, pageIndex, isRefresh);
                } else if (flag == 1) {
                    requestMyBuyLessonInfo(session_key, userId, 2, pageIndex, isRefresh);
                } else if (flag == 2) {
                    requestMyBuyLessonInfo(session_key, userId, 6, pageIndex, isRefresh);
                } else if (flag == 3) {
                    requestMyBuyLessonInfo(session_key, userId, 3, pageIndex, isRefresh);
                } else if (flag == 4) {
                    requestMyBuyLessonInfo(session_key, userId, 7, pageIndex, isRefresh);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                // This test is equivalent to pageIndex < totalPages. Example: with totalPages 3,
                // pageIndex 2 advances to 3 and requests page 3. At pageIndex 3 the else branch
                // posts message 0 instead.
                if (pageIndex <= totalPages && pageIndex != totalPages) {
                    // pageIndex is advanced before the request and moved back if the request
                    // fails, so a later pull-up asks for the failed page again.
                    pageIndex++;
                    int currentPage = pageIndex;
                    if (flag == 0) {
                        requestMyBuyLessonInfo(session_key, userId, 0, currentPage, isRefresh);
                    } else if (flag == 1) {
                        requestMyBuyLessonInfo(session_key, userId, 2, currentPage, isRefresh);
                    } else if (flag == 2) {
                        requestMyBuyLessonInfo(session_key, userId, 6, currentPage, isRefresh);
                    } else if (flag == 3) {
                        requestMyBuyLessonInfo(session_key, userId, 3, currentPage, isRefresh);
                    } else if (flag == 4) {
                        requestMyBuyLessonInfo(session_key, userId, 7, currentPage, isRefresh);
                    }
                } else {
                    // Sent through the handler instead of calling onRefreshComplete directly, so
                    // the end of the refresh is handled after this listener returns.
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                }
            }
        });
    }

    private void initPullToRefreshData() {
        // Timestamp for the last-updated label. It is set only here, at setup, and later loads do
        // not change it.
        String label = TimeUtil.formatDateTime(System.currentTimeMillis());

        // 下拉刷新的文本
        ILoadingLayout startLabels = mylessonListView.getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("正在刷新");// 刷新时
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setReleaseLabel("释放开始刷新");// 下拉达到一定距离时，显示的提示
        startLabels.setLastUpdatedLabel("最后更新时间:" + label);// 最后更新时间


        // 上拉加载的文本
        ILoadingLayout endLabels = mylessonListView.getLoadingLayoutProxy(false, true);
        endLabels.setRefreshingLabel("正在加载");// 加载时
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setReleaseLabel("释放开始加载");// 上拉达到一定距离时，显示的提示
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            // Switching tabs sets flag, which pull-to-refresh later maps to a kjType, highlights
            // the chosen tab and reloads its first page with isRefresh true.
            case R.id.all_live:
                flag = 1;
                isRefresh = true;
                pageIndex = 1;
                all_live.setTextColor(getResources().getColor(R.color.selected));
                all_my.setTextColor(getResources().getColor(R.color.plugin_camera_black));
                all_video.setTextColor(getResources().getColor(R.color.plugin_camera_black));
                requestMyBuyLessonInfo(session_key, userId, 2, pageIndex, isRefresh);
                break;
            case R.id.all_my:
                flag = 0;
                isRefresh = true;
                pageIndex = 1;
                all_live.setTextColor(getResources().getColor(R.color.plugin_camera_black));
                all_my.setTextColor(getResources().getColor(R.color.selected));
                all_video.setTextColor(getResources().getColor(R.color.plugin_camera_black));
                requestMyBuyLessonInfo(session_key, userId, 0, pageIndex, isRefresh);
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
            // fanhui closes the screen and searchmycourse opens the search dialog. Any other id
            // does nothing.
            case R.id.fanhui:
                finish();
                break;
            case R.id.searchmycourse:
                openSearch();
                break;
        }
    }

    private void openSearch() {
        // A new fullscreen dialog is built on each open. search_list and searchTextView are
        // reassigned to its views, so searchCourse's callback writes into the dialog opened most
        // recently.
        final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.friend_search_dialog);
        TextView cancel = (TextView) dialog.findViewById(R.id.search_cancel);
        search_list = (ListView) dialog.findViewById(R.id.search_list);
        final RelativeLayout searchLayout = (RelativeLayout) dialog.findViewById(R.id.search_layout);
        searchTextView = (TextView) dialog.findViewById(R.id.search_ret_text);
        searchLayout.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears searchlist before dismissing. The results on screen come from each
                // response's own list in a new adapter, not from searchlist.
                searchlist.clear();
                dialog.dismiss();
            }
        });
        EditText editText = (EditText) dialog.findViewById(R.id.search_edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change that leaves non-empty text sends a new search request. Clearing the
                // field hides the results without a request.
                if (!StringUtils.isEmpty(s.toString())) {
                    searchCourse(s.toString());
                } else {
                    search_list.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.show();
    }

    public void searchCourse(String searchValue) {
        // A new client is built for each call and its cache cleared before the post, so a repeated
        // search text still goes to the network.
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        String url = "https://app.example/app/lesson/searchCoursePage";
        HttpParams params = new HttpParams();
        // The session key is read again from preferences here, into locals that shadow the fields
        // of the same name.
        SharedPreferences share = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String session_key = share.getString("sessionkey", "0");
        params.put("searchValue", searchValue);
        // Only the first page of 15 matches is requested, with an empty knowledgeId.
        params.put("knowledgeId", "");
        params.put("page", 1);
        params.put("rows", 15);
        params.put("token", session_key);
        kjh.post(url, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson = new Gson();
                SearchCourseTotalData data = new SearchCourseTotalData();
                data = gson.fromJson(t, data.getClass());
                // Results are shown only when the response list is non-empty; otherwise, and for a
                // reply without data, the result list is hidden. A new adapter is created for each
                // response.
                if (data != null && data.getData() != null && data.getData().getList() != null && data.getData().getList().size() > 0) {
                    SearchCourseListAdapter fadapter = new SearchCourseListAdapter(CourseSecondCategoryActivity.this, data.getData().getList());
                    search_list.setVisibility(View.VISIBLE);
                    search_list.setAdapter(fadapter);
                } else {
                    search_list.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    private void requestMyBuyLessonInfo(final String sessionkey, String userId, int kjType, int page,
                                        final boolean isRefresh) {
        // A progress dialog is shown for every request, pull-to-refresh ones included, and both
        // callbacks close it.
        final ProgressDialog progressDialog = ProgressDialogUtils.getProgressDialog(this,
                getResources().getString(R.string.loading_data));
        progressDialog.show();
        int rows = 15;

        HttpConfig config = new HttpConfig();
        // As in searchCourse, a new client with its cache cleared is made per call, so each page
        // comes from the server.
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        String buyLessonUrl = "https://app.example/app/account/getMyLesson";
        HttpParams params = new HttpParams();
        params.put("userid", userId);
        params.put("kjType", kjType);
        params.put("page", page);
        params.put("rows", rows);
        params.put("token", sessionkey);
        kjh.get(buyLessonUrl, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                MyLessonRetData mybuyLessonData = new MyLessonRetData();
                Gson gson = new Gson();
                mybuyLessonData = gson.fromJson(t, mybuyLessonData.getClass());
                // On success the dialog is cancelled only if the activity is not finishing.
                if (CourseSecondCategoryActivity.this != null && !CourseSecondCategoryActivity.this.isFinishing()) {
                    progressDialog.cancel();
                }
                // sessionkey is the captured parameter. "0" is the default that initWidget reads
                // when no key is stored, and in that case the list is hidden whatever the response
                // holds.
                if (!sessionkey.equals("0")) {// 已经登录
                    if (mybuyLessonData.getList() != null && mybuyLessonData.getList().size() > 0) {
                        // totalPages is the row count divided by 15 (the fixed page size),
                        // rounded up: 30 rows give 2, 31 give 3.
                        totalPages = (Integer.parseInt(mybuyLessonData.getTotalRow()) + 14) / 15;
                        // Made visible again because an earlier empty refresh or a logged-out
                        // reply may have hidden it.
                        myCourseListView.setVisibility(View.VISIBLE);
                        // isRefresh true means the list is replaced through a new adapter; false
                        // means the returned page is handed to the current adapter with setmList.
                        if (isRefresh) {// 初次进入或者下拉刷新数据
                            myLessonListAdapter = new MyCourseListAdapter(CourseSecondCategoryActivity.this,
                                    mybuyLessonData.getList());
                            myCourseListView.setAdapter(myLessonListAdapter);
                            myLessonListAdapter.notifyDataSetChanged();
                        } else {// 上拉加载数据
                            myLessonListAdapter.setmList(mybuyLessonData.getList());
                            myLessonListAdapter.notifyDataSetChanged();
                        }
                    } else if (isRefresh) {
                        // Reached only by a refresh whose list is missing or empty. An empty page
                        // on pull-up leaves the current rows on screen.
                        myCourseListView.setVisibility(View.GONE);
                    }
                } else {// 没有登录
                    myCourseListView.setVisibility(View.GONE);
                }
                // Runs on every success outcome, including logged out and empty results, so the
                // pull animation always stops.
                mylessonListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // The failure path also ends the refresh animation and closes the dialog, so a
                // network error never leaves the spinner showing. A failed pull-up gives back its
                // page number.
                mylessonListView.onRefreshComplete();
                progressDialog.cancel();
                // isRefresh here is the method's parameter, not the field, so a tab click made
                // while the request is pending does not change whether the page index is rolled
                // back.
                if (!isRefresh) {
                    pageIndex--;
                }
            }
        });
    }


    /**
     * Adds nothing beyond the base class's onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
