/*
 * Shows a paged list of training courses in a pull-to-refresh list and offers a full-screen search
 * dialog over the course catalogue. initWidget builds the list, loads page 1 and wires the scroll
 * and refresh listeners. Pulling up advances pageIndex while it is below totalPages; otherwise it
 * posts a message to the handler, which shows a toast and ends the refresh. requestTrainPanInfo
 * reads the user id and session key from the "userInfo" preferences and fetches 20 rows per page.
 * On a refresh it swaps in a new adapter; on a later page it hands the rows to the current one.
 * The search dialog sends a query on every text change and lists up to five hits.
 */
package com.talbetec.angelwx.activity;

import android.app.Activity;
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
import com.talbetec.angelwx.adapter.SearchCourseListAdapter;
import com.talbetec.angelwx.adapter.TrainPlanListAdapter;
import com.talbetec.angelwx.bean.SearchCourseData;
import com.talbetec.angelwx.bean.SearchCourseTotalData;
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
import org.kymjs.kjframe.utils.StringUtils;

//培训课程
public class TrainPlanCourseActivity extends BaseActivity {

    /**
     * Pull-to-refresh wrapper; the plain ListView inside it is taken out in initWidget and kept in
     * trainPlanListView.
     */
    @BindView(id = R.id.trainplanListView)
    PullToRefreshListView trainplanListView;

    //刷新和下拉的时候需要
    TrainPlanListAdapter mAdapter;
    /**
     * Empty list the first adapter is built on; the server results never go into it, because
     * refreshes build a new adapter from the response list.
     */
    private List<TrainCourseData> list;
    /**
     * Inner ListView of trainplanListView; adapters are set on it and its visibility follows
     * whether a page came back with rows.
     */
    ListView trainPlanListView;

    @BindView(id = R.id.fanhui, click = true)
    ImageView fanhui;

    @BindView(id = R.id.searchmycourse, click = true)
    ImageView searchmycourse;
    /**
     * Bound only once openSearch has inflated the dialog, so it is null before the first search is
     * opened.
     */
    TextView searchTextView;

    /**
     * Assigned in openSearch and then used by searchCourse's callback, so a search request must
     * come from an open dialog.
     */
    ListView search_list;

    private List<SearchCourseData> searchlist;


