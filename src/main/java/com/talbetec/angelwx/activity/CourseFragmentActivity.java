/*
 * Shows a paged list of open courses fetched from a course server, with tabs that set three
 * filters, a pull-up gesture that loads the next page, and a full-screen search dialog. Every
 * filter tap and pull goes through requestSecondCategoryAllCourse, which turns the current flag,
 * group1 and group2 into request parameters and shows a progress dialog. On reply it either
 * rebinds a new adapter (refresh) or hands the page to the existing adapter (load more).
 * pageIndex, totalPages and isRefresh are shared between the pull listener and the request
 * callbacks, so a pull-up asks for the next page only while pageIndex is below totalPages. Each
 * request method reads the session token from the "userInfo" preferences and builds its own KJHttp
 * instance.
 */
package com.talbetec.angelwx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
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
import com.talbetec.angelwx.adapter.SecondCourseListAdapter;
import com.talbetec.angelwx.bean.AllCourseCategoryData;
import com.talbetec.angelwx.bean.FindAllOpenLessonsData;
import com.talbetec.angelwx.bean.OpenLessonsData;
import com.talbetec.angelwx.bean.SearchCourseData;
import com.talbetec.angelwx.bean.SearchCourseTotalData;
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
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * Course list screen. Three filters combine into every list request: flag (0 all, 1 free, 2 paid),
 * group1 (course type) and group2 (5 hottest, 6 latest). Each tab click changes one filter, keeps
 * the other two and reloads from page 1.
 */
public class CourseFragmentActivity extends BaseActivity{
    /**
     * Backs the adapter created in initWidget. A refresh builds a new adapter over the server's
     * list, and this list is not passed to that new adapter.
     */
    private List<OpenLessonsData> list;//课程列表
    /**
     * Filter tabs. Their click listeners set flag, group1 or group2 and recolor some of the tabs
     * to mark the choice.
     */
    private TextView myCourse,freeCourse,costCourse,liveCourse,videoCourse,hotCourse,latestCourse;//查找课程类别
    PullToRefreshListView  ptrlSpecialTrain;

    private List<SearchCourseData> searchlist;
    TextView  categoryName;
    ImageView backImageView,select_categroy,searchmycourse;
    TextView searchTextView;
    static  public String cateId;
    ListView listView,search_list,courseListView;
    SecondCourseListAdapter courseAdapter;
    /**
     * The current filters that requestSecondCategoryAllCourse sends. They start at 0, so the first
     * load sends no lessonCost, kjType or type key.
     */
    int flag=0,group1=0,group2=0;
    /**
     * The page number sent with each list request. It rises by one per pull-up load, and a
     * refresh (a filter tap) starts again from 1.
     */
    int pageIndex=1;
    /**
     * Last page number, computed from the most recent successful reply. It stays 0 until a reply
     * arrives, so a pull-up before then finds 1 not below 0 and only shows the no-more-data toast.
     */
    int totalPages;

    /**
     * Kind of the latest request: true for a reload from page 1, false for a pull-up page. Each
     * request captures its own copy as a final parameter, so its callbacks see the value the
     * request was started with, not this field.
     */
    boolean isRefresh = true;
    /**
     * Scroll state handed to the adapter through setScroll by the scroll listener.
     */
    boolean isScrolling=false;

