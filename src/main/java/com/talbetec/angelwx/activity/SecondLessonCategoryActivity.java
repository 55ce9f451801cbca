/*
 * Shows a paged list of open lessons for one knowledge category, whose id and name arrive as the
 * intent extras kId and kName, along with a grid of its sub-categories, a category popup and a
 * course search dialog. The tab clicks in widgetClick store three filter codes in flag, group1 and
 * group2. Each list request turns these codes into lessonCost, kjType and type parameters for the
 * FindAllOpenLessons call. mFlag chooses between the two list requests: one always sends the
 * intent's kId, the other sends mKid, which is set by the popup through categoryHandler or by a
 * com.electric.categorylist.change broadcast. pageIndex, totalPages and isRefresh are shared by
 * the tabs, the pull-up loader and the response callbacks; the tabs, the popup pick and the
 * broadcast each set pageIndex to 1 and isRefresh to true before requesting. A response either
 * attaches a new courseAdapter or hands its page to the existing one.
 */
package com.talbetec.angelwx.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.LessonSecondCategoryGridAdapter;
import com.talbetec.angelwx.adapter.LessonSecondCategoryGridAdapter1;
import com.talbetec.angelwx.adapter.SearchCourseListAdapter;
import com.talbetec.angelwx.adapter.SecondCourseListAdapter;
import com.talbetec.angelwx.bean.AllCourseCategoryData;
import com.talbetec.angelwx.bean.FindAllOpenLessonsRetData;
import com.talbetec.angelwx.bean.OpenLessonsData;
import com.talbetec.angelwx.bean.SearchCourseData;
import com.talbetec.angelwx.bean.SearchCourseTotalData;
import com.talbetec.angelwx.bean.ThreeLevelClassificationFirstData;
import com.talbetec.angelwx.bean.ThreeLevelClassificationRetData;
import com.talbetec.angelwx.fragment.CourseCategoryPopWindow;
import com.talbetec.angelwx.util.ProgressDialogUtils;
import com.talbetec.angelwx.util.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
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
 * 二级分类课程列表
 */
public class SecondLessonCategoryActivity extends BaseActivity {

    /**
     * Back arrow; widgetClick handles its id by finishing the activity.
     */
    @BindView(click = true, id = R.id.fanhui)
    ImageView fanhui;
    /**
     * Search icon; its click opens the search dialog built in openSearch.
     */
    @BindView(click = true, id = R.id.searchmycourse)
    ImageView searchmycourse;
    /**
     * Filter icon; its click fetches the full category list and shows the category popup once the
     * reply arrives.
     */
    @BindView(click = true, id = R.id.flt)
    ImageView flt;
    /**
     * The all tab, which clears all three filter codes back to 0.
     */
    @BindView(click = true, id = R.id.all_mycourse)
    TextView all_mycourse;
    /**
     * Free tab of the cost group; sets flag to 1, which the list requests send as lessonCost 0.
     */
    @BindView(click = true, id = R.id.all_free)
    TextView all_free;
    /**
     * Paid tab of the cost group; sets flag to 2, which the list requests send as lessonCost 1.
     */
    @BindView(click = true, id = R.id.all_cost)
    TextView all_cost;
    /**
     * Live tab of the course-kind group; sets group1 to 3, sent as kjType 2.
     */
    @BindView(click = true, id = R.id.all_live)
    TextView all_live;
    /**
     * Bunch tab of the course-kind group; sets group1 to 4, sent as kjType 6.
     */
    @BindView(click = true, id = R.id.all_bunch)
    TextView all_bunch;
    /**
     * Hot tab of the ordering group; sets group2 to 5, sent as type 1.
     */
    @BindView(click = true, id = R.id.all_hot)
    TextView all_hot;
    /**
     * Latest tab of the ordering group; sets group2 to 6, sent as type 0.
     */
    @BindView(click = true, id = R.id.all_latest)
    TextView all_latest;
    /**
     * Header title, filled from the intent extra kName in initWidget.
     */
    @BindView(id = R.id.secondcategory_name)
    TextView secondcategory_name;

    /**
     * Cost filter code passed as the cost argument of both list requests: 0 sends no lessonCost, 1
     * sends lessonCost 0, 2 sends lessonCost 1.
     */
    int flag = 0;
    /**
     * Course-kind filter code passed as the category argument: 0 sends no kjType, 3 sends kjType
     * 2, 4 sends kjType 6. The request methods also map 7 to kjType 3 and 8 to kjType 7.
     */
    int group1 = 0;
    /**
     * Ordering filter code passed as the type argument: 0 sends no type parameter, 5 sends type 1,
     * 6 sends type 0.
     */
    int group2 = 0;

    /**
     * Page most recently requested, starting at 1. Both list requests fix rows at 5, so page n
     * covers rows 5n-4 to 5n.
     */
    int pageIndex = 1;
    /**
     * Page count from the last successful list response. It stays 0 until a response arrives, so a
     * pull-up before then finds pageIndex 1 above 0 and only shows the no-more-data toast.
     */
    int totalPages;
    /**
     * Value copied into each request's refresh argument when the call is made. True makes the
     * response attach a new adapter; false hands the page to the current one.
     */
    boolean isRefresh = true;
    /**
     * Extra 全部 entry carrying the intent kId instead of a sub-category id. Both grid loaders put
     * it first in msgData.
     */
    ThreeLevelClassificationFirstData categoryData;
    /**
     * Pull-to-refresh wrapper; the inner ListView it wraps is kept in indexlessonListView.
     */
    PullToRefreshListView ptrlSpecialTrain;
    /**
     * Replaced by a new instance whenever a refreshing response arrives. Pull-up responses and the
     * scroll listener act on whichever instance this field holds at that moment.
     */
    SecondCourseListAdapter courseAdapter;
    /**
     * Grid rows, rebuilt from scratch on each doFindLessonCategory response: categoryData first,
     * then the returned sub-categories.
     */
    ArrayList<ThreeLevelClassificationFirstData> msgData;
    /**
     * Sub-category grid. It stays hidden or keeps its previous adapter when a response returns no
     * sub-categories.
     */
    GridView moreSub_sub_gv;
    LessonSecondCategoryGridAdapter mGridAdapter;
    LessonSecondCategoryGridAdapter1 mGridAdapter1;
    /**
     * The ListView inside ptrlSpecialTrain; refreshing responses attach their new adapter to it.
     */
    ListView indexlessonListView;
    /**
     * Empty list that the first adapter is built on, so the list has an adapter before any
     * response arrives.
     */
    ArrayList<OpenLessonsData> list;
    private List<SearchCourseData> searchlist;
    TextView searchTextView;
    /**
     * Result list of the current search dialog. openSearch assigns it and searchCourse responses
     * fill or hide it.
     */
    ListView search_list;
    /**
     * Scroll flag handed to courseAdapter.setScroll by the scroll listener.
     */
    boolean isScrolling = false;
    /**
     * Progress dialog of the intent-kId list request. It is kept in a field so onDestroy can
     * dismiss it, whereas the mKid request keeps its dialog in a local.
     */
    ProgressDialog progressDialog;
    int freshFlag = 0;

