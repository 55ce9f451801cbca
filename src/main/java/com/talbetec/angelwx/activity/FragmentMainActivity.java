/*
 * After login, a grid of entries opens other screens and three independent requests fill the
 * lesson tags, the lesson categories and the first page of open lessons. Each request uses its own
 * client, sends the stored token ("0" when missing), and fills only its own view when it succeeds.
 * The replies may arrive in any order, and a failed request leaves its view empty.
 */
package com.talbetec.angelwx.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.IndexAdapter;
import com.talbetec.angelwx.adapter.LessonCategoryAdapter;
import com.talbetec.angelwx.adapter.MyGridAdapter;
import com.talbetec.angelwx.bean.AllCourseCategoryData;
import com.talbetec.angelwx.bean.IndexCourseTypeData;
import com.talbetec.angelwx.bean.LessonTagData;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

/**
 * 主界面，登录后进入（参数flag）：各功能入口、课程标签、课程分类和公开课
 */
public class FragmentMainActivity extends BaseActivity {
	/** 入口名称，与下面的界面一一对应 */
	static final String[] ENTRY_NAMES = { "个人设置", "我的课程", "我的课程(一)", "我的课程(二)", "我的课程(三)", "我的课程(四)",
			"系列课", "培训计划", "课程分类", "我的授课", "创建课程", "直播课", "我的消息", "通知", "我的考试", "我的练习", "离线下载",
			"提现记录", "会员暂停" };
	/**
	 * Matched to ENTRY_NAMES by index; both arrays hold 19 items, and an added name needs a screen
	 * at the same position or its click goes past the end of this array.
	 */
	static final Class<?>[] ENTRY_SCREENS = { SettingActivity.class, MyCourseActivity.class,
			CourseFirstCategoryActivity.class, CourseSecondCategoryActivity.class, SelectCourseRootActivity.class,
			SelectCourseTypeActivity.class, MySeriesLessonActivity.class, TrainPlanCourseActivity.class,
			CourseCategoryIndexActivity.class, SpeakCourseActivity.class, CreatCourseActivity.class,
			LiveCourseActivity.class, MyMessageActivity.class, NoticeInfoActivity.class, MyExamActivity.class,
			MyPracticeActivity.class, OfflineDownActivity.class, CashHistoryActivity.class, MembersPauseActivity.class };

	@BindView(id = R.id.main_entries)
	GridView main_entries;
	@BindView(id = R.id.main_tags)
	GridView main_tags;
	@BindView(id = R.id.main_categories)
	ListView main_categories;
	@BindView(id = R.id.main_lessons)
	ListView main_lessons;

	@Override
	public void setRootView() {
		setContentView(R.layout.fragment_main);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		main_entries.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ENTRY_NAMES));
		main_entries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position picks the screen directly, e.g. position 0 opens
				// SettingActivity.
				startActivity(new Intent(FragmentMainActivity.this, ENTRY_SCREENS[position]));
			}
		});
		// The three calls do not wait for each other, so the three views fill in whatever order
		// the replies arrive.
		requestTags();
		requestCategories();
		requestOpenLessons();
	}

	/**
	 * 课程标签
	 */
	private void requestTags() {
		KJHttp http = new KJHttp(new HttpConfig());
		http.cleanCache();
		HttpParams params = new HttpParams();
		params.put("token", getSharedPreferences("userInfo", 0).getString("sessionkey", "0"));
		// The tags reply is expected to be a bare JSON array of tag objects.
		http.get("https://www.lessons.example/app/lesson/getAtList", params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The TypeToken keeps the element type for Gson, which a plain List class would
				// lose.
				List<LessonTagData> tags = new Gson().fromJson(t, new TypeToken<List<LessonTagData>>() {
				}.getType());
				main_tags.setAdapter(new MyGridAdapter(FragmentMainActivity.this, tags));
			}
		});
	}

	/**
	 * 课程分类
	 */
	private void requestCategories() {
		KJHttp http = new KJHttp(new HttpConfig());
		http.cleanCache();
		HttpParams params = new HttpParams();
		params.put("token", getSharedPreferences("userInfo", 0).getString("sessionkey", "0"));
		// The categories reply is expected to be a bare JSON array.
		http.post("https://www.nursing-course.example/app/lesson/doFindLessonCategory", params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				// A body that is not a JSON array (an error reply, text) leaves the list empty.
				JsonArray array;
				try {
					array = new JsonParser().parse(t).getAsJsonArray();
				} catch (JsonParseException | IllegalStateException e) {
					return;
				}
				ArrayList<AllCourseCategoryData> categories = new ArrayList<AllCourseCategoryData>();
				// Each element is converted on its own into one category for the adapter.
				for (JsonElement data : array) {
					categories.add(gson.fromJson(data, AllCourseCategoryData.class));
				}
				main_categories.setAdapter(new LessonCategoryAdapter(categories, FragmentMainActivity.this));
			}
		});
	}

	/**
	 * 公开课
	 */
	private void requestOpenLessons() {
		KJHttp http = new KJHttp(new HttpConfig());
		http.cleanCache();
		SharedPreferences share = getSharedPreferences("userInfo", 0);
		HttpParams params = new HttpParams();
		// Asks for the first page of 15 rows; the other flags are fixed filter values sent on
		// every request.
		params.put("page", 1);
		params.put("rows", 15);
		params.put("token", share.getString("sessionkey", "0"));
		params.put("isPublic", 1);
		params.put("isyg", 0);
		params.put("status", 1);
		http.get("https://www.course-platform.example/app/lesson/FindAllOpenLessons", params, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The open lessons sit under data.list of a JSON object, unlike the two bare-array
				// replies above.
				JsonElement list = new JsonParser().parse(t).getAsJsonObject().getAsJsonObject("data").get("list");
				List<IndexCourseTypeData> lessons = new Gson().fromJson(list, new TypeToken<List<IndexCourseTypeData>>() {
				}.getType());
				main_lessons.setAdapter(new IndexAdapter(FragmentMainActivity.this, lessons));
			}
		});
	}
}
