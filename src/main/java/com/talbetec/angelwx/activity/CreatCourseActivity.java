/*
 * Collects the fields for a new course, sends them to the lesson service and closes the screen
 * once the server accepts them. Taps reach widgetClick, which opens the category picker screens,
 * the bottom popups for type and visibility, or the date dialog. Picks from the category screens
 * come back as broadcasts to ChangeReceiver, which fills the category id fields. The popup
 * listeners and the date listener write into the same text views and string fields that the submit
 * branch later reads. A date is checked against nowCalendar, which is captured once in initWidget,
 * so that method must run before any date is picked.
 */
package com.talbetec.angelwx.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.AllCourseCategoryData;
import com.talbetec.angelwx.pop.SelectCourseRootPopupWindow;
import com.talbetec.angelwx.pop.SelectCourseTypePopupWindow;
import com.talbetec.angelwx.util.ProgressDialogUtils;
import com.talbetec.angelwx.util.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

/**
 * The layout's views are bound to the fields below through the BindView annotations before
 * initWidget runs, so the listener calls there can use them.
 */
public class CreatCourseActivity extends BaseActivity {
    @BindView(id = R.id.coursedate_info, click = true)
    TextView coursedate_info;
    @BindView(id = R.id.courseroot_layout, click = true)
    RelativeLayout courseroot_layout;
    @BindView(id = R.id.fanhui, click = true)
    ImageView fanhui;
    @BindView(id = R.id.coursetype_layout, click = true)
    RelativeLayout coursetype_layout;
    @BindView(id = R.id.courseintroduce_info)
    EditText courseintroduce_info;
    @BindView(id = R.id.courseroot_info)
    TextView courseroot_info;
    @BindView(id = R.id.price_info)
    EditText price_info;
    @BindView(id = R.id.coursetype_info)
    TextView coursetype_info;
    @BindView(id = R.id.createcourse_info)
    EditText createcourse_info;
    @BindView(id = R.id.submit_course, click = true)
    Button submit_course;
    @BindView(id = R.id.coursecategory_select, click = true)
    TextView coursecategory_select;
    @BindView(id = R.id.coursesecondcategory_select, click = true)
    TextView coursesecondcategory_select;
    /**
     * An empty string means nothing has been picked at this level yet. The submit branch and
     * ChangeReceiver test for "" rather than null.
     */
    String categoryName = "";
    String categoryId = "";
    String secondcategoryName = "";
    String secondcategoryId = "";
    /**
     * Holds the last pick from the type popup. createCourse reads the type from coursetype_info's
     * text instead of this field.
     */
    private String courseType = "";
    /**
     * Holds the last pick from the visibility popup, or "" if none was made. It is passed to
     * createCourse as the visibility argument.
     */
    private String cousreRoot = "";
    SelectCourseRootPopupWindow courserootPopupWindow;
    SelectCourseTypePopupWindow coursetypePopupWindow;
    /**
     * Supplies the date the picker dialog opens on. It is read when the activity's layout is set
     * up and is not refreshed afterwards.
     */
    Calendar calendar;
    /**
     * Records the result of the last date check: 1 for a later date than nowCalendar's, 2 for the
     * same day, 3 for a rejected earlier date. Only the value 3 is acted on, and that happens in
     * onDateSet.
     */
    private int flag = 2;
    /**
     * Reference point for today in every date check. It is set in initWidget and stays frozen
     * while the screen stays open.
     */
    private Calendar nowCalendar;
    DatePickerDialog.OnDateSetListener dateListener;//创建监听器

    @Override
    public void setRootView() {
        // Window features have to be requested before setContentView, which is why this and the
        // flag calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Asks for translucent system bars so the layout can draw under them.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        calendar = Calendar.getInstance();
        setContentView(R.layout.createcourse);
    }