    /**
     * Handed to the category popup in requestAllCategoryCourse through setHandler, as the receiver
     * for its messages.
     */
    Handler categoryHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int categoryId =msg.what;
        }
    };

    /**
     * Receives what 0 from a pull-up that has no further page. It shows a toast saying there is no
     * newer data and ends the pull indicator. Because sendMessage queues the message, this runs
     * after onPullUpToRefresh has returned.
     */
    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==0) {
                ViewInject.toast("已无更新的数据");
                ptrlSpecialTrain.onRefreshComplete();
            }
        }
    };
    @Override
    public void setRootView(){
        // On API 19 and later the status bar is made translucent, so the content can extend under
        // it. The flag is set before setContentView inflates the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Window window=this.getWindow();
                    window.setFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
        setContentView(R.layout.course_main);}

    /**
     * Finds the views, binds an adapter over an empty list, sets the indicator labels, starts the
     * first request and then attaches the scroll, pull and click listeners.
     */
    @Override
    public void initWidget() {
        searchmycourse=(ImageView)findViewById(R.id.searchmycourse);
        backImageView = (ImageView)findViewById(R.id.backImg);

        //类别名称
        myCourse = (TextView) findViewById(R.id.all_mycourse);
        freeCourse = (TextView) findViewById(R.id.all_free);
        costCourse = (TextView) findViewById(R.id.all_cost);
        liveCourse = (TextView) findViewById(R.id.all_live);
        videoCourse = (TextView) findViewById(R.id.all_bunch);
        hotCourse = (TextView) findViewById(R.id.all_hot);
        latestCourse = (TextView) findViewById(R.id.all_latest);
        ptrlSpecialTrain = (PullToRefreshListView) findViewById(R.id.courselistView);
        // The adapter goes on the inner ListView that the pull-to-refresh view wraps. Later
        // refreshes rebind this same listView.
        listView = ptrlSpecialTrain.getRefreshableView();
        list = new ArrayList<>();
        courseAdapter = new SecondCourseListAdapter(CourseFragmentActivity.this, list);
        listView.setAdapter(courseAdapter);
        // PULL_FROM_END lets the user pull at the bottom of the list, which fires
        // onPullUpToRefresh below to fetch the next page.
        ptrlSpecialTrain.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        searchlist = new ArrayList<>();
        initPullToRefreshData();
        // First load is page 1 with all filters at 0, the same request the all-courses tab sends.
        requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);

        ptrlSpecialTrain.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When idle the adapter is told scrolling stopped and the rows are redrawn.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    isScrolling = false;
                    courseAdapter.setScroll(isScrolling);
                    courseAdapter.notifyDataSetChanged();
                } else {
                    // In any non-idle state the adapter receives the value isScrolling held before
                    // this call, and only afterwards is the field set to true.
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

                // The pageIndex passed here is reset to 1 inside requestSecondCategoryAllCourse,
                // because isRefresh is true.
                isRefresh =true;
                requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);

            }
            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                isRefresh=false;
                // The two checks together mean pageIndex < totalPages. Example: with totalPages 3,
                // pageIndex 2 becomes 3 and page 3 is requested, while at pageIndex 3 the else
                // branch shows the toast. pageIndex is raised before the request, and onFailure
                // lowers it again.
                if (pageIndex <= totalPages && pageIndex != totalPages) {
                    pageIndex += 1;
                    requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);
                } else {
                    // The toast and onRefreshComplete run through handler rather than inline, so
                    // they happen after this callback finishes.
                    Message msg=new Message();
                    msg.what=0;
                    handler.sendMessage(msg);
                }
            }
        });

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchmycourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();

            }
        });
        // "All" resets every filter and highlights only this tab, so the request carries no
        // lessonCost, kjType or type key.
        myCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 //全部课程列表
                flag = 0;
                group1 = 0;
                group2 = 0;
                isRefresh =true;
                requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);
                //全部课程类别
                myCourse.setTextColor(getResources().getColor(R.color.course_selected));
                freeCourse.setTextColor(getResources().getColor(R.color.course_normal));
                costCourse.setTextColor(getResources().getColor(R.color.course_normal));
                liveCourse.setTextColor(getResources().getColor(R.color.course_normal));
                videoCourse.setTextColor(getResources().getColor(R.color.course_normal));
                hotCourse.setTextColor(getResources().getColor(R.color.course_normal));
                latestCourse.setTextColor(getResources().getColor(R.color.course_normal));
            }
        });
        // Free changes only flag. The course-type and order filters chosen before stay in effect,
        // and only the all, free and paid tabs are recolored.
        freeCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 1;
                isRefresh =true;
                myCourse.setTextColor(getResources().getColor(R.color.course_normal));
                freeCourse.setTextColor(getResources().getColor(R.color.course_selected));
                costCourse.setTextColor(getResources().getColor(R.color.course_normal));
                requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);

            }
        });
        // Paid sets flag 2, sent as lessonCost 1. The other two filters are kept.
        costCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = 2;
                isRefresh =true;
                myCourse.setTextColor(getResources().getColor(R.color.course_normal));
                freeCourse.setTextColor(getResources().getColor(R.color.course_normal));
                costCourse.setTextColor(getResources().getColor(R.color.course_selected));
                requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);

            }
        });
        // Live sets group1 to 3, which maps to kjType 2. flag and group2 are kept, and the live,
        // video and all tabs are recolored.
        liveCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group1 = 3;
                isRefresh =true;
                liveCourse.setTextColor(getResources().getColor(R.color.course_selected));
                videoCourse.setTextColor(getResources().getColor(R.color.course_normal));
                myCourse.setTextColor(getResources().getColor(R.color.course_normal));
                requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);

            }
        });
        // Video sets group1 to 4, sent as kjType 6.
        videoCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group1 = 4;
                isRefresh =true;

                liveCourse.setTextColor(getResources().getColor(R.color.course_normal));
                videoCourse.setTextColor(getResources().getColor(R.color.course_selected));
                myCourse.setTextColor(getResources().getColor(R.color.course_normal));
                requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);

            }
        });
        // Hot sets group2 to 5, sent as type 1, keeping flag and group1. Example: after tapping
        // free and then live, a tap here sends lessonCost 0, kjType 2 and type 1.
        hotCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group2 = 5;
                isRefresh =true;
                hotCourse.setTextColor(getResources().getColor(R.color.course_selected));
                latestCourse.setTextColor(getResources().getColor(R.color.course_normal));
                myCourse.setTextColor(getResources().getColor(R.color.course_normal));
                requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);

            }
        });
        // Latest sets group2 to 6, sent as type 0, keeping the other two filters.
        latestCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group2 = 6;
                isRefresh =true;
                hotCourse.setTextColor(getResources().getColor(R.color.course_normal));
                latestCourse.setTextColor(getResources().getColor(R.color.course_selected));
                myCourse.setTextColor(getResources().getColor(R.color.course_normal));
                requestSecondCategoryAllCourse(pageIndex, isRefresh, flag, group1, group2);

            }
        });
        // Runs last, after the first request has been started and every listener attached.
        super.initWidget();
    }
    /**
     * getLoadingLayoutProxy(true, false) sets the text of the start (pull-down) indicator, and
     * (false, true) sets the end (pull-up) one. The last-updated time is taken once, when this
     * runs, and is not set again anywhere else in this class.
     */
    private void initPullToRefreshData() {
        // 显示最后更新的时间
        String label = TimeUtil.formatDateTime(System.currentTimeMillis());
        ILoadingLayout startLabels = ptrlSpecialTrain.getLoadingLayoutProxy(true, false);
        startLabels.setRefreshingLabel("正在刷新");// 刷新时
        startLabels.setPullLabel("下拉刷新");
        startLabels.setReleaseLabel("释放开始刷新");
        startLabels.setLastUpdatedLabel("最后更新时间:" + label);

        ILoadingLayout endLabels = ptrlSpecialTrain.getLoadingLayoutProxy(false, true);
        endLabels.setRefreshingLabel("正在加载");// 加载时
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setReleaseLabel("释放开始加载");
    }
    //搜索数据加载
    public void  searchCoursed(final  String wentStr){
        // Called on each text change in the search dialog. Every call asks for page 1 with 15 rows
        // and an empty knowledgeId, and cleanCache is called on the new KJHttp before the post.
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences spSideslip = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        // The token sent with the request. It falls back to "0" when no sessionkey is stored.
        String sessionKey = spSideslip.getString("sessionkey", "0");
        params.put("searchValue",wentStr);
        params.put("knowledgeId","");
        params.put("page",1);
        params.put("rows",15);
        params.put("token",sessionKey);
        kjh.post("https://www.course-platform.example/app/lesson/searchCoursePage", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson=new Gson();
                SearchCourseTotalData searchCourseTotalData=new SearchCourseTotalData();
                // Gson builds the reply object, replacing the empty instance made on the line
                // above.
                searchCourseTotalData = gson.fromJson(t, SearchCourseTotalData.class);
                // A non-empty result list shows the list with a fresh adapter. An empty or null
                // list, or a reply without data, hides it, so results from an earlier search are
                // not left on screen.
                if (searchCourseTotalData!=null&&searchCourseTotalData.getData()!=null&&searchCourseTotalData.getData().getList()!=null&&searchCourseTotalData.getData().getList().size()>0){

                    SearchCourseListAdapter  searchCourseListAdapter=new SearchCourseListAdapter(CourseFragmentActivity.this,searchCourseTotalData.getData().getList());
                    // search_list is the list view inside the dialog most recently opened by
                    // openSearch, so results land there.
                    search_list.setVisibility(View.VISIBLE);
                    search_list.setAdapter(searchCourseListAdapter);

                }else {
                    search_list.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });

    }
    //请求二级目录下的所有课程
    public void  requestSecondCategoryAllCourse(int pageIndex,final boolean isRefresh,int flag,int group1,int group2){
        // A blocking progress dialog is shown for every request (first load, filter tap or pull),
        // and both callbacks cancel it.
        final ProgressDialog pd = ProgressDialogUtils.getProgressDialog(this, getResources().getString(R.string.loading_data));
        pd.show();
        // A refresh ignores the page argument and sets both the local value and the field to 1.
        // Filter taps pass the current pageIndex, but with isRefresh true they still restart at
        // page 1.
        if (isRefresh) {
            pageIndex = this.pageIndex = 1;
        }
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences spSideslip = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        String sessionKey = spSideslip.getString("sessionkey", "0");
        // Maps filters to server parameters. group1 values map as 3→kjType 2, 4→6, 7→3 and 8→7.
        // group2 5 maps to type 1 and 6 to type 0. flag 1 maps to lessonCost 0 and flag 2 to
        // lessonCost 1. All three at 0 adds none of these keys.
        if (flag==0&&group1==3&&group2==0) {
            params.put("kjType", 2);
        }else   if (flag==0&&group1==4&&group2==0) {
            params.put("kjType", 6);
        }else   if (flag==0&&group1==7&&group2==0) {
            params.put("kjType", 3);
        }else   if (flag==0&&group1==8&&group2==0) {
            params.put("kjType", 7);
        }else   if (flag==0&&group1==0&&group2==5) {//最热
            params.put("type", 1);
        }else   if (flag==0&&group1==0&&group2==6) {//最新
            params.put("type", 0);
        }else   if (flag==1&&group1==3&&group2==0) {
            params.put("lessonCost",0);
            params.put("kjType", 2);
        }else   if (flag==1&&group1==4&&group2==0) {
            params.put("lessonCost",0);
            params.put("kjType", 6);
        }else   if (flag==1&&group1==7&&group2==0) {
            params.put("lessonCost",0);
            params.put("kjType", 3);
        }else   if (flag==1&&group1==8&&group2==0) {
            params.put("lessonCost",0);
            params.put("kjType", 7);
        }else   if (flag==1&&group1==0&&group2==5) {//最热
            params.put("lessonCost",0);
            params.put("type", 1);
        }else   if (flag==1&&group1==0&&group2==6) {//最新
            params.put("lessonCost",0);
            params.put("type", 0);
        }else   if (flag==2&&group1==3&&group2==0) {
            params.put("lessonCost",1);
            params.put("kjType", 2);
        }else   if (flag==2&&group1==4&&group2==0) {
            params.put("lessonCost",1);
            params.put("kjType", 6);
        }else   if (flag==2&&group1==7&&group2==0) {
            params.put("lessonCost",1);
            params.put("kjType", 3);
        }else   if (flag==2&&group1==8&&group2==0) {
            params.put("lessonCost",1);
            params.put("kjType", 7);
        }else   if (flag==2&&group1==0&&group2==5) {//最热
            params.put("lessonCost",1);
            params.put("type", 1);
        }else   if (flag==2&&group1==0&&group2==6) {//最新
            params.put("lessonCost",1);
            params.put("type", 0);
        }else if (flag==0&&group1==3&&group2==5){//最热
            params.put("kjType",2);
            params.put("type",1);
        }else if (flag==0&&group1==3&&group2==6){//最新
            params.put("kjType",2);
            params.put("type",0);
        }else if (flag==0&&group1==4&&group2==5){//最热
            params.put("kjType",6);
            params.put("type",1);
        }else if (flag==0&&group1==4&&group2==6){//最新
            params.put("kjType",6);
            params.put("type",0);
        }else if (flag==0&&group1==7&&group2==5){//最热
            params.put("kjType",3);
            params.put("type",1);
        }else if (flag==0&&group1==8&&group2==5){//最热
            params.put("kjType",7);
            params.put("type",1);
        }else if (flag==0&&group1==7&&group2==6) {//最新
            params.put("kjType",3);
            params.put("type",0);
        }else if (flag==0&&group1==8&&group2==6) {//最新
            params.put("kjType",7);
            params.put("type",0);
        }else if (flag==1&&group1==3&&group2==5){//免费最热
            params.put("lessonCost",0);
            params.put("kjType",2);
            params.put("type",1);
        }else if (flag==1&&group1==3&&group2==6){//免费最新
            params.put("lessonCost",0);
            params.put("kjType",2);
            params.put("type",0);
        }else if (flag==1&&group1==4&&group2==5){//免费最热
            params.put("lessonCost",0);
            params.put("kjType",6);
            params.put("type",1);
        }else if (flag==1&&group1==4&&group2==6){//免费最新
            params.put("lessonCost",0);
            params.put("kjType",6);
            params.put("type",0);
        }else if (flag==1&&group1==7&&group2==5){//免费最热
            params.put("lessonCost",0);
            params.put("kjType",3);
            params.put("type",1);
        }else if (flag==1&&group1==8&&group2==5){//免费最热
            params.put("lessonCost",0);
            params.put("kjType",7);
            params.put("type",1);
        }else if (flag==1&&group1==7&&group2==6) {//免费最新
            params.put("lessonCost",0);
            params.put("kjType",3);
            params.put("type",0);
        }else if (flag==1&&group1==8&&group2==6) {//免费最新
            params.put("lessonCost",0);
            params.put("kjType",7);
            params.put("type",0);
        }else if (flag==2&&group1==3&&group2==5){//付费最热
            params.put("lessonCost",1);
            params.put("kjType",2);
            params.put("type",1);
        }else if (flag==2&&group1==3&&group2==6){//付费最新
            params.put("lessonCost",1);
            params.put("kjType",2);
            params.put("type",0);
        }else if (flag==2&&group1==4&&group2==5){//付费最热
            params.put("lessonCost",1);
            params.put("kjType",6);
            params.put("type",1);
        }else if (flag==2&&group1==4&&group2==6){//付费最新
            params.put("lessonCost",1);
            params.put("kjType",6);
            params.put("type",0);
        }else if (flag==2&&group1==7&&group2==5){//付费最热
            params.put("lessonCost",1);
            params.put("kjType",3);
            params.put("type",1);
        }else if (flag==2&&group1==8&&group2==5){//付费最热
            params.put("lessonCost",1);
            params.put("kjType",7);
            params.put("type",1);
        }else if (flag==2&&group1==7&&group2==6) {//付费最新
            params.put("lessonCost",1);
            params.put("kjType",3);
            params.put("type",0);
        }else if (flag==2&&group1==8&&group2==6) {//付费最新
            params.put("lessonCost",1);
            params.put("kjType",7);
            params.put("type",0);
        }else if (flag==2&&group1==0&&group2==0) {//付费
            params.put("lessonCost",1);
        }else if (flag==1&&group1==0&&group2==0) {//免费
            params.put("lessonCost",0);
        }
        // These keys go on every request, whatever the filters: the page, 15 rows per page, the
        // token, and fixed isPublic 1, isyg 0 and status 1.
        params.put("page",pageIndex);
        params.put("rows",15);
        params.put("token",sessionKey);
        params.put("isPublic",1);
        params.put("isyg",0);
        params.put("status",1);
        kjh.get("https://www.course-platform.example/app/lesson/FindAllOpenLessons", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson=new Gson();
                FindAllOpenLessonsData selectedOpenLessonsData=new FindAllOpenLessonsData();
                selectedOpenLessonsData = gson.fromJson(t, FindAllOpenLessonsData.class);
                // The dialog is canceled before the list is handled, whether or not a list came
                // back.
                pd.cancel();
                    if (selectedOpenLessonsData.getList()!=null){
                        // totalRow arrives as a string. Integer division gives the page count, for
                        // example "40" gives 40/15+1 = 3. Text that is not a number makes parseInt
                        // throw NumberFormatException.
                        totalPages=Integer.parseInt(selectedOpenLessonsData.getTotalRow())/15+1;
                        // A refresh binds a new adapter over the returned list. A pull-up passes
                        // the page to setmList on the existing adapter. A reply with a null list
                        // leaves the shown list and totalPages unchanged.
                        if (isRefresh){
                            courseAdapter = new SecondCourseListAdapter(CourseFragmentActivity.this, selectedOpenLessonsData.getList());
                            listView.setAdapter(courseAdapter);
                            courseAdapter.notifyDataSetChanged();
                        }else {
                            courseAdapter.setmList(selectedOpenLessonsData.getList());
                            courseAdapter.notifyDataSetChanged();
                        }
                    }
                // Reached after any reply that parsed, with or without a list, so the pull
                // indicator closes in both cases.
                ptrlSpecialTrain.onRefreshComplete();
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // The failure path also stops the pull indicator and the dialog, so the screen
                // does not stay blocked. A failed pull-up gives back its page number.
                ptrlSpecialTrain.onRefreshComplete();
                pd.cancel();
                if (!isRefresh) {
                    // Example: at pageIndex 2, a pull-up raised it to 3 before requesting. A
                    // failure sets it back to 2, so the next pull asks for page 3 again.
                    CourseFragmentActivity.this.pageIndex--;
                }
            }
        });
    }

    //请求所有类别目录
    public void  requestAllCategoryCourse(){
        // Posts only the token, and from the reply opens a drop-down popup listing the categories.
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences spSideslip = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        String sessionKey = spSideslip.getString("sessionkey", "0");
        params.put("token",sessionKey);
        kjh.post("https://www.course-platform.example/app/lesson/doFindLessonCategory", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson=new Gson();
                JsonParser jsonParser=new JsonParser();
                // The response is expected to be a top-level JSON array. Each element is parsed
                // into one category. Any other reply (an error object, text) opens no popup.
                JsonArray jsonArray;
                try {
                    jsonArray=jsonParser.parse(t).getAsJsonArray();
                } catch (JsonParseException | IllegalStateException e) {
                    return;
                }
                ArrayList<AllCourseCategoryData>   allCourseCategoryDatas=new ArrayList<AllCourseCategoryData>() ;
                // An empty array skips the loop, and the popup still opens with an empty list.
                if (jsonArray.size()>0){
                    for (JsonElement  je: jsonArray){
                        allCourseCategoryDatas.add(gson.fromJson(je,AllCourseCategoryData.class));

                    }
                }
                CourseCategoryPopWindow categoryPopWindow=new CourseCategoryPopWindow(CourseFragmentActivity.this, allCourseCategoryDatas);
                // Anchored under the view with id ttp, with no offset. Category picks come back
                // through categoryHandler.
                categoryPopWindow.showAsDropDown(findViewById(R.id.ttp), 0,0);
                categoryPopWindow.setHandler(categoryHandler);
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    private void openSearch() {
        // A new full-screen dialog is built on each call. The search_list and searchTextView
        // fields are pointed at its views, so search replies fill the dialog opened last.
        final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.friend_search_dialog);
        TextView cancel = (TextView) dialog.findViewById(R.id.search_cancel);
        search_list=(ListView)dialog.findViewById(R.id.search_list);
        RelativeLayout rl =(RelativeLayout)dialog.findViewById(R.id.search_layout);
        searchTextView = (TextView)dialog.findViewById(R.id.search_ret_text);
        // The search bar layout inside the dialog is made visible.
        rl.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears searchlist and dismisses the dialog. search_list keeps referring
                // to the dismissed dialog's list until openSearch runs again.
                searchlist.clear();
                dialog.dismiss();
            }
        });
        EditText search_edit = (EditText) dialog.findViewById(R.id.search_edit);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to non-empty text sends one search request with the whole current
                // text. Clearing the field hides the results without sending a request.
                if (!StringUtils.isEmpty(s.toString())) {
                    searchCoursed(s.toString());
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

    @Override
    public void widgetClick(View v){
        super.widgetClick(v);
    }

}