    /**
     * Last page requested, starting at 1; only a pull-up that passes the totalPages check moves it
     * forward.
     */
    int pageIndex = 1;
    /**
     * Shared between the refresh listener and requestTrainPanInfo; true replaces the adapter,
     * false hands the rows to the current one.
     */
    boolean isRefresh = true;//是否是刷新的动作
    /**
     * Stays 0 until the first response with rows arrives, so a pull-up before then shows the
     * no-more-data toast.
     */
    int totalPages;
    /**
     * Mirrors the list's scroll state so the adapter can tell whether a fling is in progress.
     */
    boolean isScrolling = false;//表示是否在滚动
    /**
     * Created while the activity is being built, so it runs on the main thread and may touch the
     * list views. Message 0 is the only case it handles.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                ViewInject.toast("已无更新的数据");
                trainplanListView.onRefreshComplete();
            }
        }
    };

    @Override
    public void setRootView() {
        super.setRootView();
        // Window features must be requested before setContentView, which is why they come ahead of
        // it here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Translucent status bar flags exist from KITKAT on; the same flag is added again below
        // without the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 激活状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 激活导航栏
        setContentView(R.layout.trainplan_course);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        fanhui.setOnClickListener(this);

        searchlist = new ArrayList<>();

        searchmycourse.setOnClickListener(this);
        //设置上拉
        trainplanListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Adapters must go on the inner ListView; the wrapper only adds the pull headers and
        // footers.
        trainPlanListView = trainplanListView.getRefreshableView();

        list = new ArrayList<>();
        mAdapter = new TrainPlanListAdapter(this, list);
        trainPlanListView.setAdapter(mAdapter);

        // First load uses pageIndex 1 and isRefresh true, so the response replaces this empty
        // adapter.
        requestTrainPanInfo(pageIndex, isRefresh);

        initPullToRefreshData();

        // Idle sets the flag false and tells the adapter at once. Any other state first passes the
        // previous flag value to the adapter and only then sets it to true.
        trainplanListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    isScrolling = false;
                    mAdapter.setScroll(isScrolling);
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.setScroll(isScrolling);
                    mAdapter.notifyDataSetChanged();
                    isScrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The list was put in PULL_FROM_END mode, so pull-up is the gesture that normally reaches
        // this listener.
        trainplanListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reloads whatever pageIndex currently holds, not page 1, and replaces the adapter
                // with that page's rows.
                isRefresh = true;
                requestTrainPanInfo(pageIndex, isRefresh);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = false;
                // Equivalent to pageIndex < totalPages. With totalPages 3, page 2 advances to 3
                // and loads it, while page 3 goes to the else branch. The else branch posts a
                // message rather than calling onRefreshComplete directly.
                if (pageIndex <= totalPages && pageIndex != totalPages) {
                    pageIndex++;
                    requestTrainPanInfo(pageIndex, isRefresh);
                } else {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            //搜索
            case R.id.searchmycourse:
                openSearch();
                break;
            case R.id.fanhui:
                finish();
                break;
        }
    }

    //打开搜索
    private void openSearch() {
        // A new dialog and new view references are created on each open; search_list and
        // searchTextView are repointed at the newest one.
        final Dialog dialog = new Dialog(TrainPlanCourseActivity.this, R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.friend_search_dialog);


        TextView cancel = (TextView) dialog.findViewById(R.id.search_cancel);

        search_list = (ListView) dialog.findViewById(R.id.search_list);
        final RelativeLayout search_layout = (RelativeLayout) dialog.findViewById(R.id.search_layout);
        searchTextView = (TextView) dialog.findViewById(R.id.search_ret_text);
        search_layout.setVisibility(View.VISIBLE);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clears the shared search list before closing, so a reopened dialog does not
                // start with old entries in it.
                searchlist.clear();
                dialog.dismiss();
            }
        });

        EditText edit = (EditText) dialog.findViewById(R.id.search_edit);
        edit.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Each keystroke that leaves text sends its own request, so replies can arrive out
                // of order and the last to land wins. Clearing the box hides the results instead.
                if (!StringUtils.isEmpty(s.toString())) {
                    searchCourse(s.toString());
                } else {
                    search_list.setVisibility(View.GONE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {


            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        dialog.show();
    }

    /**
     * 培训课程
     */
    private void requestTrainPanInfo(final int pageIndex, final boolean isRefresh) {
        // A blocking progress dialog covers every page load. Both callbacks cancel it.
        final ProgressDialog progressDialog = ProgressDialogUtils.getProgressDialog(TrainPlanCourseActivity.this, getResources().getString(R.string.loading_data));
        progressDialog.show();
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        // Each request builds its own KJHttp client and clears its cache, so pages are always
        // fetched fresh.
        kjh.cleanCache();

        // Missing preferences fall back to "0" for both the session key and the user id, and the
        // request is still sent.
        SharedPreferences sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        final String sessionkey = sp.getString("sessionkey", "0");
        String userId = sp.getString("userId", "0");


        HttpParams params = new HttpParams();
        params.put("userid", userId);
        // The page number and the fixed 20 rows must match the divisor used when totalPages is
        // worked out below.
        params.put("page", pageIndex);
        params.put("rows", 20);
        params.put("token", sessionkey);

        String url = "https://www.training-portal.example/app/lesson/getAppPlan";

        kjh.get(url, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                progressDialog.cancel();
                Gson gson = new Gson();
                TrainPlanCourseRetData retData = new TrainPlanCourseRetData();
                retData = gson.fromJson(t, TrainPlanCourseRetData.class);
                // A response with an empty or null list hides the list and leaves totalPages and
                // the adapter as they were.
                if (retData.getList() != null && retData.getList().size() > 0) {
                    String totalRow = retData.getTotalRow();
                    int rows = Integer.parseInt(totalRow);
                    // The page count is derived from totalRow at 20 rows per page, rounded up:
                    // 45 rows give 3 pages, 40 give 2. It is only updated when a response
                    // carries a non-empty list.
                    totalPages = (rows + 19) / 20;
                    trainPlanListView.setVisibility(View.VISIBLE);
                    // A refresh binds a new adapter to the response list and stores it in
                    // mAdapter, so the scroll listener and later pages act on it.
                    if (isRefresh) {
                        TrainPlanListAdapter adapter = new TrainPlanListAdapter(TrainPlanCourseActivity.this, retData.getList());
                        trainPlanListView.setAdapter(adapter);
                        mAdapter = adapter;
                        adapter.notifyDataSetChanged();
                    } else {
                        // Later pages go to the current adapter through setmList; what it does
                        // with the earlier rows is decided inside the adapter.
                        mAdapter.setmList(retData.getList());
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    trainPlanListView.setVisibility(View.GONE);
                }
                // Called on both the rows and the empty path so the pull indicator never stays
                // stuck.
                trainplanListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                progressDialog.cancel();
                // Ends the pull animation on failure too; pageIndex is left where it was, even if
                // a pull-up had already raised it.
                trainplanListView.onRefreshComplete();
            }
        });
    }


    /**
     * 设置下拉刷新和上拉加载的提示文字
     */
    private void initPullToRefreshData() {
        // The last-updated label is fixed to the moment the labels are set up; refreshes do not
        // change it.
        String label = TimeUtil.formatDateTime(System.currentTimeMillis());

        // 刷新的操作
        ILoadingLayout startLabels = trainplanListView.getLoadingLayoutProxy(
                true, false);
        startLabels.setRefreshingLabel("正在刷新");// 刷新时
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setReleaseLabel("释放开始刷新");// 下拉到一定距离时，显示的提示
        startLabels.setLastUpdatedLabel("最后更新时间:" + label);// 最后更新时间

        // 加载的操作
        ILoadingLayout endLabels = trainplanListView.getLoadingLayoutProxy(
                false, true);
        endLabels.setRefreshingLabel("正在加载");// 加载时
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setReleaseLabel("释放开始加载");// 上拉到一定距离时，显示的提示

    }

    /**
     * Runs from the dialog's text watcher and writes into search_list, so it needs openSearch to
     * have run first.
     */
    public void searchCourse(String searchtext) {
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();

        SharedPreferences sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        final String sessionkey = sp.getString("sessionkey", "0");
        params.put("searchValue", searchtext);
        // Searches over every knowledge area and asks only for the first five matches.
        params.put("knowledgeId", "");
        params.put("page", 1);
        params.put("rows", 5);
        params.put("token", sessionkey);
        String url = "https://www.training-portal.example/app/lesson/searchCoursePage";
        kjh.post(url, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson = new Gson();
                SearchCourseTotalData retData = new SearchCourseTotalData();
                retData = gson.fromJson(t, SearchCourseTotalData.class);
                // Each reply builds a new adapter over its own list; the searchlist field is not
                // filled from it.
                if (retData.getData().getList() != null && retData.getData().getList().size() > 0) {
                    SearchCourseListAdapter adapter = new SearchCourseListAdapter(TrainPlanCourseActivity.this, retData.getData().getList());
                    search_list.setVisibility(View.VISIBLE);
                    search_list.setAdapter(adapter);
                } else {
                    // An empty result hides the list, and so does cleared input. A failed request
                    // leaves whatever is already on screen.
                    search_list.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
