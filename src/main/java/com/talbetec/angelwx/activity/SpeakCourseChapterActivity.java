/*
 * Shows the chapters of one lesson. The lesson's name and id come from the launching intent's
 * extras "lessoname" and "lessonId". initWidget sets the title and calls requestChapterCourse
 * once. That method GETs a JSON array, turns each element into a CourseChapterData and shows the
 * result through a ChapterCourseAdapter, which also receives the session token. The search dialog
 * works like the one on the course list screen, but asks for 20 rows.
 */
package com.talbetec.angelwx.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.ChapterCourseAdapter;
import com.talbetec.angelwx.adapter.SearchCourseListAdapter;
import com.talbetec.angelwx.adapter.SpeakCourseAdapter;
import com.talbetec.angelwx.bean.CourseChapterData;
import com.talbetec.angelwx.bean.SearchCourseData;
import com.talbetec.angelwx.bean.SearchCourseRetData;
import com.talbetec.angelwx.bean.SpeakCourseData;
import com.gensee.net.RtComp;
import com.gensee.room.RtSimpleImpl;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class SpeakCourseChapterActivity extends BaseActivity {

    @BindView(id = R.id.secondcategory_detailname)
    TextView secondcategory_detailname;
    @BindView(click = true, id = R.id.fanhui)
    ImageView fanhui;
    /**
     * A plain ListView without pull-to-refresh. It is filled only by requestChapterCourse, with no
     * paging.
     */
    @BindView(id = R.id.ptrl_chaptercourse)
    ListView speakchaptercourseListView;
    @BindView(click = true, id = R.id.searchmycourse)
    ImageView searchmycourse;
    TextView searchTextView;
    private SpeakCourseAdapter speakCourseAdapter;
    int pageIndex = 1;
    int flag = 0;
    boolean isRefresh = true;
    private List<SpeakCourseData> list;
    private SharedPreferences preferences;
    RtSimpleImpl simplImpl;
    private String number;
    private String rtParam;
    private ListView speakCourseListView;
    RtComp action;

    /**
     * 滑动监听是否停止
     */
    boolean isScrolling = false;
    int totalPages;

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
        setContentView(R.layout.speakchaptercourse);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        fanhui.setOnClickListener(this);
        searchlist = new ArrayList<>();
        list = new ArrayList<SpeakCourseData>();
        searchmycourse.setOnClickListener(this);
        // getExtras() must be non-null and carry "lessoname" under that exact key; without extras
        // this line throws NullPointerException.
        secondcategory_detailname.setText(getIntent().getExtras().getString("lessoname"));
        requestChapterCourse();
    }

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
            default:
                break;
        }
    }

    /**
     * Sends token, leId from the "lessonId" extra and userid. sessionKey is final so the callback
     * can hand it to the adapter.
     */
    public void requestChapterCourse() {
        HttpConfig config = new HttpConfig();
        KJHttp http = new KJHttp(config);
        http.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        final String sessionKey = preferences.getString("sessionkey", "0");
        String userId = preferences.getString("userId", "0");
        params.put("token", sessionKey);
        params.put("leId", getIntent().getExtras().getString("lessonId"));
        params.put("userid", userId);
        http.get("https://www.course-portal.example/app/lesson/lessonHour", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson = new Gson();
                // The body must be a top-level JSON array. A JSON object makes getAsJsonArray
                // throw IllegalStateException, and text that is not JSON makes parse throw.
                JsonArray jsonArray = new JsonParser().parse(t).getAsJsonArray();
                List<CourseChapterData> courseChapterDatas = new ArrayList<CourseChapterData>();
                // An empty array changes nothing, so the list keeps whatever the layout gave it.
                if (jsonArray.size() > 0) {
                    for (JsonElement returnelement : jsonArray) {
                        courseChapterDatas.add(gson.fromJson(returnelement, CourseChapterData.class));
                    }
                    speakchaptercourseListView.setVisibility(View.VISIBLE);
                    // Removes the row separators for this list.
                    speakchaptercourseListView.setDivider(null);
                    speakchaptercourseListView.setAdapter(new ChapterCourseAdapter(SpeakCourseChapterActivity.this, courseChapterDatas, sessionKey));
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Failure only calls the base handler, so the screen stays without chapters.
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    ListView search_list;

    /**
     * Builds a fresh full-screen dialog per call and repoints search_list and searchTextView at
     * its views. Cancel clears searchlist and dismisses it.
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
                // Sends a request for each change that leaves non-empty text; empty text hides the
                // result list.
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
     * Same request as the course list screen, but for 20 rows. Token defaults to "0" when the
     * preference is missing.
     */
    public void searchCourse(String searchvalue) {
        HttpConfig config = new HttpConfig();
        KJHttp http = new KJHttp(config);
        http.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String sessionKey = preferences.getString("sessionkey", "0");
        params.put("searchValue", searchvalue);
        params.put("knowledgeId", "");
        params.put("page", 1);
        params.put("rows", 20);
        params.put("token", sessionKey);
        http.post("https://www.course-portal.example/app/lesson/searchCoursePage", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Gson gson = new Gson();
                SearchCourseRetData searchCourseRetData = new SearchCourseRetData();
                searchCourseRetData = gson.fromJson(t, SearchCourseRetData.class);
                // Only a non-empty list is shown, through a new adapter; an absent or empty list
                // hides the results.
                if (searchCourseRetData.getList() != null && searchCourseRetData.getList().size() > 0) {
                    SearchCourseListAdapter searchAdapter = new SearchCourseListAdapter(SpeakCourseChapterActivity.this, searchCourseRetData.getList());
                    search_list.setVisibility(View.VISIBLE);
                    search_list.setAdapter(searchAdapter);
                } else {
                    search_list.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Failure only calls the base handler and leaves the result list as it was.
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