    @Override
    public void initWidget() {
        // The superclass call comes first, so whatever setup it does happens before these
        // listeners and the receivers are attached.
        super.initWidget();
        fanhui.setOnClickListener(this);
        coursetype_layout.setOnClickListener(this);
        courseroot_layout.setOnClickListener(this);
        coursedate_info.setOnClickListener(this);
        submit_course.setOnClickListener(this);
        coursecategory_select.setOnClickListener(this);
        coursesecondcategory_select.setOnClickListener(this);
        nowCalendar = Calendar.getInstance();
        // Listens for the category broadcast, whose extras ChangeReceiver reads to fill the first-
        // and second-level picks.
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.electric.fcategory.change");
        this.registerReceiver(ChangeReceiver, intentFilter2);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.electric.fcategory.change");
        this.registerReceiver(ChangeReceiver, intentFilter);


    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.coursecategory_select:
                // The result of this screen arrives later through ChangeReceiver, not through an
                // activity result.
                startActivity(new Intent(this, SelectFirstCategoryActivity.class));
                break;
            case R.id.coursesecondcategory_select:
                // Hands the current first-level id over as "id". That id can still be "" if no
                // first-level category has been picked yet.
                Intent intent1 = new Intent(this, SelectSecondCategoryActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", categoryId);
                intent1.putExtras(bundle);
                startActivity(intent1);
                break;
            case R.id.fanhui:
                finish();
                break;
            case R.id.coursetype_layout:
                // A new popup is built on every tap, and the field keeps the newest one so that
                // itemsOnClick can dismiss it.
                coursetypePopupWindow = new SelectCourseTypePopupWindow(CreatCourseActivity.this, itemsOnClick);
                coursetypePopupWindow.showAtLocation((View) findViewById(R.id.createcourse_root),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                break;
            case R.id.coursedate_info:
                showDatePicker();
                break;
            case R.id.courseroot_layout:
                courserootPopupWindow = new SelectCourseRootPopupWindow(CreatCourseActivity.this, itemsOnClick1);
                courserootPopupWindow.showAtLocation((View) findViewById(R.id.createcourse_root)
                        , Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.submit_course:
                // Only one category id is sent, and the second-level id wins whenever it is set.
                // For example, categoryId "12" with secondcategoryId "" sends "12", and both set
                // sends the second-level id. If both are "", no branch matches and nothing is
                // submitted.
                if (!categoryId.equals("") && !secondcategoryId.equals("")) {
                    createCourse(createcourse_info.getText().toString(), courseintroduce_info.getText().toString(), coursedate_info.getText().toString(), secondcategoryId, price_info.getText().toString(), cousreRoot, coursetype_info.getText().toString());
                } else if (!categoryId.equals("") && secondcategoryId.equals("")) {
                    createCourse(createcourse_info.getText().toString(), courseintroduce_info.getText().toString(), coursedate_info.getText().toString(), categoryId, price_info.getText().toString(), cousreRoot, coursetype_info.getText().toString());
                } else if (categoryId.equals("") && !secondcategoryId.equals("")) {
                    createCourse(createcourse_info.getText().toString(), courseintroduce_info.getText().toString(), coursedate_info.getText().toString(), secondcategoryId, price_info.getText().toString(), cousreRoot, coursetype_info.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 日期选择器
     */
    private void showDatePicker() {
        /***
         * 监听
         */
        dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int dayOfMonth) {
                String days;
                // DatePicker months start at 0, hence month + 1. There is no zero padding, so
                // month index 2 with day 5 becomes "…-3-5".
                days = year + "-" + (month + 1) + "-" + dayOfMonth;

                // If the string equals what TimeUtil.getDay gives for the current time, a toast is
                // shown and none of the checks below run, so neither flag nor the text changes.
                if (days.equals(TimeUtil.getDay(System.currentTimeMillis()))) { //选择的是当天
                    ViewInject.toast("当天日期之前不可选择");
                } else {
                    // Compares year, then month, then day against nowCalendar. getMonth is already
                    // 1-based, which matches month + 1.
                    if (year > getYear()) {
                        flag = 1;
                        coursedate_info.setText(days);
                    } else if (year == getYear()) {
                        if (month + 1 > getMonth()) {
                            flag = 1;
                            String startTime = year + "-" + (month + 1) + "-" + dayOfMonth;
                            coursedate_info.setText(startTime);
                        } else if (month + 1 == getMonth()) {
                            if (dayOfMonth > getDay()) {
                                flag = 1;
                                String startTime = year + "-" + (month + 1) + "-" + dayOfMonth;
                                coursedate_info.setText(startTime);
                            } else if (dayOfMonth == getDay()) {
                                flag = 2;
                                String startTime = year + "-" + (month + 1) + "-" + dayOfMonth;
                                coursedate_info.setText(startTime);
                            } else {
                                flag = 3;
                                Toast.makeText(CreatCourseActivity.this, "当前日不能小于今日,请重新设置", 2000).show();
                            }
                        } else {
                            flag = 3;
                            Toast.makeText(CreatCourseActivity.this, "当前月不能小于今月，请重新设置", 2000).show();
                        }
                    } else {
                        flag = 3;
                        Toast.makeText(CreatCourseActivity.this, "当前年不能小于今年，请重新设置", 2000).show();
                    }

                    if (flag == 3) {
                        // On a rejected date, the picker is reset to nowCalendar's date;
                        // getMonth() - 1 turns the month back into the picker's 0-based index. A
                        // change listener is attached that writes any later change straight into
                        // coursedate_info.
                        view.init(getYear(), getMonth() - 1, getDay(), new DatePicker.OnDateChangedListener() {
                            @Override
                            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String stop = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                coursedate_info.setText(stop);
                            }
                        });
                    }
                }
            }
        };
        // Opens on the date taken from calendar when the activity was set up. Month is passed
        // 0-based, as Calendar.MONTH already is.
        new DatePickerDialog(CreatCourseActivity.this, dateListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }


    /**
     * 课程类型选择
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Each option writes its label into courseType and coursetype_info and then closes the
        // popup. Cancel only closes it and keeps the earlier pick. These labels must match the
        // strings that createCourse maps to kjType codes.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mskc_btn:
                    courseType = "面授课程";
                    coursetype_info.setText(courseType);
                    coursetypePopupWindow.dismiss();
                    break;
                case R.id.spzb_btn:
                    courseType = "视频直播";
                    coursetype_info.setText(courseType);
                    coursetypePopupWindow.dismiss();
                    break;
                case R.id.xssp_btn:
                    courseType = "线上视频";
                    coursetype_info.setText(courseType);
                    coursetypePopupWindow.dismiss();
                    break;
                case R.id.xswd_btn:
                    courseType = "线上文档";
                    coursetype_info.setText(courseType);
                    coursetypePopupWindow.dismiss();
                    break;
                case R.id.cancel_coursetype:
                    coursetypePopupWindow.dismiss();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * 课程可见范围选择
     */
    private View.OnClickListener itemsOnClick1 = new View.OnClickListener() {

        // Each option stores its label in cousreRoot, shows it, and closes the popup. Cancel
        // leaves the earlier choice in place. createCourse maps these same label strings to
        // isPublicLesson values.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.qbkj_btn:
                    cousreRoot = "全部可见";
                    courseroot_info.setText(cousreRoot);
                    courserootPopupWindow.dismiss();
                    break;
                case R.id.sy_btn:
                    cousreRoot = "私有";
                    courseroot_info.setText(cousreRoot);
                    courserootPopupWindow.dismiss();
                    break;
                case R.id.xykj_btn:
                    cousreRoot = "学员可见";
                    courseroot_info.setText(cousreRoot);
                    courserootPopupWindow.dismiss();
                    break;
                case R.id.cancel_sex:
                    courserootPopupWindow.dismiss();
                    break;
                default:
                    break;
            }
        }

    };

    /***
     * 创建课程
     */
    private void createCourse(String coursename, String courseintroduce, String coursetime, String categoryid, String courseprice, String courseroot, String courseType) {
        // The dialog is dismissed in both callbacks before anything else runs, so a response that
        // fails to parse still clears it.
        final ProgressDialog progressDialog = ProgressDialogUtils.getProgressDialog(this, getResources().getString(R.string.loading_data));
        progressDialog.show();
        SharedPreferences preferences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // If no value is stored, "0" is sent for both the token and the user id.
        String sessionkey = preferences.getString("sessionkey", "0");
        String userId = preferences.getString("userId", "0");
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        // Clears KJHttp's cache on a fresh instance before posting, so no stored response is
        // reused.
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        params.put("name", coursename);
        params.put("common", courseintroduce);
        params.put("date", coursetime);
        params.put("knowId", categoryid);
        params.put("cost", courseprice);
        // Maps the visibility label to a code: 全部可见 → 1, 学员可见 → 1, 私有 → 3. An empty or unknown
        // label leaves isPublicLesson out of the request.
        if (courseroot.equals("全部可见")) {
            params.put("isPublicLesson", 1);
        } else if (courseroot.equals("学员可见")) {
            params.put("isPublicLesson", 1);
        } else if (courseroot.equals("私有")) {
            params.put("isPublicLesson", 3);
        }
        // Maps the type label to kjType: 视频直播 → 2, 线上视频 → 6, 线上文档 → 7, 面授课程 → 3. An untouched
        // coursetype_info sends no kjType at all.
        if (courseType.equals("视频直播")) {
            params.put("kjType", 2);
        } else if (courseType.equals("线上视频")) {
            params.put("kjType", 6);
        } else if (courseType.equals("线上文档")) {
            params.put("kjType", 7);
        } else if (courseType.equals("面授课程")) {
            params.put("kjType", 3);
        }
        params.put("token", sessionkey);
        params.put("userid", userId);
        kjh.post("https://www.lessonservice.example/app/lesson/appSaveLesson", params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                progressDialog.dismiss();
                try {
                    // The body must be a JSON object with a boolean "success" and a "msg". The
                    // screen closes only when success is true; otherwise it shows msg and stays
                    // open for the user to retry.
                    JSONObject result = new JSONObject(t);
                    if (result.getBoolean("success")) {
                        ViewInject.toast(result.get("msg").toString());
                        finish();
                    } else {
                        ViewInject.toast(result.get("msg").toString());
                    }
                } catch (Exception e) {
                    // Parse errors are only printed, so the user sees no message and the screen
                    // stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                progressDialog.dismiss();
                // Shows the library's error text as it comes, which may be a raw network message.
                ViewInject.toast(strMsg);
            }
        });
    }

    /*
    获取所有课程一级分类
     */
    public void requestAllCategoryCourse() {
        // Sends only the stored token, or "0" if none is stored, to fetch every first-level
        // category.
        HttpConfig config = new HttpConfig();
        KJHttp kjh = new KJHttp(config);
        kjh.cleanCache();
        HttpParams params = new HttpParams();
        SharedPreferences preferences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String sessionkey = preferences.getString("sessionkey", "0");
        params.put("token", sessionkey);
        kjh.post("https://www.lessonservice.example/app/lesson/doFindLessonCategory",
                params, new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        Gson gson = new Gson();
                        JsonElement elements = new JsonParser()
                                .parse(t);
                        // The body must be a top-level JSON array; with Gson, getAsJsonArray
                        // throws on anything else. Each element is mapped to an
                        // AllCourseCategoryData.
                        JsonArray array = elements.getAsJsonArray();
                        List<AllCourseCategoryData> categoryDatas = new ArrayList<AllCourseCategoryData>();
                        if (array.size() > 0) {
                            for (JsonElement jsonElement : array) {
                                AllCourseCategoryData listdata = gson
                                        .fromJson(
                                                jsonElement,
                                                AllCourseCategoryData.class);
                                // The list is local to this callback and is not stored in any
                                // field.
                                categoryDatas.add(listdata);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);

                    }
                });
    }

