/*
 * Shows the teacher's courses from the server as a paged list with type tabs, pull-up loading of
 * more pages and a search dialog. Every load goes through requestSpeakCourseInfo. A refresh (first
 * load, tab click) replaces the adapter, and a pull-up passes the new page to the existing
 * adapter. pageIndex, flag, isRefresh and totalPages are fields shared between the click, scroll
 * and refresh listeners and the HTTP callbacks, so each load path sets them before it sends a
 * request. When the last page is reached, a pull-up sends no request and instead posts a message
 * to the handler, which shows a toast.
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
import com.talbetec.angelwx.adapter.SearchCourseListAdapter;
import com.talbetec.angelwx.adapter.SpeakCourseAdapter;
import com.talbetec.angelwx.bean.SearchCourseData;
import com.talbetec.angelwx.bean.SearchCourseRetData;
import com.talbetec.angelwx.bean.SpeakCourseData;
import com.talbetec.angelwx.bean.SpeakCourseTotalData;
import com.talbetec.angelwx.util.ProgressDialogUtils;
import com.talbetec.angelwx.util.TimeUtil;
import com.gensee.net.RtComp;
import com.gensee.room.RtSdk;
import com.gensee.room.RtSimpleImpl;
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

/**
 * 课程列表展示
 */
public class SpeakCourseActivity extends BaseActivity {

    /**
     * The pull-to-refresh wrapper; the plain ListView inside it is kept in speakCourseListView,
     * and the two names differ only in letter case, so check which one a change targets.
     */
    @BindView(id = R.id.speakcourseListView)
    PullToRefreshListView speakcourseListView;

    @BindView(click = true, id = R.id.fanhui)
    ImageView fanhui;
    @BindView(click = true, id = R.id.all_my)
    TextView all_my;
    @BindView(click = true, id = R.id.all_live)
    TextView all_live;
    @BindView(click = true, id = R.id.all_video)
    TextView all_video;
    @BindView(click = true, id = R.id.searchmycourse)
    ImageView searchmycourse;
    TextView searchTextView;
    private ListView speakCourseListView;
    private SpeakCourseAdapter speakCourseAdapter;
    /**
     * One-based page number of the last request; pull-up raises it, tab clicks reset it to 1, and
     * a failed pull-up lowers it again.
     */
    int pageIndex = 1;
    /**
     * Course type sent as kjType: the tabs set 0, 2 or 6, and the refresh listeners also pass on 3
     * and 7.
     */
    int flag = 0;
    /**
     * True means the next response replaces the adapter; false means its list goes to setmList on
     * the current adapter.
     */
    boolean isRefresh = true;
    private List<SpeakCourseData> list;
    private RtSdk rtSdk;
    RtSimpleImpl simplImpl;
    private String number;
    private String rtParam;
    private SharedPreferences preferences;
    RtComp action;

    /**
     * 滑动监听是否停止
     */
    boolean isScrolling = false;
    /**
     * Page count from the last successful response, 0 before any. A pull-up before the first
     * response sees 1 >= 0 and only shows the toast.
     */
    int totalPages;