    // Takes the category id picked in the 筛选 popup as a broadcast with what == 1 takes its kId.
    Handler categoryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message's what value is the category id itself; for example, what 42 becomes
            // mKid "42".
            int what = msg.what;
            mKid = String.valueOf(what);
            mFlag = 1;
            pageIndex = 1;
            isRefresh = true;
            // Reloads from page 1 with whatever cost, kind and ordering codes are currently
            // selected.
            requestSecondCategoryAllCourse2(pageIndex, isRefresh, flag, group1, group2, mKid);
        }
    };
    /**
     * Created while the activity is constructed, so it posts to that thread's looper. The pull-up
     * listener sends what 0 when no later page exists. The footer must be closed here because no
     * request will call onRefreshComplete.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ViewInject.toast("已无更新的数据");
                ptrlSpecialTrain.onRefreshComplete();
            }
        }
    };

    /**
     * mFlag selects which kId the list requests use. It starts at 2 (intent kId) until a broadcast
     * or a pick in the 筛选 popup changes it.
     */
    private int mFlag = 2;//1：按广播传入的 kId 请求课程，2：按页面传入的 kId 请求课程
    /**
     * Category id sent by requestSecondCategoryAllCourse2; empty until the popup or a broadcast
     * sets it. A broadcast overwrites it even when its what is 2, but mFlag 2 keeps it unused.
     */
    private String mKid = "";

    /**
     * The window feature and orientation are requested before setContentView, because
     * requestWindowFeature has no effect once content has been added. The layout is therefore set
     * last. The screen is locked to portrait, with translucent status and navigation bars.
     */
    @Override
    public void setRootView() {
        super.setRootView();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_TRANSLUCENT_STATUS only exists from API 19 (KITKAT), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        this.setContentView(R.layout.aty_secondcategory_list);
    }

    /**
     * Reads kName and kId from the intent extras; an intent without extras makes getExtras()
     * return null and this method throws. It builds the list on an empty adapter, starts the
     * sub-category and first-page requests, registers the broadcast receiver, and then installs
     * the scroll and pull listeners.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        // kName is also handed to both grid adapters later, as their title text.
        secondcategory_name.setText(getIntent().getExtras().getString("kName"));
        moreSub_sub_gv = (GridView) this.findViewById(R.id.moresub_sub_gv);
        ptrlSpecialTrain = (PullToRefreshListView) findViewById(R.id.courselistView);
        list = new ArrayList<OpenLessonsData>();
        searchlist = new ArrayList<SearchCourseData>();
        courseAdapter = new SecondCourseListAdapter(SecondLessonCategoryActivity.this, list);
        // Only pulling up from the end of the list is enabled; in this library that fires
        // onPullUpToRefresh on the OnRefreshListener2 set below.
        ptrlSpecialTrain.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        categoryData = new ThreeLevelClassificationFirstData();
        categoryData.setKnowledgeName("全部");
        categoryData.setId(getIntent().getExtras().getString("kId"));
        // The adapter is attached to the inner ListView, not to the wrapper, so later setAdapter
        // calls in the responses must use indexlessonListView as well.
        indexlessonListView = ptrlSpecialTrain.getRefreshableView();
        indexlessonListView.setAdapter(courseAdapter);
        fanhui.setImageResource(R.drawable.back_selector);
        fanhui.setOnClickListener(this);
        all_mycourse.setOnClickListener(this);
        all_free.setOnClickListener(this);
        all_cost.setOnClickListener(this);
        all_live.setOnClickListener(this);
        all_bunch.setOnClickListener(this);
        all_hot.setOnClickListener(this);
        all_latest.setOnClickListener(this);
        searchmycourse.setOnClickListener(this);
        flt.setOnClickListener(this);
        // Both requests are asynchronous and neither waits for the other, so the grid and the
        // first page may appear in either order.
        requestSecondCategoryCourse();
        initPullToRefreshData();
        // The first page goes through the intent-kId request because mFlag starts at 2, and all
        // filter codes are 0, so no filter parameters are sent.
        requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);
        // The receiver is registered only here and unregistered in onDestroy, which keeps the two
        // calls paired for each activity instance.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.electric.categorylist.change");
        SecondLessonCategoryActivity.this.registerReceiver(categorylistReceiver, filter);

        moreSub_sub_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }

        });

        // Passes the moving or stopped state to the adapter, and notifyDataSetChanged rebinds the
        // visible rows, so images held back during a fling load once the list settles.
        ptrlSpecialTrain.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 这里可以得到 listview 具体状态
                if (scrollState == SCROLL_STATE_IDLE) {
                    isScrolling = false;
                    // listview 停止滑动，加载完 view，相关图片加载请求数据
                    courseAdapter.setScroll(isScrolling);
                    courseAdapter.notifyDataSetChanged();
                } else {
                    // 停止加载图片
                    courseAdapter.setScroll(isScrolling);
                    courseAdapter.notifyDataSetChanged();
                    isScrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

        ptrlSpecialTrain.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull-down path requests the current pageIndex without setting it to 1; since
                // isRefresh is true, the response replaces the adapter with that page's rows.
                isRefresh = true;
                // mFlag is 1 after a broadcast with what == 1 or a popup pick, so the kId in mKid
                // is used. Otherwise the intent's kId is used.
                if (mFlag == 1) {
                    requestSecondCategoryAllCourse2(pageIndex, isRefresh, flag, group1, group2, mKid);
                } else if (mFlag == 2) {
                    requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up sets isRefresh to false, so its response goes through setmList on the
                // existing adapter instead of attaching a new one.
                isRefresh = false;
                // Works as pageIndex >= totalPages. For example, with 12 rows totalPages is 3: at
                // pageIndex 2 a pull-up moves to 3 and requests it, and the next pull-up finds 3
                // equal to 3 and only shows the toast.
                if (pageIndex > totalPages || pageIndex == totalPages) {
                    // The toast is sent through handler, which also closes the footer indicator
                    // opened by the pull.
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    // pageIndex is advanced before the request (and moved back if it fails) and is
                    // reused by later pull-downs and filter changes. Paths that restart the list
                    // set it back to 1 first.
                    pageIndex++;
                    // page is read after the increment, so the request asks for the new page
                    // number.
                    int page = pageIndex;
                    if (mFlag == 1) {
                        requestSecondCategoryAllCourse2(page, isRefresh, flag, group1, group2, mKid);
                    } else if (mFlag == 2) {
                        requestSecondCategoryAllCourse(page, isRefresh, flag, group1, group2);
                    }
                }
            }
        });
    }

    /**
     * 初始化下拉刷新数据
     */
    private void initPullToRefreshData() {
        // The last-updated time is formatted once, when the screen is built, and does not change
        // on later refreshes.
        String time = TimeUtil.formatDateTime(System.currentTimeMillis());
        // The proxy for (true, false) covers the pull-down header; the one for (false, true) below
        // covers the pull-up footer.
        ILoadingLayout startLabels = ptrlSpecialTrain
                .getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("正在刷新");// 刷新时
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setReleaseLabel("释放开始刷新");// 下拉达到一定距离时，显示的提示
        startLabels.setLastUpdatedLabel("最后更新时间:" + time);

        ILoadingLayout endLabels = ptrlSpecialTrain.getLoadingLayoutProxy(false,
                true);
        endLabels.setRefreshingLabel("正在加载");// 加载时
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setReleaseLabel("释放开始加载");// 上拉达到一定距离时，显示的提示
    }


    /**
     * Handles com.electric.categorylist.change broadcasts using the extras what, kId and wz; a
     * broadcast without extras makes getExtras() return null and onReceive throws. mKid is
     * overwritten before what is checked, so what values other than 1 and 2 change only mKid.
     */
    private BroadcastReceiver categorylistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int what = intent.getExtras().getInt("what");
            mKid = intent.getExtras().getString("kId");
            int wz = intent.getExtras().getInt("wz");
            // what 1 switches the list to the broadcast kId for all later requests and restarts it
            // at page 1 under the current filters.
            if (what == 1) {
                mFlag = 1;
                pageIndex = 1;
                isRefresh = true;
                // The grid reload still queries the intent kId; wz only reaches the grid adapter
                // as its lx argument.
                requestSecondCategoryCourse2(wz);
                requestSecondCategoryAllCourse2(pageIndex, isRefresh, flag, group1, group2, mKid);
            } else if (what == 2) {
                mFlag = 2;
                pageIndex = 1;
                isRefresh = true;
                requestSecondCategoryCourse2(wz);
                requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);
            }
        }
    };


    /**
     * The tabs form three groups that combine: free and paid set flag, live and bunch set group1,
     * hot and latest set group2. A click changes only its own group's code, so tapping free and
     * then live sends lessonCost 0 together with kjType 2. Except for the all tab, each click
     * recolours only its own group plus the all tab.
     */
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
            case R.id.flt:
                // The popup is created inside the response callback, so it only appears if the
                // request succeeds.
                requestAllCategoryCourse();
                break;
            // The "all" tab resets all three filter fields and reloads the category mFlag selects,
            // as the other tabs do.
            case R.id.all_mycourse:
                flag = 0;
                group1 = 0;
                group2 = 0;
                isRefresh = true;
                pageIndex = 1;
                if (mFlag == 1) {
                    requestSecondCategoryAllCourse2(pageIndex, isRefresh, flag, group1, group2, mKid);
                } else if (mFlag == 2) {
                    requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);
                }
                all_mycourse.setTextColor(getResources().getColor(R.color.course_selected));
                all_free.setTextColor(getResources().getColor(R.color.course_normal));
                all_cost.setTextColor(getResources().getColor(R.color.course_normal));
                all_live.setTextColor(getResources().getColor(R.color.course_normal));
                all_bunch.setTextColor(getResources().getColor(R.color.course_normal));
                all_hot.setTextColor(getResources().getColor(R.color.course_normal));
                all_latest.setTextColor(getResources().getColor(R.color.course_normal));
                break;
            case R.id.all_free:
                // The ordering and kind codes are kept, so the free tab narrows whatever kind and
                // ordering are already selected.
                flag = 1;
                isRefresh = true;
                pageIndex = 1;
                all_mycourse.setTextColor(getResources().getColor(R.color.course_normal));
                all_free.setTextColor(getResources().getColor(R.color.course_selected));
                all_cost.setTextColor(getResources().getColor(R.color.course_normal));
                if (mFlag == 1) {
                    requestSecondCategoryAllCourse2(pageIndex, isRefresh, flag, group1, group2, mKid);
                } else if (mFlag == 2) {
                    requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);
                }
                break;
            case R.id.all_cost:
                flag = 2;
                isRefresh = true;
                pageIndex = 1;
                all_mycourse.setTextColor(getResources().getColor(R.color.course_normal));
                all_free.setTextColor(getResources().getColor(R.color.course_normal));
                all_cost.setTextColor(getResources().getColor(R.color.course_selected));
                if (mFlag == 1) {
                    requestSecondCategoryAllCourse2(pageIndex, isRefresh, flag, group1, group2, mKid);
                } else if (mFlag == 2) {
                    requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);
                }
                break;
            case R.id.all_live:
                // Only group1 changes here; a selected cost or ordering code still applies to the
                // new request.
                group1 = 3;
                pageIndex = 1;
                isRefresh = true;
                all_mycourse.setTextColor(getResources().getColor(R.color.course_normal));
                all_live.setTextColor(getResources().getColor(R.color.course_selected));
                all_bunch.setTextColor(getResources().getColor(R.color.course_normal));
                if (mFlag == 1) {
                    requestSecondCategoryAllCourse2(pageIndex, isRefresh, flag, group1, group2, mKid);
                } else if (mFlag == 2) {
                    requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);
                }
                break;
            case R.id.all_bunch:
                group1 = 4;
                isRefresh = true;
                pageIndex = 1;
                all_mycourse.setTextColor(getResources().getColor(R.color.course_normal));
                all_live.setTextColor(getResources().getColor(R.color.course_normal));
                all_bunch.setTextColor(getResources().getColor(R.color.course_selected));
                if (mFlag == 1) {
                    requestSecondCategoryAllCourse2(pageIndex, isRefresh, flag, group1, group2, mKid);
                } else if (mFlag == 2) {
                    requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);
                }
                break;
            case R.id.all_hot:
                // Only group2 changes here; the cost and kind codes are kept.
                group2 = 5;
                isRefresh = true;
                pageIndex = 1;
                all_mycourse.setTextColor(getResources().getColor(R.color.course_normal));
                all_hot.setTextColor(getResources().getColor(R.color.course_selected));
                all_latest.setTextColor(getResources().getColor(R.color.course_normal));
                if (mFlag == 1) {
                    requestSecondCategoryAllCourse2(pageIndex, isRefresh, flag, group1, group2, mKid);
                } else if (mFlag == 2) {
                    requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);
                }
                break;
            case R.id.all_latest:
                group2 = 6;
                isRefresh = true;
                pageIndex = 1;
                all_mycourse.setTextColor(getResources().getColor(R.color.course_normal));
                all_hot.setTextColor(getResources().getColor(R.color.course_normal));
                all_latest.setTextColor(getResources().getColor(R.color.course_selected));
                if (mFlag == 1) {
                    requestSecondCategoryAllCourse2(pageIndex, isRefresh, flag, group1, group2, mKid);
                } else if (mFlag == 2) {
                    requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);
                }
                break;
        }
    }

    /**
     * Posts the session token to doFindLessonCategory without a knowledgeId and turns the reply
     * into AllCourseCategoryData entries for CourseCategoryPopWindow. The token comes from the
     * userInfo preferences; if no sessionkey is stored, the string "0" is sent. A failed request
     * shows nothing.
     */
    public void requestAllCategoryCourse() {
        HttpConfig config = new HttpConfig();
        final KJHttp http = new KJHttp(config);
        http.cleanCache();
        HttpParams params = new HttpParams();
        final SharedPreferences mSharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        String sessionKey = mSharedPreferences.getString("sessionkey", "0");
        params.put("token", sessionKey);
        http.post("https://www.course-platform.example/app/lesson/doFindLessonCategory", params, new HttpCallBack() {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                // The response is expected to be a top-level JSON array. An empty array still
                // opens the popup with no entries; any other reply opens none.
                JsonArray array;
                try {
                    // getAsJsonArray throws IllegalStateException when the parsed value is an
                    // object or a primitive; catching that exception together with
                    // JsonParseException makes such replies simply return.
                    array = parser.parse(s).getAsJsonArray();
                } catch (JsonParseException | IllegalStateException e) {
                    return;
                }
                final ArrayList<AllCourseCategoryData> data = new ArrayList<AllCourseCategoryData>();
                // Each array element is converted by Gson on its own; for example, a three-element
                // array gives three popup entries in the same order.
                if (array.size() > 0) {
                    for (JsonElement i : array) {
                        data.add(gson.fromJson(i, AllCourseCategoryData.class));
                    }
                }
                CourseCategoryPopWindow categoryPopWindow = new CourseCategoryPopWindow(SecondLessonCategoryActivity.this, data);
                // The popup is anchored under the view with id tttp, with no x or y offset.
                categoryPopWindow.showAsDropDown(findViewById(R.id.tttp), 0, 0);
                // The popup reports the picked category id back through categoryHandler.
                categoryPopWindow.setHandler(categoryHandler);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }

        });
    }

    /**
     * Builds a new full-screen dialog on each open whose edit box searches as the user types.
     * search_list and searchTextView are reassigned each time, so search responses always write to
     * the latest dialog's list.
     */
    private void openSearch() {
        final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.friend_search_dialog);
        TextView cancel = (TextView) dialog.findViewById(R.id.search_cancel);
        EditText searchedt = (EditText) dialog.findViewById(R.id.search_edit);
        search_list = (ListView) dialog.findViewById(R.id.search_list);
        RelativeLayout serach_layout = (RelativeLayout) dialog.findViewById(R.id.search_layout);
        searchTextView = (TextView) dialog.findViewById(R.id.search_ret_text);
        // The search layout is made visible explicitly each time the dialog is built.
        serach_layout.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // searchlist is emptied before the dismiss; the next open builds a fresh dialog
                // and result list.
                searchlist.clear();
                dialog.dismiss();
            }
        });
        searchedt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each non-empty change starts a new request with the full text, while clearing
                // the box hides the results instead of requesting. For example, typing abc sends
                // three requests, for a, ab and abc.
                if (!StringUtils.isEmpty(s.toString())) {
                    searchCourse(s.toString());
                } else
                    search_list.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The dialog is shown only after both listeners are attached.
        dialog.show();
    }

    /**
     * Posts the search text with an empty knowledgeId, page 1 and rows 5, so the server is asked
     * only for the first five matches across all categories. The callback writes to search_list,
     * so openSearch must have run first. A failed request leaves the previous results on screen.
     */
    public void searchCourse(String searchString) {
        HttpConfig config = new HttpConfig();
        final KJHttp http = new KJHttp(config);
        http.cleanCache();
        HttpParams params = new HttpParams();
        final SharedPreferences mSharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        String sessionKey = mSharedPreferences.getString("sessionkey", "0");
        params.put("searchValue", searchString);
        params.put("knowledgeId", "");
        params.put("page", 1);
        params.put("rows", 5);
        params.put("token", sessionKey);
        http.post("https://www.course-platform.example/app/lesson/searchCoursePage", params, new HttpCallBack() {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Gson gson = new Gson();
                SearchCourseTotalData data = new SearchCourseTotalData();
                // The SearchCourseTotalData built on the line above is discarded; only the Gson
                // result is checked below.
                data = gson.fromJson(s, SearchCourseTotalData.class);
                // Results are shown only when the list is non-null and non-empty; otherwise, and
                // for a reply without data, the list view is hidden.
                if (data != null && data.getData() != null && data.getData().getList() != null &&
                        data.getData().getList().size() > 0) {
                    // A new adapter is built for each result set instead of updating an existing
                    // one.
                    SearchCourseListAdapter adapter = new SearchCourseListAdapter(SecondLessonCategoryActivity.this, data.getData().getList());
                    search_list.setVisibility(View.VISIBLE);
                    search_list.setAdapter(adapter);
                } else
                    search_list.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }

        });
    }

    /**
     * Reloads the sub-category grid after a broadcast. Unlike requestSecondCategoryCourse, it
     * always shows the grid and passes lx to the adapter instead of the intent flag. knowledgeId
     * is the intent kId even when the broadcast carried another one. When no sub-categories come
     * back, the grid keeps its previous adapter and visibility.
     */
    public void requestSecondCategoryCourse2(final int lx) {//lx 为广播传入的 wz，交给分类适配器
        HttpConfig config = new HttpConfig();
        final KJHttp http = new KJHttp(config);
        http.cleanCache();
        HttpParams params = new HttpParams();
        final SharedPreferences mSharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        String sessionKey = mSharedPreferences.getString("sessionkey", "0");

        params.put("token", sessionKey);
        String kId = getIntent().getExtras().getString("kId");
        params.put("knowledgeId", kId);
        http.post("https://www.course-platform.example/app/lesson/doFindLessonCategory", params, new HttpCallBack() {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Gson gson = new Gson();
                // The reply must parse to an object; a null result from Gson would throw at
                // data.getData().
                final ThreeLevelClassificationRetData data = gson.fromJson(s, ThreeLevelClassificationRetData.class);
                msgData = new ArrayList<ThreeLevelClassificationFirstData>();
                // 全部 goes first, so returned entry i lands at grid position i + 1; for example,
                // two returned entries give three cells.
                msgData.add(categoryData);
                if (data.getData() != null && data.getData().size() > 0) {
                    for (int i = 0; i < data.getData().size(); i++) {
                        msgData.add(data.getData().get(i));
                    }
                    moreSub_sub_gv.setVisibility(View.VISIBLE);
                    mGridAdapter = new LessonSecondCategoryGridAdapter(msgData,
                            SecondLessonCategoryActivity.this, getIntent().getExtras()
                            .getString("kName"), lx);
                    moreSub_sub_gv.setAdapter(mGridAdapter);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }

        });
    }

    /**
     * Loads the sub-categories of the intent kId when the screen is first shown. The intent extra
     * flag decides the grid: 1 hides it, while any other value shows it and is passed to the
     * adapter. A missing flag extra reads as 0 from the Bundle and shows the grid.
     */
    public void requestSecondCategoryCourse() {
        HttpConfig config = new HttpConfig();
        final KJHttp http = new KJHttp(config);
        http.cleanCache();
        HttpParams params = new HttpParams();
        final SharedPreferences mSharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        String sessionKey = mSharedPreferences.getString("sessionkey", "0");
        params.put("token", sessionKey);
        String kId = getIntent().getExtras().getString("kId");
        params.put("knowledgeId", kId);
        http.post("https://www.course-platform.example/app/lesson/doFindLessonCategory", params, new HttpCallBack() {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Gson gson = new Gson();
                // The JsonParser is never used; Gson parses the whole reply into
                // ThreeLevelClassificationRetData.
                JsonParser jsonParser = new JsonParser();
                final ThreeLevelClassificationRetData data = gson.fromJson(s, ThreeLevelClassificationRetData.class);
                msgData = new ArrayList<ThreeLevelClassificationFirstData>();
                msgData.add(categoryData);
                if (data.getData() != null && data.getData().size() > 0) {
                    for (int i = 0; i < data.getData().size(); i++) {
                        msgData.add(data.getData().get(i));
                    }
                    // This local shadows the field flag, so reading the intent value leaves the
                    // cost filter untouched.
                    int flag = getIntent().getExtras().getInt("flag");
                    if (flag == 1) {
                        moreSub_sub_gv.setVisibility(View.GONE);
                    } else {
                        moreSub_sub_gv.setVisibility(View.VISIBLE);
                        mGridAdapter = new LessonSecondCategoryGridAdapter(msgData,
                                SecondLessonCategoryActivity.this, getIntent().getExtras()
                                .getString("kName"), flag);
                        moreSub_sub_gv.setAdapter(mGridAdapter);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }

        });
    }

    /**
     * Requests one page of open lessons for the intent kId. The filter codes are mapped to
     * parameters in the chain below, and fixed paging and status parameters are added after it.
     * The shared progressDialog is shown at once and cancelled in both callbacks. refresh decides
     * whether the reply attaches a new adapter or goes to the current one through setmList.
     */
    public void requestSecondCategoryAllCourse(final int page, final boolean refresh,
                                               int cost, int category, int type) {
        // The field is overwritten on each call, so onDestroy can only dismiss the dialog from the
        // latest call of this method.
        progressDialog = ProgressDialogUtils.getProgressDialog(SecondLessonCategoryActivity.this, getResources().getString(R.string.loading_data));
        progressDialog.show();
        HttpConfig config = new HttpConfig();
        final KJHttp http = new KJHttp(config);
        HttpParams params = new HttpParams();
        final SharedPreferences mSharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        String sessionKey = mSharedPreferences.getString("sessionkey", "0");
        // Each branch matches one exact triple, and the codes map independently: cost 1 to
        // lessonCost 0 and 2 to lessonCost 1; category 3 to kjType 2, 4 to 6, 7 to 3 and 8 to 7;
        // type 5 to type 1 and 6 to type 0. For example, cost 2, category 4 and type 5 puts
        // lessonCost 1, kjType 6 and type 1. A triple with no branch, such as all zeros, adds no
        // filter parameter.
        if (cost == 0 && category == 3 && type == 0) {
            params.put("kjType", 2);
        } else if (cost == 0 && category == 4 && type == 0) {
            params.put("kjType", 6);
        } else if (cost == 0 && category == 7 && type == 0) {
            params.put("kjType", 3);
        } else if (cost == 0 && category == 8 && type == 0) {
            params.put("kjType", 7);
        } else if (cost == 0 && category == 0 && type == 5) {
            params.put("type", 1);
        } else if (cost == 0 && category == 0 && type == 6) {
            params.put("type", 0);
        } else if (cost == 1 && category == 0 && type == 0) {
            params.put("lessonCost", 0);
        } else if (cost == 2 && category == 0 && type == 0) {
            params.put("lessonCost", 1);
        } else if (cost == 1 && category == 3 && type == 0) {
            params.put("lessonCost", 0);
            params.put("kjType", 2);
        } else if (cost == 1 && category == 4 && type == 0) {
            params.put("lessonCost", 0);
            params.put("kjType", 6);
        } else if (cost == 1 && category == 7 && type == 0) {
            params.put("lessonCost", 0);
            params.put("kjType", 3);
        } else if (cost == 1 && category == 8 && type == 0) {
            params.put("lessonCost", 0);
            params.put("kjType", 7);
        } else if (cost == 1 && category == 0 && type == 5) {
            params.put("lessonCost", 0);
            params.put("type", 1);
        } else if (cost == 1 && category == 0 && type == 6) {
            params.put("lessonCost", 0);
            params.put("type", 0);
        } else if (cost == 2 && category == 3 && type == 0) {
            params.put("lessonCost", 1);
            params.put("kjType", 2);
        } else if (cost == 2 && category == 4 && type == 0) {
            params.put("lessonCost", 1);
            params.put("kjType", 6);
        } else if (cost == 2 && category == 7 && type == 0) {
            params.put("lessonCost", 1);
            params.put("kjType", 3);
        } else if (cost == 2 && category == 8 && type == 0) {
            params.put("lessonCost", 1);
            params.put("kjType", 7);
        } else if (cost == 2 && category == 0 && type == 5) {
            params.put("lessonCost", 1);
            params.put("type", 1);
        } else if (cost == 2 && category == 0 && type == 6) {
            params.put("lessonCost", 1);
            params.put("type", 0);
        } else if (cost == 0 && category == 3 && type == 5) {
            params.put("kjType", 2);
            params.put("type", 1);
        } else if (cost == 0 && category == 3 && type == 6) {
            params.put("kjType", 2);
            params.put("type", 0);
        } else if (cost == 0 && category == 4 && type == 5) {
            params.put("kjType", 6);
            params.put("type", 1);
        } else if (cost == 0 && category == 4 && type == 6) {
            params.put("kjType", 6);
            params.put("type", 0);
        } else if (cost == 0 && category == 7 && type == 5) {
            params.put("kjType", 3);
            params.put("type", 1);
        } else if (cost == 0 && category == 8 && type == 5) {
            params.put("kjType", 7);
            params.put("type", 1);
        } else if (cost == 0 && category == 7 && type == 6) {
            params.put("kjType", 3);
            params.put("type", 0);
        } else if (cost == 0 && category == 8 && type == 6) {
            params.put("kjType", 7);
            params.put("type", 0);
        } else if (cost == 1 && category == 3 && type == 5) {
            params.put("lessonCost", 0);
            params.put("kjType", 2);
            params.put("type", 1);
        } else if (cost == 1 && category == 3 && type == 6) {
            params.put("lessonCost", 0);
            params.put("kjType", 2);
            params.put("type", 0);
        } else if (cost == 1 && category == 4 && type == 5) {
            params.put("lessonCost", 0);
            params.put("kjType", 6);
            params.put("type", 1);
        } else if (cost == 1 && category == 4 && type == 6) {
            params.put("lessonCost", 0);
            params.put("kjType", 6);
            params.put("type", 0);
        } else if (cost == 1 && category == 7 && type == 5) {
            params.put("lessonCost", 0);
            params.put("kjType", 3);
            params.put("type", 1);
        } else if (cost == 1 && category == 8 && type == 5) {
            params.put("lessonCost", 0);
            params.put("kjType", 7);
            params.put("type", 1);
        } else if (cost == 1 && category == 8 && type == 6) {
            params.put("lessonCost", 0);
            params.put("kjType", 7);
            params.put("type", 0);
        } else if (cost == 1 && category == 7 && type == 6) {
            params.put("lessonCost", 0);
            params.put("kjType", 3);
            params.put("type", 0);
        } else if (cost == 2 && category == 3 && type == 5) {
            params.put("lessonCost", 1);
            params.put("kjType", 2);
            params.put("type", 1);
        } else if (cost == 2 && category == 3 && type == 6) {
            params.put("lessonCost", 1);
            params.put("kjType", 2);
            params.put("type", 0);
        } else if (cost == 2 && category == 4 && type == 5) {
            params.put("lessonCost", 1);
            params.put("kjType", 6);
            params.put("type", 1);
        } else if (cost == 2 && category == 4 && type == 6) {
            params.put("lessonCost", 1);
            params.put("kjType", 6);
            params.put("type", 0);
        } else if (cost == 2 && category == 7 && type == 5) {
            params.put("lessonCost", 1);
            params.put("kjType", 3);
            params.put("type", 1);
        } else if (cost == 2 && category == 8 && type == 5) {
            params.put("lessonCost", 1);
            params.put("kjType", 7);
            params.put("type", 1);
        } else if (cost == 2 && category == 7 && type == 6) {
            params.put("lessonCost", 1);
            params.put("kjType", 3);
            params.put("type", 0);
        } else if (cost == 2 && category == 8 && type == 6) {
            params.put("lessonCost", 1);
            params.put("kjType", 7);
            params.put("type", 0);
        }
        // knowledgeId always comes from the intent here, whatever mKid holds.
        String kId = getIntent().getExtras().getString("kId");
        params.put("knowledgeId", kId); //分类ID
        params.put("page", page); //页数
        params.put("rows", 5); //每页显示条数
        params.put("token", sessionKey); //会话ID
        // isPublic, isyg and status have the same fixed values in both list requests.
        params.put("isPublic", 1);
        params.put("isyg", 0);
        params.put("status", 1);
        // Unlike the POST requests in this activity, the list requests use GET, with the
        // parameters sent as a query.
        http.get("https://www.course-platform.example/app/lesson/FindAllOpenLessons", params, new HttpCallBack() {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Gson gson = new Gson();
                // The reply must parse to an object with a data part. If its list is null,
                // totalPages and the adapter keep their old values, but the dialog and the
                // indicator still close.
                FindAllOpenLessonsRetData data = gson.fromJson(s, FindAllOpenLessonsRetData.class);
                // The dialog is cancelled before the list is checked, so it closes even when the
                // reply has no rows.
                progressDialog.cancel();
                if (data.getData().getList() != null) {
                    // Page count is totalRow / 5 rounded up, matching rows = 5. For example, 12
                    // rows gives 3 and 10 rows gives 2. The pull-up handler compares pageIndex
                    // against this value.
                    totalPages = (Integer.parseInt(data.getData().getTotalRow()) + 4) / 5;
                    if (refresh) {
                        // A refreshing response builds a new adapter on this page's rows and
                        // attaches it, dropping the rows shown before.
                        courseAdapter = new SecondCourseListAdapter(SecondLessonCategoryActivity.this, data.getData().getList());
                        indexlessonListView.setAdapter(courseAdapter);
                        courseAdapter.notifyDataSetChanged();
                    } else {
                        // A pull-up response hands only this page's rows to setmList on the
                        // adapter currently in the field.
                        courseAdapter.setmList(data.getData().getList());
                        courseAdapter.notifyDataSetChanged();
                    }
                }
                // Closes the pull indicator whether or not the list was present.
                ptrlSpecialTrain.onRefreshComplete();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // The indicator and dialog are closed on failure too. A failed pull-up gives back
                // the page number it advanced.
                ptrlSpecialTrain.onRefreshComplete();
                progressDialog.cancel();
                if (!refresh) {
                    pageIndex--;
                }
            }

        });
    }

    /**
     * Does the same as requestSecondCategoryAllCourse, except that knowledgeId comes from the kId
     * argument (mKid at every call site) and the cache is cleared before the get. Its progress
     * dialog is a local captured by the callbacks, so onDestroy's dismiss of the field does not
     * reach it.
     */
    public void requestSecondCategoryAllCourse2(final int page, final boolean fresh,
                                                int cost, int category, int type, String kId) {
        final ProgressDialog progressDialog = ProgressDialogUtils.getProgressDialog(SecondLessonCategoryActivity.this, getResources().getString(R.string.loading_data));
        progressDialog.show();
        HttpConfig config = new HttpConfig();
        final KJHttp http = new KJHttp(config);
        http.cleanCache();
        HttpParams params = new HttpParams();
        final SharedPreferences mSharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        String sessionKey = mSharedPreferences.getString("sessionkey", "0");
        // Codes map as in requestSecondCategoryAllCourse; here the triple cost 2, category 0, type
        // 0 is tested as the last branch. Any unmatched triple adds no filter parameter.
        if (cost == 0 && category == 3 && type == 0) {
            params.put("kjType", 2);
        } else if (cost == 0 && category == 4 && type == 0) {
            params.put("kjType", 6);
        } else if (cost == 0 && category == 7 && type == 0) {
            params.put("kjType", 3);
        } else if (cost == 0 && category == 8 && type == 0) {
            params.put("kjType", 7);
        } else if (cost == 0 && category == 0 && type == 5) {
            params.put("type", 1);
        } else if (cost == 0 && category == 0 && type == 6) {
            params.put("type", 0);
        } else if (cost == 1 && category == 0 && type == 0) {
            params.put("lessonCost", 0);
        } else if (cost == 1 && category == 3 && type == 0) {
            params.put("lessonCost", 0);
            params.put("kjType", 2);
        } else if (cost == 1 && category == 4 && type == 0) {
            params.put("lessonCost", 0);
            params.put("kjType", 6);
        } else if (cost == 1 && category == 7 && type == 0) {
            params.put("lessonCost", 0);
            params.put("kjType", 3);
        } else if (cost == 1 && category == 8 && type == 0) {
            params.put("lessonCost", 0);
            params.put("kjType", 7);
        } else if (cost == 1 && category == 0 && type == 5) {
            params.put("lessonCost", 0);
            params.put("type", 1);
        } else if (cost == 1 && category == 0 && type == 6) {
            params.put("lessonCost", 0);
            params.put("type", 0);
        } else if (cost == 2 && category == 3 && type == 0) {
            params.put("lessonCost", 1);
            params.put("kjType", 2);
        } else if (cost == 2 && category == 4 && type == 0) {
            params.put("lessonCost", 1);
            params.put("kjType", 6);
        } else if (cost == 2 && category == 7 && type == 0) {
            params.put("lessonCost", 1);
            params.put("kjType", 3);
        } else if (cost == 2 && category == 8 && type == 0) {
            params.put("lessonCost", 1);
            params.put("kjType", 7);
        } else if (cost == 2 && category == 0 && type == 5) {
            params.put("lessonCost", 1);
            params.put("type", 1);
        } else if (cost == 2 && category == 0 && type == 6) {
            params.put("lessonCost", 1);
            params.put("type", 0);
        } else if (cost == 0 && category == 3 && type == 5) {
            params.put("kjType", 2);
            params.put("type", 1);
        } else if (cost == 0 && category == 3 && type == 6) {
            params.put("kjType", 2);
            params.put("type", 0);
        } else if (cost == 0 && category == 4 && type == 5) {
            params.put("kjType", 6);
            params.put("type", 1);
        } else if (cost == 0 && category == 4 && type == 6) {
            params.put("kjType", 6);
            params.put("type", 0);
        } else if (cost == 0 && category == 7 && type == 5) {
            params.put("kjType", 3);
            params.put("type", 1);
        } else if (cost == 0 && category == 8 && type == 5) {
            params.put("kjType", 7);
            params.put("type", 1);
        } else if (cost == 0 && category == 7 && type == 6) {
            params.put("kjType", 3);
            params.put("type", 0);
        } else if (cost == 0 && category == 8 && type == 6) {
            params.put("kjType", 7);
            params.put("type", 0);
        } else if (cost == 1 && category == 3 && type == 5) {
            params.put("lessonCost", 0);
            params.put("kjType", 2);
            params.put("type", 1);
        } else if (cost == 1 && category == 3 && type == 6) {
            params.put("lessonCost", 0);
            params.put("kjType", 2);
            params.put("type", 0);
        } else if (cost == 1 && category == 4 && type == 5) {
            params.put("lessonCost", 0);
            params.put("kjType", 6);
            params.put("type", 1);
        } else if (cost == 1 && category == 4 && type == 6) {
            params.put("lessonCost", 0);
            params.put("kjType", 6);
            params.put("type", 0);
        } else if (cost == 1 && category == 7 && type == 5) {
            params.put("lessonCost", 0);
            params.put("kjType", 3);
            params.put("type", 1);
        } else if (cost == 1 && category == 8 && type == 5) {
            params.put("lessonCost", 0);
            params.put("kjType", 7);
            params.put("type", 1);
        } else if (cost == 1 && category == 7 && type == 6) {
            params.put("lessonCost", 0);
            params.put("kjType", 3);
            params.put("type", 0);
        } else if (cost == 2 && category == 3 && type == 5) {
            params.put("lessonCost", 1);
            params.put("kjType", 2);
            params.put("type", 1);
        } else if (cost == 2 && category == 3 && type == 6) {
            params.put("lessonCost", 1);
            params.put("kjType", 2);
            params.put("type", 0);
        } else if (cost == 2 && category == 4 && type == 5) {
            params.put("lessonCost", 1);
            params.put("kjType", 6);
            params.put("type", 1);
        } else if (cost == 2 && category == 4 && type == 6) {
            params.put("lessonCost", 1);
            params.put("kjType", 6);
            params.put("type", 0);
        } else if (cost == 2 && category == 7 && type == 5) {
            params.put("lessonCost", 1);
            params.put("kjType", 3);
            params.put("type", 1);
        } else if (cost == 2 && category == 8 && type == 5) {
            params.put("lessonCost", 1);
            params.put("kjType", 7);
            params.put("type", 1);
        } else if (cost == 2 && category == 7 && type == 6) {
            params.put("lessonCost", 1);
            params.put("kjType", 3);
            params.put("type", 0);
        } else if (cost == 2 && category == 8 && type == 6) {
            params.put("lessonCost", 1);
            params.put("kjType", 7);
            params.put("type", 0);
        } else if (cost == 2 && category == 0 && type == 0) {
            params.put("lessonCost", 1);
        }
        // The kId argument is sent as given, so the list follows whichever category the popup or
        // broadcast last chose.
        params.put("knowledgeId", kId); //分类ID
        params.put("page", page); //页数
        params.put("rows", 5); //每页显示条数
        params.put("token", sessionKey); //会话ID
        params.put("isPublic", 1);
        params.put("isyg", 0);
        params.put("status", 1);

        http.get("https://www.course-platform.example/app/lesson/FindAllOpenLessons", params, new HttpCallBack() {

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                Gson gson = new Gson();
                // The reply must parse to an object with a data part, as in the intent-kId
                // request.
                FindAllOpenLessonsRetData data = gson.fromJson(s, FindAllOpenLessonsRetData.class);
                // This cancels the dialog created by this call, not the shared progressDialog
                // field.
                progressDialog.cancel();
                if (data.getData().getList() != null) {
                    // Same page formula as the intent-based request: totalRow / 5 rounded up. For
                    // example, 7 rows gives 2.
                    totalPages = (Integer.parseInt(data.getData().getTotalRow()) + 4) / 5;
                    if (fresh) {
                        // fresh has the same role as refresh in the intent-kId request: true
                        // attaches a new adapter built on this page's rows.
                        courseAdapter = new SecondCourseListAdapter(SecondLessonCategoryActivity.this, data.getData().getList());
                        indexlessonListView.setAdapter(courseAdapter);
                        courseAdapter.notifyDataSetChanged();
                    } else {
                        courseAdapter.setmList(data.getData().getList());
                        courseAdapter.notifyDataSetChanged();
                    }
                }
                // The pull indicator closes whether or not the list was present.
                ptrlSpecialTrain.onRefreshComplete();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                ptrlSpecialTrain.onRefreshComplete();
                progressDialog.cancel();
                // Only the pull-up listener passes fresh as false, so only a failed pull-up gives
                // back its page number.
                if (!fresh) {
                    pageIndex--;
                }
            }

        });
    }

    /**
     * Unregisters the receiver registered in initWidget and dismisses the dialog of the last
     * intent-kId request, if one was ever created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SecondLessonCategoryActivity.this.unregisterReceiver(categorylistReceiver);
        // The field stays null if no intent-kId list request was ever made, hence the check.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