    private android.content.BroadcastReceiver ChangeReceiver = new android.content.BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Extra "what" selects the level: 1 means first-level, 2 means second-level, and any
            // other value is ignored.
            int what = intent.getExtras().getInt("what");
            switch (what) {
                case 1:
                    categoryName = intent.getExtras().getString("category_content");
                    // A different first-level category clears the second-level pick made under
                    // the old one, so it is picked again under the new parent.
                    if (!categoryId.equals(intent.getExtras().getString("id"))) {
                        secondcategoryName = "";
                        secondcategoryId = "";
                        coursesecondcategory_select.setText(secondcategoryName);
                    }
                    // Stored after the comparison above, so that check still sees the previous id.
                    categoryId = intent.getExtras().getString("id");
                    coursecategory_select.setText(categoryName);
                    break;
                case 2:
                    secondcategoryName = intent.getExtras().getString("category_content");
                    // Takes a second-level pick without checking which first-level id it belongs
                    // to.
                    secondcategoryId = intent.getExtras().getString("id");
                    coursesecondcategory_select.setText(secondcategoryName);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One call removes both registrations made in initWidget.
        unregisterReceiver(ChangeReceiver);
    }

    /**
     * The date helpers all read the frozen nowCalendar. getMonth returns 1 to 12, unlike
     * Calendar.MONTH's 0 to 11.
     */
    public int getYear() {
        return nowCalendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return nowCalendar.get(Calendar.MONTH) + 1;
    }

    public int getDay() {

        return nowCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns the hour on a 24-hour clock, 0 to 23, taken from nowCalendar.
     */
    public int getHonor() {
        return nowCalendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Returns the minute of nowCalendar's frozen time, 0 to 59.
     */
    public int getMin() {
        return nowCalendar.get(Calendar.MINUTE);
    }


}