    /**
     * Window features must be requested before setContentView, which is why the layout is set
     * last. The translucent status flag is set once under the KitKat check and then again
     * unconditionally, together with translucent navigation.
     */
    @Override
    public void setRootView() {
        super.setRootView();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.speakcourse);
    }

    /**
     * The lists are created before the adapter and the adapter is attached before the first
     * request. That request uses page 1, type 0 and refresh, so its response replaces this empty
     * adapter.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        fanhui.setOnClickListener(this);
        searchlist = new ArrayList<SearchCourseData>();
        list = new ArrayList<SpeakCourseData>();
        searchmycourse.setOnClickListener(this);
        all_my.setOnClickListener(this);
        all_live.setOnClickListener(this);
        all_video.setOnClickListener(this);
        preferences = getPreferences(Context.MODE_PRIVATE);
        rtSdk = new RtSdk();
        speakCourseAdapter = new SpeakCourseAdapter(this, list);
        // Only the pull-up gesture at the end of the list is enabled.
        speakcourseListView.setMode(Mode.PULL_FROM_END);
        speakCourseListView = speakcourseListView.getRefreshableView();
        speakCourseListView.setAdapter(speakCourseAdapter);
        //请求课程数据
        requestSpeakCourseInfo(pageIndex, flag, isRefresh);
        //初始化下拉刷新数据
        initPullToRefreshData();
        // Tells the adapter whether the list is moving and rebinds the visible rows on each state
        // change, so rows can react to the flag.
        speakcourseListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //记录滑动状态并通知适配器
                if (scrollState == SCROLL_STATE_IDLE) {
                    isScrolling = false;
                    speakCourseAdapter.setScroll(isScrolling);
                    speakCourseAdapter.notifyDataSetChanged();
                } else {
                    isScrolling = true;
                    speakCourseAdapter.setScroll(isScrolling);
                    speakCourseAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        speakcourseListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Keeps the current pageIndex and flag and marks the load as a refresh. A flag
                // outside 0, 2, 3, 6 and 7 sends no request.
                isRefresh = true;
                if (flag == 0) {
                    requestSpeakCourseInfo(pageIndex, 0, isRefresh);
                } else if (flag == 2) {//直播课程
                    requestSpeakCourseInfo(pageIndex, 2, isRefresh);
                } else if (flag == 6) {//录播课程
                    requestSpeakCourseInfo(pageIndex, 6, isRefresh);
                } else if (flag == 3) {
                    requestSpeakCourseInfo(pageIndex, 3, isRefresh);
                } else if (flag == 7) {
                    requestSpeakCourseInfo(pageIndex, 7, isRefresh);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                // Equivalent to pageIndex >= totalPages. For example, with totalPages 3 and
                // pageIndex 3, message 0 ends the pull without a request; with pageIndex 2 it
                // becomes 3 and page 3 is requested.
                if (pageIndex > totalPages || pageIndex == totalPages) {
                    Message message = new Message();
                    message.what = 0;
                    handler.sendMessage(message);
                } else {
                    // Raised before the request; onFailure lowers it again when the load is not a
                    // refresh.
                    pageIndex++;
                    if (flag == 0) {
                        requestSpeakCourseInfo(pageIndex, 0, isRefresh);
                    } else if (flag == 2) {//直播课程
                        requestSpeakCourseInfo(pageIndex, 2, isRefresh);
                    } else if (flag == 6) {//录播课程
                        requestSpeakCourseInfo(pageIndex, 6, isRefresh);
                    } else if (flag == 3) {
                        requestSpeakCourseInfo(pageIndex, 3, isRefresh);
                    } else if (flag == 7) {
                        requestSpeakCourseInfo(pageIndex, 7, isRefresh);
                    }
                }
            }
        });
    }

    /**
     * 上拉加载时已无更多数据的提示
     */
    Handler handler = new Handler() {
        // Created on the main thread, so messages run there after the sending listener returns.
        // Code 0 shows the toast and ends the pull-up indicator; other codes are ignored.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    ViewInject.toast("已无更新的数据");
                    speakcourseListView.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void widgetClick(View v) {
        // Receives clicks from the views bound with click = true, which are also registered
        // explicitly in initWidget.
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.fanhui:
                finish();
                break;
            case R.id.searchmycourse:
                openSearch();
                break;
            case R.id.all_my:
                // Each tab click sets the type, marks the load as a refresh so the adapter is
                // replaced, and highlights only the chosen tab. The request asks for page 1.
                flag = 0;
                isRefresh = true;
                pageIndex = 1;
                all_live.setTextColor(getResources().getColor(R.color.plugin_camera_black));
                all_my.setTextColor(getResources().getColor(R.color.selected));
                all_video.setTextColor(getResources().getColor(R.color.plugin_camera_black));
                requestSpeakCourseInfo(pageIndex, flag, isRefresh);
                break;
            case R.id.all_live:
                flag = 2;
                isRefresh = true;
                pageIndex = 1;
                all_live.setTextColor(getResources().getColor(R.color.selected));
                all_my.setTextColor(getResources().getColor(R.color.plugin_camera_black));
                all_video.setTextColor(getResources().getColor(R.color.plugin_camera_black));
                requestSpeakCourseInfo(pageIndex, flag, isRefresh);
                break;
            case R.id.all_video:
                flag = 6;
                isRefresh = true;
                pageIndex = 1;
                all_video.setTextColor(getResources().getColor(R.color.selected));
                all_live.setTextColor(getResources().getColor(R.color.plugin_camera_black));
                all_my.setTextColor(getResources().getColor(R.color.plugin_camera_black));
                requestSpeakCourseInfo(pageIndex, flag, isRefresh);
                break;
            default:
                break;
        }
    }

    ListView search_list;

    /**
     * Builds a new full-screen dialog on each call. The search_list and searchTextView fields are
     * pointed at this dialog's views, and the callbacks in searchCourse write to them. Cancel
     * clears searchlist and dismisses the dialog.
     */
    private void openSearch() {
        final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.friend_search_dialog);
        TextView search_cancel = (TextView) dialog.findViewById(R.id.search_cancel);
        search_list = (ListView) dialog.findViewById(R.id.search_list);
        RelativeLayout search_layout = (RelativeLayout) dialog.findViewById(R.id.search_layout);
        searchTextView = (TextView) dialog.findViewById(R.id.search_ret_text);
        search_layout.setVisibility(View.VISIBLE);
        search_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchlist.clear();
                dialog.dismiss();
            }
        });
        EditText search_edit = (EditText) dialog.findViewById(R.id.search_edit);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change that leaves non-empty text sends its own request, and whichever
                // response arrives last sets the list. Empty text only hides the result list.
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

    private List<SearchCourseData> searchlist;

    /**
     * Posts the search text with page 1, 15 rows, an empty knowledgeId and the token from the
     * "userInfo" preferences, which is "0" if absent. A non-empty result gets a new adapter and is
     * shown; a null result or an empty list hides the list. Failure leaves the list as it was.
     */
    public void searchCourse(String searchvalue) {
        HttpConfig config = new HttpConfig();
        KJHttp http = new KJHttp(config);
        // Clears KJHttp's cache before posting.
        http.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String sessionKey = preferences.getString("sessionkey", "0");
        params.put("searchValue", searchvalue);
        params.put("knowledgeId", "");
        params.put("page", 1);
        params.put("rows", 15);
        params.put("token", sessionKey);
        http.post("https://www.course-portal.example/app/lesson/searchCoursePage", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson = new Gson();
                SearchCourseRetData searchCourseRetData = new SearchCourseRetData();
                searchCourseRetData = gson.fromJson(t, SearchCourseRetData.class);
                // Gson returns null for an empty body, so the first check covers that case as well
                // as a missing list.
                if (searchCourseRetData != null && searchCourseRetData.getList() != null && searchCourseRetData.getList().size() > 0) {
                    SearchCourseListAdapter searchAdapter = new SearchCourseListAdapter(SpeakCourseActivity.this, searchCourseRetData.getList());
                    search_list.setVisibility(View.VISIBLE);
                    search_list.setAdapter(searchAdapter);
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

    /**
     * 下拉刷新数据的初始化
     */
    private void initPullToRefreshData() {
        // The "last updated" text is built once, when this runs, and is not changed by later
        // loads.
        String label = TimeUtil.formatDateTime(System.currentTimeMillis());
        //下拉刷新时，显示提示消息
        ILoadingLayout loadingLayoutProxy = speakcourseListView.getLoadingLayoutProxy(true,
                false);
        loadingLayoutProxy.setRefreshingLabel("正在刷新");// 刷新时
        loadingLayoutProxy.setPullLabel("下拉刷新");// 下来Pull的时候
        loadingLayoutProxy.setReleaseLabel("释放开始刷新");// 释放的时候
        loadingLayoutProxy.setLastUpdatedLabel("最后更新时间:" + label);
        // Get Load-Layout
        ILoadingLayout endLoadingLayoutProxy = speakcourseListView.getLoadingLayoutProxy(
                false, true);
        endLoadingLayoutProxy.setRefreshingLabel("正在加载");// 刷新时
        endLoadingLayoutProxy.setPullLabel("上拉加载更多");// 下来Pull的时候
        endLoadingLayoutProxy.setReleaseLabel("释放开始加载");// 释放的时候
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 请求课程数据
     *
     * @param pageIndex
     * @param kjType
     */
    private void requestSpeakCourseInfo(int pageIndex, int kjType, final boolean isRefresh) {
        final ProgressDialog progressDialog = ProgressDialogUtils.getProgressDialog(this, getResources().getString(R.string.loading_data));
        progressDialog.show();
        HttpConfig config = new HttpConfig();
        KJHttp http = new KJHttp(config);
        http.cleanCache();
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userToken = preferences.getString("sessionkey", "0");
        String userId = preferences.getString("userId", "0");
        HttpParams params = new HttpParams();
        params.put("page", pageIndex);
        params.put("rows", 15);
        params.put("teacher", userId);
        params.put("kjType", kjType);
        params.put("token", userToken);
        http.post("https://www.course-portal.example/app/lesson/FindAllOpenLessons", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                progressDialog.cancel();
                Gson gson = new Gson();
                SpeakCourseTotalData speakCourseTotalData = new SpeakCourseTotalData();
                speakCourseTotalData = gson.fromJson(t, SpeakCourseTotalData.class);
                // totalPage arrives as a string. A non-numeric value throws NumberFormatException
                // here, after the dialog is already cancelled, and the adapter is not updated.
                totalPages = Integer.parseInt(speakCourseTotalData.getData().getTotalPage());
                if (isRefresh) {
                    // Replacing the field means the scroll listener afterwards calls setScroll on
                    // this new adapter. The list built in initWidget is no longer used.
                    speakCourseAdapter = new SpeakCourseAdapter(SpeakCourseActivity.this, speakCourseTotalData.getData().getList());
                    speakCourseListView.setAdapter(speakCourseAdapter);
                    speakCourseAdapter.notifyDataSetChanged();
                } else {
                    // How the new page is merged with the rows already shown is decided inside
                    // setmList.
                    speakCourseAdapter.setmList(speakCourseTotalData.getData().getList());
                    speakCourseAdapter.notifyDataSetChanged();
                }
                // Ends the header or footer indicator for both kinds of load.
                speakcourseListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                speakcourseListView.onRefreshComplete();
                progressDialog.cancel();
                // A failed pull-up gives back its page number, so the next one asks for it again.
                if (!isRefresh) {
                    SpeakCourseActivity.this.pageIndex--;
                }
            }
        });
    }
}
