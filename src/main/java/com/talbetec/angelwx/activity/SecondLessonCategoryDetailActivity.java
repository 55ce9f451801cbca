/*
 * Shows one course's detail screen for the "lessonId" extra of the starting intent, with a detail
 * tab, a chapter tab and an evaluation tab. On start it reads the stored session key and user id,
 * then requests the user's info and the course info. Each course reply fills the views and the
 * shared data field, which the tab switches, the join button and the rating bar read. The current
 * tab index is kept in judgeUI, and each switch changes text colours, indicator images and which
 * lists and blocks are visible. Three broadcast receivers, registered in initWidget and
 * unregistered in onDestroy, reload course, evaluation, user or chapter data when other screens
 * report a change. Every request builds its own KJHttp client, and most replies are parsed with
 * Gson in the callback.
 */
package com.talbetec.angelwx.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.adapter.EvaluationAdapter;
import com.talbetec.angelwx.adapter.MaterialAdapter;
import com.talbetec.angelwx.bean.BuyCourseRetData;
import com.talbetec.angelwx.bean.CourseChapterRetData;
import com.talbetec.angelwx.bean.CourseEvalutionTotalData;
import com.talbetec.angelwx.bean.DetailRetData;
import com.talbetec.angelwx.bean.MyInfoRetData;
import com.talbetec.angelwx.bean.VideoDaoImpl;
import com.talbetec.angelwx.bean.VideoData;
import com.talbetec.angelwx.pop.OneKeyShareContentPopupWindow;
import com.talbetec.angelwx.util.MyApplication;
import com.example.pdfreadertest.MainActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Overrides the setRootView, initWidget and widgetClick hooks of BaseActivity. Each view field
 * below is tied to its layout id through BindView, and click=true marks views whose taps are meant
 * to reach widgetClick.
 */
public class SecondLessonCategoryDetailActivity extends BaseActivity {
	/**
	 * Holds the latest LessonInfo reply whose success code was 0. It is null until that first
	 * reply, and the tab switches, the join button, the rating bar and the chapter adapters read
	 * it.
	 */
	DetailRetData data;

	@BindView(id = R.id.fanhui, click = true)
	ImageView fanhui;// 返回按钮

	@BindView(id = R.id.tv_detail, click = true)
	TextView tv_detail;// 详情

	@BindView(id = R.id.tv_examination, click = true)
	TextView tv_examination;// 试题

	@BindView(id = R.id.tv_material, click = true)
	TextView tv_material;// 评价

	/**
	 * Shows the lesson image when the header rule picks it. undo_top takes its place for
	 * logged-in, joined users whose course type is not 3.
	 */
	@BindView(id = R.id.rl_top)
	ImageView rl_top;// 上部图片佈局

	@BindView(id = R.id.undo_top, click = true)
	RelativeLayout undo_top;// 上部图片佈局

	@BindView(id = R.id.coursedetail_name)
	TextView coursedetail_name;// 课程名称

	@BindView(id = R.id.course_studycount)
	TextView course_studycount;// 观看数目

	@BindView(id = R.id.sharecontent, click = true)
	ImageView sharecontent;// 分享内容

	@BindView(id = R.id.coursedetail_line)
	ImageView coursedetail_line;// 直线1

	@BindView(id = R.id.ratingBar)
	RatingBar ratingBar;// 第一个五个星星

	@BindView(id = R.id.ratingBar1)
	RatingBar ratingBar1;// 第二个五个星星

	@BindView(id = R.id.commentsByMe_ratingBar)
	RatingBar commentsByMe_ratingBar;// 评价五个星星

	@BindView(id = R.id.ms)
	TextView ms;

	@BindView(id = R.id.js_photo)
	ImageView js_photo;// 讲师照片

	@BindView(id = R.id.js_name)
	TextView js_name;// 讲师姓名

	@BindView(id = R.id.kcms)
	TextView kcms;// 课程描述

	@BindView(id = R.id.kcgs)
	TextView kcgs;// 课程格式

	@BindView(id = R.id.vipj)
	TextView vipj;// vip

	@BindView(id = R.id.pj)
	TextView pj;// 评价

	/**
	 * Made visible for logged-out or not-joined users and hidden once the user has joined. A tap
	 * goes through widgetClick to joinCourse.
	 */
	@BindView(id = R.id.attend_layout, click = true)
	RelativeLayout attend_layout;// 加入

	@BindView(id = R.id.mf)
	TextView mf;

	@BindView(id = R.id.yj)
	TextView yj;// 原价

	@BindView(id = R.id.iv_detail_select)
	ImageView iv_detail_select;// 详情选择

	@BindView(id = R.id.iv_exam_select)
	ImageView iv_examp_select;// 试题选择

	@BindView(id = R.id.iv_material_select)
	ImageView iv_material_select;// 资料选择

	@BindView(id = R.id.ptrl_course)
	ListView ptrl_course;// 课程目录数据

	@BindView(id = R.id.ptrl_evaluation)
	ListView ptrl_evaluation;// 课程评价数据

	@BindView(id = R.id.coursedetail_line1)
	ImageView coursedetail_line1;// 评价线

	@BindView(id = R.id.jiangshi)
	TextView jiangshi;// 讲师

	@BindView(id = R.id.total_evaluation)
	RelativeLayout total_evaluation;// 小计

	@BindView(id = R.id.rc1)
	RelativeLayout rc1;// 课程概述

	@BindView(id = R.id.rc2)
	RelativeLayout rc2;// 课程描述

	@BindView(id = R.id.js_r1)
	RelativeLayout js_r1;// 讲师一

	@BindView(id = R.id.js_r2)
	RelativeLayout js_r2;// 讲师二

	/**
	 * Rebuilt on every successful LessonInfo reply from the course name, image and share link.
	 */
	OneKeyShareContentPopupWindow shareTopicPopupwindow;
	AlertDialog alertDialog;// 信息弹框

	/**
	 * Read once in initWidget and never refreshed here. The chapter and evaluation requests read
	 * "sessionkey" from preferences again, so they can see a login that this copy misses.
	 */
	String session_key;
	String userId;// 用户id

	/**
	 * Set only by requestChapterCourse1, when the first chapter's end time has a date part and a
	 * time part and parses.
	 */
	Date endTime;// 课程结束时间
	/**
	 * Replaced by each lessonHour reply in any of the three chapter request methods.
	 */
	CourseChapterRetData chapterdata;// 章节对象
	/**
	 * Set only by requestChapterCourse. The other chapter loaders hand their adapter straight to
	 * the list.
	 */
	MaterialAdapter mAdapter;
	private VideoData mVideoData;
	private VideoDaoImpl mVideoDaoImpl;
	/**
	 * Kept so that requestMyInfo can reset the stored login values to "0" when the server answers
	 * 101.
	 */
	SharedPreferences settings;

	/**
	 * Tab index written by setListener: 0 for detail, 1 for chapters, 2 for evaluations.
	 * CourseDetailTopClick reads it.
	 */
	int judgeUI = 0;

	/**
	 * Acts only when the int extra "what" is 1. It refreshes the course views without any tab
	 * switch, then reloads evaluations, which brings up the evaluation list if the reply is
	 * non-empty.
	 */
	private BroadcastReceiver evaluationlistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int jduge = bundle.getInt("what");
			if (jduge == 1) {
				// 刷新课程详情
				requestSecondCategoryCourse1();
				// 请求课程评价
				requestEvalutionCourse();
			}
		}
	};

	/**
	 * On "what" 1 it refreshes the course views and re-requests the user's money and VIP role. It
	 * passes the session_key and userId fields read in initWidget.
	 */
	private BroadcastReceiver buycourseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int jduge = bundle.getInt("what");
			if (jduge == 1) {
				// 刷新课程详情
				requestSecondCategoryCourse1();
				// 请求我的信息
				requestMyInfo(session_key, userId);
			}
		}
	};

	/**
	 * On "what" 1 it rebuilds the chapter list through requestChapterCourse2, which picks the
	 * adapter flag from the join state.
	 */
	private BroadcastReceiver downstatuesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			int jduge = bundle.getInt("what");

			if (jduge == 1) {
				// 刷新数据
				requestChapterCourse2();
			}
		}
	};

	/**
	 * Filled by requestMyInfo from the user's money. It stays 0 until a logged-in reply arrives.
	 */
	double courseMoney;

	/**
	 * Filled by requestMyInfo from the user's VIP value under the same condition as courseMoney.
	 */
	int viprole;

	@Override
	public void setRootView() {
		super.setRootView();
		alertDialog = new AlertDialog.Builder(this).create();

		// requestWindowFeature must run before setContentView, so the layout is set last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so the flag is set only on KitKat and
		// later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		}
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		setContentView(R.layout.aty_secondcategory_detail);

	}

	@Override
	public void initWidget() {
		super.initWidget();
		// These two objects are created here and again every time a chapter list arrives, and each
		// MaterialAdapter gets the newest pair.
		mVideoData = new VideoData();
		mVideoDaoImpl = new VideoDaoImpl(MyApplication.getmContext());
		fanhui.setOnClickListener(this);
		sharecontent.setOnClickListener(this);
		attend_layout.setOnClickListener(this);
		commentsByMe_ratingBar.setOnClickListener(this);
		undo_top.setOnClickListener(this);
		// The defaults of "0" for userId and sessionkey become the logged-out marker checked
		// everywhere else.
		settings = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userId = settings.getString("userId", "0");// 用户id
		session_key = settings.getString("sessionkey", "0");

		// 请求我的信息
		requestMyInfo(session_key, userId);

		// 请求二级分类数据
		requestSecondCategoryCourse();

		// 详情test
		CourseDetailTopClick();

		// setOnClickListener replaces any listener set through BindView, so taps on the three tab
		// titles go to the listeners installed here and not to widgetClick.
		setListener();

		// Each filter holds a single action. Every receiver registered here must be matched by the
		// unregisterReceiver calls in onDestroy.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.electric.evaluationlist.change");
		this.registerReceiver(evaluationlistReceiver, iFilter);

		IntentFilter iFilter1 = new IntentFilter();
		iFilter1.addAction("com.electric.downloadstatues.change");

		IntentFilter iFilter2 = new IntentFilter();
		iFilter2.addAction("com.electric.buycourse.change");
		this.registerReceiver(buycourseReceiver, iFilter2);

		this.registerReceiver(downstatuesReceiver, iFilter1);

		// Touching the user's own rating bar opens EvaluateActivity only when the user is logged
		// in and has joined the course (isJoinStudy != 0). Otherwise the user gets a toast asking
		// them to join first. It reads data, so it does nothing until the LessonInfo response arrives.
		commentsByMe_ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

				if (data == null || data.getData() == null) {
					return;
				}
				Intent intent = new Intent();
				if (!session_key.equals("0") && data.getData().getIsJoinStudy() != 0) {
					intent.setClass(SecondLessonCategoryDetailActivity.this, EvaluateActivity.class);
					Bundle bundle = new Bundle();
					// leId is the same "lessonId" extra that every request in this class sends.
					bundle.putString("leId", getIntent().getExtras().getString("lessonId"));
					intent.putExtras(bundle);
					startActivity(intent);

					// After the evaluation page opens, the header switches to undo_top with rl_top
					// hidden, whatever the course type.
					rl_top.setVisibility(View.GONE);
					undo_top.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
				} else if (session_key.equals("0")) {
					ViewInject.toast("请先参加该课程");

					rl_top.setVisibility(View.VISIBLE);
					undo_top.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
				} else if (!session_key.equals("0") && data.getData().getIsJoinStudy() == 0) {
					ViewInject.toast("请先参加该课程");

					rl_top.setVisibility(View.VISIBLE);
					undo_top.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
				}

			}
		});

	}

	/**
	 * Handles taps from views bound with click=true. Back finishes the screen, attend starts
	 * joinCourse, and undo_top gives a hint only to logged-in users.
	 */
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.fanhui:
			finish();

			break;
		case R.id.sharecontent:
			// shareTopicPopupwindow is only created when a LessonInfo response arrives. Until then
			// this reference is null and the tap does nothing.
			if (shareTopicPopupwindow != null) {
				shareTopicPopupwindow.showAsDropDown(findViewById(R.id.djtb), 0, 0);
			}
			break;
		case R.id.attend_layout:

			joinCourse();

			break;
		case R.id.undo_top:
			// Logged-out users get no feedback from this tap. Logged-in users are told to start
			// learning from the chapter list.
			if (!session_key.equals("0")) {
				ViewInject.toast("请从目录点击进入学习");
			}
			break;

		default:
			break;
		}
	}

	// 请求二级分类数据
	public void requestSecondCategoryCourse() {
		// Posts token, leId and userid to LessonInfo. The token is the session_key field, while
		// userid is read again from preferences. The success code decides the outcome: 101 opens
		// login without finishing this screen, 0 fills the views and data, and any other code
		// changes nothing.
		HttpConfig cfg = new HttpConfig();
		KJHttp kjh = new KJHttp(cfg);
		kjh.cleanCache();
		HttpParams params = new HttpParams();

		SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String userId = sharedPreferences.getString("userId", "0");

		params.put("token", session_key);
		params.put("leId", getIntent().getExtras().getString("lessonId"));
		params.put("userid", userId);

		kjh.post("https://www.lesson-platform.example/app/lesson/LessonInfo", params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				KJLoger.debug("网络返回数据：" + t);
				Gson gson = new Gson();
				DetailRetData reply = gson.fromJson(t, DetailRetData.class);

				if (reply.getSuccess() == 101) {
					Intent intent = new Intent();
					intent.setClass(SecondLessonCategoryDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}

				else if (reply.getSuccess() == 0) {
					data = reply;

					coursedetail_name.setText(data.getData().getLE_NAME());// 课程名称
					course_studycount.setText(data.getData().getSTUDYNUM() + "人学过");// 学习人数
					pj.setText(data.getData().getCOURSE_REVIEW() + "星评价");
					js_name.setText(data.getData().getNAME());// 讲师姓名
					ImageLoader.getInstance().displayImage(data.getData().getPHOTO(), js_photo);
					ms.setText(data.getData().getMAINLEARNEX());// 课程描述
					// The cost counts as free when it prints as "0" or "0.0", so the check holds
					// whether the value prints as an integer or a decimal. A cost of 12.5 gives
					// the text 价格：12.5学豆 and shows yj and vipj.
					if (String.valueOf(data.getData().getLESSONCOST()).equals("0")
							|| String.valueOf(data.getData().getLESSONCOST()).equals("0.0")) {
						mf.setVisibility(View.VISIBLE);
						yj.setVisibility(View.GONE);
						vipj.setVisibility(View.GONE);
					} else {
						mf.setVisibility(View.GONE);
						yj.setVisibility(View.VISIBLE);
						vipj.setVisibility(View.VISIBLE);
						yj.setText("价格：" + String.valueOf(data.getData().getLESSONCOST()) + "学豆");
					}

					// Both bars are display-only. A review of 0 shows ratingBar, whose rating is
					// not set here. A review such as 4 shows ratingBar1 at 4 stars.
					ratingBar1.setEnabled(false);
					ratingBar.setEnabled(false);
					if (data.getData().getCOURSE_REVIEW() != 0) {

						ratingBar1.setVisibility(View.VISIBLE);
						ratingBar.setVisibility(View.GONE);

						ratingBar1.setRating(data.getData().getCOURSE_REVIEW());

					} else {

						ratingBar1.setVisibility(View.GONE);
						ratingBar.setVisibility(View.VISIBLE);

					}

					// This header rule is repeated in the second variant and in the three tab
					// methods. A logged-in, joined user loses the join button, and KJ_TYPE 3 shows
					// the lesson image in rl_top while any other type shows undo_top. Logged-out
					// and not-joined users see the join button and the image.
					if (!session_key.equals("0") && data.getData().getIsJoinStudy() != 0) {
						attend_layout.setVisibility(View.GONE);

						switch (data.getData().getKJ_TYPE()) {
						case 3:
							undo_top.setVisibility(View.GONE);
							rl_top.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
							break;
						default:
							int isjoin = data.getData().getIsJoinStudy();
							undo_top.setVisibility(View.VISIBLE);
							rl_top.setVisibility(View.GONE);
							break;
						}

					} else if (session_key.equals("0")) {
						attend_layout.setVisibility(View.VISIBLE);

						rl_top.setVisibility(View.VISIBLE);
						undo_top.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
					} else if (!session_key.equals("0") && data.getData().getIsJoinStudy() == 0) {
						attend_layout.setVisibility(View.VISIBLE);

						rl_top.setVisibility(View.VISIBLE);
						undo_top.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);

					}

					kcms.setText(data.getData().getREMARK());// 课程描述
					// Lets kcms scroll its text inside its own bounds.
					kcms.setMovementMethod(ScrollingMovementMethod.getInstance());

					shareTopicPopupwindow = new OneKeyShareContentPopupWindow(
							SecondLessonCategoryDetailActivity.this, data.getData().getLE_NAME(),
							data.getData().getLESSONIMG(), data.getData().getShareUrl());
					// 目录显示时按新的加入状态加载章节
					if (ptrl_course.getVisibility() == View.VISIBLE) {
						// selectExamp makes ptrl_course visible before it calls this request. On
						// the chapter tab the reply therefore chains into a chapter load that
						// reads the new data, and on other tabs no chapters are loaded.
						requestChapterCourse();
					}

				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {

				// Network failures leave every view as it was.
				super.onFailure(errorNo, strMsg);

			}

		});

	}

	// 请求二级分类数据
	public void requestSecondCategoryCourse1() {
		// Sends the same LessonInfo request as requestSecondCategoryCourse. Any code other than 0
		// is ignored, 101 included, and the chapter list is never reloaded afterwards. The
		// evaluation and purchase receivers use this version.
		HttpConfig cfg = new HttpConfig();
		KJHttp kjh = new KJHttp(cfg);
		kjh.cleanCache();
		HttpParams params = new HttpParams();

		SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String userId = sharedPreferences.getString("userId", "0");

		params.put("token", session_key);
		params.put("leId", getIntent().getExtras().getString("lessonId"));
		params.put("userid", userId);

		kjh.post("https://www.lesson-platform.example/app/lesson/LessonInfo", params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				Gson gson = new Gson();
				DetailRetData reply = gson.fromJson(t, DetailRetData.class);
				// As in the first variant, only a successful reply carries the course to show and
				// replaces the one kept in data.
				if (reply.getSuccess() != 0) {
					return;
				}
				data = reply;

				coursedetail_name.setText(data.getData().getLE_NAME());// 课程名称
				course_studycount.setText(data.getData().getSTUDYNUM() + "人学过");// 学习人数
				pj.setText(data.getData().getCOURSE_REVIEW() + "星评价");
				ImageLoader.getInstance().displayImage(data.getData().getPHOTO(), js_photo);
				js_name.setText(data.getData().getNAME());// 讲师姓名
				ms.setText(data.getData().getMAINLEARNEX());// 课程描述
				if (String.valueOf(data.getData().getLESSONCOST()).equals("0")
						|| String.valueOf(data.getData().getLESSONCOST()).equals("0.0")) {
					mf.setVisibility(View.VISIBLE);
					yj.setVisibility(View.GONE);
					vipj.setVisibility(View.GONE);
				} else {
					mf.setVisibility(View.GONE);
					yj.setVisibility(View.VISIBLE);
					vipj.setVisibility(View.VISIBLE);
					yj.setText("价格：" + String.valueOf(data.getData().getLESSONCOST()) + "学豆");
				}

				ratingBar1.setEnabled(false);
				ratingBar.setEnabled(false);
				if (data.getData().getCOURSE_REVIEW() != 0) {

					ratingBar1.setVisibility(View.VISIBLE);
					ratingBar.setVisibility(View.GONE);

					ratingBar1.setRating(data.getData().getCOURSE_REVIEW());

				} else {

					ratingBar1.setVisibility(View.GONE);
					ratingBar.setVisibility(View.VISIBLE);

				}

				if (!session_key.equals("0") && data.getData().getIsJoinStudy() != 0) {
					attend_layout.setVisibility(View.GONE);

					switch (data.getData().getKJ_TYPE()) {
					case 3:
						undo_top.setVisibility(View.GONE);
						rl_top.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
						break;
					default:
						undo_top.setVisibility(View.VISIBLE);
						rl_top.setVisibility(View.GONE);
						break;
					}

				} else if (session_key.equals("0")) {
					attend_layout.setVisibility(View.VISIBLE);

					rl_top.setVisibility(View.VISIBLE);
					undo_top.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
				} else if (!session_key.equals("0") && data.getData().getIsJoinStudy() == 0) {
					attend_layout.setVisibility(View.VISIBLE);

					rl_top.setVisibility(View.VISIBLE);
					undo_top.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
				}

				kcms.setText(data.getData().getREMARK());// 课程描述
				kcms.setMovementMethod(ScrollingMovementMethod.getInstance());

				shareTopicPopupwindow = new OneKeyShareContentPopupWindow(SecondLessonCategoryDetailActivity.this,
						data.getData().getLE_NAME(), data.getData().getLESSONIMG(), data.getData().getShareUrl());
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {

				super.onFailure(errorNo, strMsg);

			}

		});

	}

	// 请求目录数据
	public void requestChapterCourse() {
		// Gets the chapter list from lessonHour with hideHead 1. Token and userid are read again
		// from preferences, and no request is made while the stored userId is "0". The adapter
		// takes the course name and join state from data, which the LessonInfo chain has set
		// before it calls here.
		HttpConfig cfg = new HttpConfig();
		KJHttp kjh = new KJHttp(cfg);
		kjh.cleanCache();
		HttpParams params = new HttpParams();

		SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String token = sharedPreferences.getString("sessionkey", "0");
		String userId = sharedPreferences.getString("userId", "0");

		params.put("token", token);
		Log.i("info", getIntent().getExtras().getString("lessonId"));
		params.put("leId", getIntent().getExtras().getString("lessonId"));
		params.put("userid", userId);
		params.put("hideHead", 1);

		if (!userId.equals("0")) {// 如果自动登陆过了之后，再调用该方法
			kjh.get("https://www.lesson-platform.example/app/lesson/lessonHour", params, new HttpCallBack() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = new Gson();
					chapterdata = new CourseChapterRetData();
					chapterdata = gson.fromJson(t, CourseChapterRetData.class);

					// A missing or empty chapter list leaves both lists as they were.
					if (chapterdata.getData() != null && chapterdata.getData().size() > 0) {
						ptrl_evaluation.setVisibility(View.GONE);
						ptrl_course.setVisibility(View.VISIBLE);
						ptrl_course.setDivider(null);

						mVideoData = new VideoData();
						mVideoDaoImpl = new VideoDaoImpl(MyApplication.getmContext());
						// The final false flag is passed whatever the join state.
						// requestChapterCourse2 is the only loader that passes true.
						mAdapter = new MaterialAdapter(SecondLessonCategoryDetailActivity.this,
								chapterdata.getData(), mVideoData, mVideoDaoImpl, token, data.getData().getLE_NAME(),
								data.getData().getIsJoinStudy(), false);
						ptrl_course.setAdapter(mAdapter);

					}

				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);

				}

			});
		}
	}

	// 请求目录数据
	public void requestChapterCourse1(final int jduge) {
		// Sends the same lessonHour request, then acts on the first chapter only. KJ_TYPE 2 opens
		// LiveDetailActivity with its liveUrl, 6 opens MediaPlayActivity or gives a toast
		// depending on state, and 7 opens the PDF reader. Afterwards jduge 1 fills the chapter
		// list and any other value hides it.
		HttpConfig cfg = new HttpConfig();
		KJHttp kjh = new KJHttp(cfg);
		kjh.cleanCache();
		HttpParams params = new HttpParams();

		SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String token = sharedPreferences.getString("sessionkey", "0");
		final String userId = sharedPreferences.getString("userId", "0");
		params.put("token", token);

		params.put("leId", getIntent().getExtras().getString("lessonId"));
		params.put("hideHead", 1);
		params.put("userid", userId);

		if (!userId.equals("0")) {// 如果自动登陆过了之后，再调用该方法
			kjh.get("https://www.lesson-platform.example/app/lesson/lessonHour", params, new HttpCallBack() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = new Gson();
					chapterdata = new CourseChapterRetData();
					chapterdata = gson.fromJson(t, CourseChapterRetData.class);

					if (chapterdata.getData() != null && chapterdata.getData().size() > 0) {

						if (chapterdata.getData().get(0).getKJ_TYPE() == 2) {

							Calendar calendar = Calendar.getInstance();
							// The current year and a dash go in front of the server's
							// month-day-time text to match this pattern. A text that does not
							// match throws ParseException, which also skips opening the live page,
							// because that call sits in the same try.
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM月dd日 HH:mm");
							try {
								int year = calendar.get(Calendar.YEAR);
								// The end time is parsed only when it has exactly a date part and
								// a time part, for example "01月02日 13:00", with the current year
								// put in front. The live page opens whether or not that parse ran.
								if (chapterdata.getData().get(0).getEndtime().split(" ").length == 2) {
									endTime = dateFormat.parse(year + "-" + chapterdata.getData().get(0).getEndtime());
								}

								// 此处进入直播
								Intent intent = new Intent(SecondLessonCategoryDetailActivity.this,
										LiveDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("content", chapterdata.getData().get(0).getLiveUrl());
								intent.putExtras(bundle);
								startActivity(intent);

							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

						else if (chapterdata.getData().get(0).getKJ_TYPE() == 6) {
							// State 0 starts playback at position 0 through the wz extra. State 1
							// only gives a toast, and any other state does nothing.
							if (chapterdata.getData().get(0).getState() == 0) {
								Intent intent = new Intent(SecondLessonCategoryDetailActivity.this,
										MediaPlayActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("leId", getIntent().getExtras().getString("lessonId"));
								bundle.putString("videoId", chapterdata.getData().get(0).getENTER_URL());
								bundle.putString("lesson_name", chapterdata.getData().get(0).getLE_NAME());
								bundle.putString("chapterId", chapterdata.getData().get(0).getID());
								bundle.putInt("wz", 0);
								intent.putExtras(bundle);
								startActivity(intent);
								// Finishing removes this screen, so backing out of the player does
								// not return here.
								finish();
							} else if (chapterdata.getData().get(0).getState() == 1) {
								ViewInject.toast("播放已超过6次");
							}

						} else if (chapterdata.getData().get(0).getKJ_TYPE() == 7) {
							// The ".pdf" test matches anywhere in the enter URL, not only at its
							// end.
							if (chapterdata.getData().get(0).getENTER_URL().contains(".pdf")) {

								Intent intent = new Intent(SecondLessonCategoryDetailActivity.this,
										MainActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("pdfurl", chapterdata.getData().get(0).getENTER_URL());
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}

						// This runs after the type handling above, so the list is filled or hidden
						// even when another screen has just been started.
						if (jduge != 1) {

							ptrl_course.setVisibility(View.GONE);
						} else {
							ptrl_evaluation.setVisibility(View.GONE);
							ptrl_course.setVisibility(View.VISIBLE);
							ptrl_course.setDivider(null);

							mVideoData = new VideoData();
							mVideoDaoImpl = new VideoDaoImpl(MyApplication.getmContext());
							ptrl_course.setAdapter(new MaterialAdapter(SecondLessonCategoryDetailActivity.this,
									chapterdata.getData(), mVideoData, mVideoDaoImpl, token,
									data.getData().getLE_NAME(), data.getData().getIsJoinStudy(), false));

						}
					}

				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);

				}

			});
		}
	}

	/**
	 * Formats epoch milliseconds in the default time zone as MM月dd日 HH:mm, with no year. This is
	 * the same shape requestChapterCourse1 parses after putting the year in front.
	 */
	public String getCompleteDate(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
		return sdf.format(date);
	}

	// 请求目录数据
	public void requestChapterCourse2() {
		// Chapter loader used by the download-status receiver. After a non-empty reply it sets an
		// adapter with flag true, then replaces it with one whose flag is true only for a
		// logged-in, joined user. For example, a logged-in user who has not joined ends with
		// false.
		HttpConfig cfg = new HttpConfig();
		KJHttp kjh = new KJHttp(cfg);
		kjh.cleanCache();
		HttpParams params = new HttpParams();

		SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String token = sharedPreferences.getString("sessionkey", "0");
		String userId = sharedPreferences.getString("userId", "0");

		params.put("token", token);
		params.put("leId", getIntent().getExtras().getString("lessonId"));
		params.put("hideHead", 1);
		params.put("userid", userId);
		if (!userId.equals("0")) {// 如果自动登陆过了之后，再调用该方法

			kjh.get("https://www.lesson-platform.example/app/lesson/lessonHour", params, new HttpCallBack() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					Gson gson = new Gson();
					chapterdata = new CourseChapterRetData();
					chapterdata = gson.fromJson(t, CourseChapterRetData.class);

					if (chapterdata.getData() != null && chapterdata.getData().size() > 0) {
						ptrl_evaluation.setVisibility(View.GONE);
						ptrl_course.setVisibility(View.VISIBLE);
						ptrl_course.setDivider(null);

						mVideoData = new VideoData();
						mVideoDaoImpl = new VideoDaoImpl(MyApplication.getmContext());

						ptrl_course.setAdapter(new MaterialAdapter(SecondLessonCategoryDetailActivity.this,
								chapterdata.getData(), mVideoData, mVideoDaoImpl, token, data.getData().getLE_NAME(),
								data.getData().getIsJoinStudy(), true));

						// This join test uses the token read from preferences, not the session_key
						// field.
						if (!token.equals("0") && data.getData().getIsJoinStudy() != 0) {

							ptrl_course.setAdapter(new MaterialAdapter(SecondLessonCategoryDetailActivity.this,
									chapterdata.getData(), mVideoData, mVideoDaoImpl, token,
									data.getData().getLE_NAME(), data.getData().getIsJoinStudy(), true));
						} else {
							ptrl_course.setAdapter(new MaterialAdapter(SecondLessonCategoryDetailActivity.this,
									chapterdata.getData(), mVideoData, mVideoDaoImpl, token,
									data.getData().getLE_NAME(), data.getData().getIsJoinStudy(), false));
						}

					}

				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);

				}

			});
		}
	}

	// 请求评价课程
	public void requestEvalutionCourse() {
		// Gets evalutionList for the lesson with pageSize 10000, so a single page holds the whole
		// list. A non-empty list hides the chapter list and shows the evaluations. An empty list
		// leaves both lists unchanged.
		HttpConfig cfg = new HttpConfig();
		KJHttp kjh = new KJHttp(cfg);
		kjh.cleanCache();
		HttpParams params = new HttpParams();

		SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String sessionKey = sharedPreferences.getString("sessionkey", "0");
		String userId = sharedPreferences.getString("userId", "0");

		params.put("token", sessionKey);
		params.put("leId", getIntent().getExtras().getString("lessonId"));
		params.put("pageSize", 10000);

		kjh.get("https://www.lesson-platform.example/app/lesson/evalutionList", params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				CourseEvalutionTotalData mEvaluationRetData = new CourseEvalutionTotalData();
				mEvaluationRetData = gson.fromJson(t, CourseEvalutionTotalData.class);
				if (mEvaluationRetData.getData().getList() != null && mEvaluationRetData.getData().getList().size() > 0) {
					ptrl_course.setVisibility(View.GONE);
					ptrl_evaluation.setVisibility(View.VISIBLE);
					ptrl_evaluation.setDivider(null);
					ptrl_evaluation.setAdapter(new EvaluationAdapter(SecondLessonCategoryDetailActivity.this,
							mEvaluationRetData.getData().getList()));
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}

		});
	}

	// 请求评价课程
	public void requestEvalutionCourse1(final int jduge) {
		// Sends the same evalutionList request without pageSize, so the page size is left to the
		// server. Only a non-empty list has any effect: jduge 0 hides both lists, 1 hides the
		// evaluations, and 2 shows them in place of the chapters.
		HttpConfig cfg = new HttpConfig();
		KJHttp kjh = new KJHttp(cfg);
		kjh.cleanCache();
		HttpParams params = new HttpParams();

		SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String sessionKey = sharedPreferences.getString("sessionkey", "0");
		String userId = sharedPreferences.getString("userId", "0");

		params.put("token", sessionKey);

		params.put("leId", getIntent().getExtras().getString("lessonId"));

		kjh.get("https://www.lesson-platform.example/app/lesson/evalutionList", params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Gson gson = new Gson();
				CourseEvalutionTotalData mEvaluationRetData = new CourseEvalutionTotalData();
				mEvaluationRetData = gson.fromJson(t, CourseEvalutionTotalData.class);
				if (mEvaluationRetData.getData().getList() != null && mEvaluationRetData.getData().getList().size() > 0) {

					// 课程
					if (jduge == 0) {
						ptrl_course.setVisibility(View.GONE);
						ptrl_evaluation.setVisibility(View.GONE);

					}
					// 目录
					else if (jduge == 1) {

						ptrl_evaluation.setVisibility(View.GONE);

					}
					// 评价
					else if (jduge == 2) {
						ptrl_course.setVisibility(View.GONE);
						ptrl_evaluation.setVisibility(View.VISIBLE);
						ptrl_evaluation.setDivider(null);
						ptrl_evaluation.setAdapter(new EvaluationAdapter(SecondLessonCategoryDetailActivity.this,
								mEvaluationRetData.getData().getList()));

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
	 * Each tab tap stores its index in judgeUI and always runs that tab's select method again, so
	 * tapping the current tab reloads its data.
	 */
	private void setListener() {
		tv_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (judgeUI != 0) {
					judgeUI = 0;
					selectDetail();
				} else {

					selectDetail();
				}
			}
		});

		tv_examination.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (judgeUI != 1) {
					judgeUI = 1;
					selectExamp();
				} else {
					selectExamp();
				}
			}
		});

		tv_material.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (judgeUI != 2) {
					judgeUI = 2;
				}
				selectMaterail();

			}
		});

	}

	/**
	 * Styles the tab named by judgeUI. From initWidget judgeUI is 0, so only the detail colours
	 * and indicators are applied, without the block changes that selectDetail makes. Values 1 and
	 * 2 would also start the chapter or evaluation request.
	 */
	private void CourseDetailTopClick() {
		if (judgeUI == 0) {

			tv_detail.setTextColor(getResources().getColor(R.color.selected));
			tv_examination.setTextColor(getResources().getColor(R.color.plugin_camera_black));
			tv_material.setTextColor(getResources().getColor(R.color.plugin_camera_black));

			iv_detail_select.setVisibility(View.VISIBLE);
			iv_examp_select.setVisibility(View.GONE);
			iv_material_select.setVisibility(View.GONE);
			ptrl_course.setVisibility(View.GONE);
			ptrl_evaluation.setVisibility(View.GONE);

		} else if (judgeUI == 1) {

			tv_examination.setTextColor(getResources().getColor(R.color.selected));
			tv_detail.setTextColor(getResources().getColor(R.color.plugin_camera_black));
			tv_material.setTextColor(getResources().getColor(R.color.plugin_camera_black));

			iv_detail_select.setVisibility(View.GONE);
			iv_examp_select.setVisibility(View.VISIBLE);
			iv_material_select.setVisibility(View.GONE);
			ptrl_course.setVisibility(View.VISIBLE);
			ptrl_evaluation.setVisibility(View.GONE);

			// 请求目录数据
			requestChapterCourse();

		} else if (judgeUI == 2) {

			tv_material.setTextColor(getResources().getColor(R.color.selected));
			tv_examination.setTextColor(getResources().getColor(R.color.plugin_camera_black));
			tv_detail.setTextColor(getResources().getColor(R.color.plugin_camera_black));

			iv_detail_select.setVisibility(View.GONE);
			iv_examp_select.setVisibility(View.GONE);
			iv_material_select.setVisibility(View.VISIBLE);
			ptrl_course.setVisibility(View.GONE);
			ptrl_evaluation.setVisibility(View.VISIBLE);
			// 请求课程评论
			requestEvalutionCourse();
		}

	}

	/**
	 * Detail tab: shows the course name, description blocks and lecturer rows, and hides both
	 * lists, the user's rating bar and the evaluation total. The header follows the shared join
	 * rule once data has arrived.
	 */
	private void selectDetail() {
		ptrl_course.setVisibility(View.GONE);
		tv_detail.setTextColor(getResources().getColor(R.color.selected));
		tv_examination.setTextColor(getResources().getColor(R.color.plugin_camera_black));
		tv_material.setTextColor(getResources().getColor(R.color.plugin_camera_black));

		iv_detail_select.setVisibility(View.VISIBLE);
		iv_examp_select.setVisibility(View.GONE);
		iv_material_select.setVisibility(View.GONE);

		coursedetail_name.setVisibility(View.VISIBLE);
		rc1.setVisibility(View.VISIBLE);
		rc2.setVisibility(View.VISIBLE);
		coursedetail_line.setVisibility(View.VISIBLE);
		kcgs.setVisibility(View.VISIBLE);
		kcms.setVisibility(View.VISIBLE);

		ptrl_evaluation.setVisibility(View.GONE);
		ptrl_course.setVisibility(View.GONE);
		coursedetail_line1.setVisibility(View.VISIBLE);
		jiangshi.setVisibility(View.VISIBLE);
		js_r1.setVisibility(View.VISIBLE);
		js_r2.setVisibility(View.VISIBLE);
		commentsByMe_ratingBar.setVisibility(View.GONE);
		total_evaluation.setVisibility(View.GONE);

		if (data == null) {
			// 课程信息尚未返回：头部由LessonInfo回调设置
		} else if (!session_key.equals("0") && data.getData().getIsJoinStudy() != 0) {
			attend_layout.setVisibility(View.GONE);

			switch (data.getData().getKJ_TYPE()) {
			case 3:
				undo_top.setVisibility(View.GONE);
				rl_top.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
				break;
			default:
				undo_top.setVisibility(View.VISIBLE);
				rl_top.setVisibility(View.GONE);
				break;
			}

		} else if (session_key.equals("0")) {
			attend_layout.setVisibility(View.VISIBLE);
			rl_top.setVisibility(View.VISIBLE);
			undo_top.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
		} else if (!session_key.equals("0") && data.getData().getIsJoinStudy() == 0) {
			attend_layout.setVisibility(View.VISIBLE);

			rl_top.setVisibility(View.VISIBLE);
			undo_top.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
		}

	}

	/**
	 * Shows the chapter tab and then reloads LessonInfo, whose reply reloads the chapters. The header block is
	 * wrapped in a try, so a missing data only skips the header update.
	 */
	private void selectExamp() {

		// The chapter list must be visible before requestSecondCategoryCourse runs at the end,
		// because its reply loads chapters only when this list is visible.
		ptrl_course.setVisibility(View.VISIBLE);

		tv_examination.setTextColor(getResources().getColor(R.color.selected));
		tv_detail.setTextColor(getResources().getColor(R.color.plugin_camera_black));
		tv_material.setTextColor(getResources().getColor(R.color.plugin_camera_black));

		iv_detail_select.setVisibility(View.GONE);
		iv_examp_select.setVisibility(View.VISIBLE);
		iv_material_select.setVisibility(View.GONE);

		// The course name stays visible on this tab but is hidden on the evaluation tab.
		coursedetail_name.setVisibility(View.VISIBLE);
		rc1.setVisibility(View.GONE);
		rc2.setVisibility(View.GONE);
		coursedetail_line.setVisibility(View.GONE);
		kcgs.setVisibility(View.GONE);
		kcms.setVisibility(View.GONE);
		coursedetail_line1.setVisibility(View.GONE);
		jiangshi.setVisibility(View.GONE);
		js_r1.setVisibility(View.GONE);
		js_r2.setVisibility(View.GONE);
		ptrl_evaluation.setVisibility(View.GONE);

		try {
			if (!session_key.equals("0") && data.getData().getIsJoinStudy() != 0) {
				attend_layout.setVisibility(View.GONE);

				switch (data.getData().getKJ_TYPE()) {
				case 3:

					undo_top.setVisibility(View.GONE);
					rl_top.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
					break;
				default:
					undo_top.setVisibility(View.VISIBLE);
					rl_top.setVisibility(View.GONE);
					break;
				}

			} else if (session_key.equals("0")) {
				attend_layout.setVisibility(View.VISIBLE);

				rl_top.setVisibility(View.VISIBLE);
				undo_top.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
			} else if (!session_key.equals("0") && data.getData().getIsJoinStudy() == 0) {
				attend_layout.setVisibility(View.VISIBLE);

				rl_top.setVisibility(View.VISIBLE);
				undo_top.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		commentsByMe_ratingBar.setVisibility(View.GONE);
		total_evaluation.setVisibility(View.GONE);
		// 请求二级分类数据，返回后按加入状态请求目录数据
		requestSecondCategoryCourse();

	}

	/**
	 * Evaluation tab: hides every detail block, the course name included, and shows the user's
	 * rating bar and the total header. The evaluation list becomes visible only when
	 * requestEvalutionCourse returns a non-empty list.
	 */
	private void selectMaterail() {
		ptrl_course.setVisibility(View.GONE);
		tv_material.setTextColor(getResources().getColor(R.color.selected));
		tv_examination.setTextColor(getResources().getColor(R.color.plugin_camera_black));
		tv_detail.setTextColor(getResources().getColor(R.color.plugin_camera_black));

		iv_detail_select.setVisibility(View.GONE);
		iv_examp_select.setVisibility(View.GONE);
		iv_material_select.setVisibility(View.VISIBLE);

		coursedetail_name.setVisibility(View.GONE);
		rc1.setVisibility(View.GONE);
		rc2.setVisibility(View.GONE);
		coursedetail_line.setVisibility(View.GONE);
		kcgs.setVisibility(View.GONE);
		kcms.setVisibility(View.GONE);
		coursedetail_line1.setVisibility(View.GONE);
		jiangshi.setVisibility(View.GONE);
		js_r1.setVisibility(View.GONE);
		js_r2.setVisibility(View.GONE);

		if (data == null) {
			// 课程信息尚未返回：头部由LessonInfo回调设置
		} else if (!session_key.equals("0") && data.getData().getIsJoinStudy() != 0) {
			attend_layout.setVisibility(View.GONE);

			switch (data.getData().getKJ_TYPE()) {
			case 3:
				undo_top.setVisibility(View.GONE);
				rl_top.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
				break;
			default:
				undo_top.setVisibility(View.VISIBLE);
				rl_top.setVisibility(View.GONE);
				break;
			}

		} else if (session_key.equals("0")) {
			attend_layout.setVisibility(View.VISIBLE);

			rl_top.setVisibility(View.VISIBLE);
			undo_top.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
		} else if (!session_key.equals("0") && data.getData().getIsJoinStudy() == 0) {
			attend_layout.setVisibility(View.VISIBLE);

			rl_top.setVisibility(View.VISIBLE);
			undo_top.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(data.getData().getLESSONIMG(), rl_top);
		}

		// The user's own rating bar appears only on this tab. Its change listener in initWidget
		// decides whether the evaluation page opens.
		commentsByMe_ratingBar.setVisibility(View.VISIBLE);
		total_evaluation.setVisibility(View.VISIBLE);

		// 请求课程评论
		requestEvalutionCourse();

	}

	/**
	 * Joining: a logged-out user is sent to login. A paid course calls buyLesson with "id", and a
	 * free course calls joinStudy with "leId". On success both reload the course and switch to the
	 * chapter tab. On failure the server message is shown. Until the course info has arrived the
	 * cost is unknown and a logged-in user's tap does nothing.
	 */
	public void joinCourse() {

		if (session_key.equals("0")) {
			ViewInject.toast("请先登录");
			Intent intent = new Intent(SecondLessonCategoryDetailActivity.this, LoginActivity.class);
			startActivity(intent);
		} else if (data != null && data.getData() != null) {
			// The free test matches the one in the LessonInfo callbacks, so "0" and "0.0" both go
			// to joinStudy.
			if (!String.valueOf(data.getData().getLESSONCOST()).equals("0")
					&& !String.valueOf(data.getData().getLESSONCOST()).equals("0.0")) {
				HttpConfig cfg = new HttpConfig();
				KJHttp kjh = new KJHttp(cfg);
				kjh.cleanCache();
				HttpParams params = new HttpParams();
				getIntent().getExtras().getString("lessonId");
				params.put("id", getIntent().getExtras().getString("lessonId"));
				params.put("userid", userId);
				params.put("token", session_key);

				kjh.post("https://www.lesson-platform.example/app/lesson/buyLesson", params, new HttpCallBack() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							Gson gson = new Gson();
							BuyCourseRetData mBuyCourseRetData = new BuyCourseRetData();
							mBuyCourseRetData = gson.fromJson(t, BuyCourseRetData.class);
							// A reply without a data object gives no toast and no reload.
							if (mBuyCourseRetData.getData() != null) {
								if (mBuyCourseRetData.getData().isSuccess() == false) {
									ViewInject.toast(mBuyCourseRetData.getData().getMsg());
								} else {
									ViewInject.toast("加入成功");
									// selectExamp sends its own LessonInfo request, so two go out
									// after a successful join and the later reply sets data last.
									requestSecondCategoryCourse();
									selectExamp();
								}
							}

						} catch (Exception e) {
							// A parse error or a missing field is printed and the screen stays
							// unchanged.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
					}

				});

			} else {
				HttpConfig cfg = new HttpConfig();
				KJHttp kjh = new KJHttp(cfg);
				kjh.cleanCache();
				HttpParams params = new HttpParams();
				getIntent().getExtras().getString("lessonId");
				params.put("leId", getIntent().getExtras().getString("lessonId"));
				params.put("userid", userId);
				params.put("token", session_key);

				kjh.post("https://www.lesson-platform.example/app/lesson/joinStudy", params, new HttpCallBack() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							Gson gson = new Gson();
							BuyCourseRetData mBuyCourseRetData = new BuyCourseRetData();
							mBuyCourseRetData = gson.fromJson(t, BuyCourseRetData.class);
							if (mBuyCourseRetData.getData() != null) {
								if (mBuyCourseRetData.getData().isSuccess() == false) {
									ViewInject.toast(mBuyCourseRetData.getData().getMsg());
								} else {
									ViewInject.toast("加入成功");
									requestSecondCategoryCourse();
									selectExamp();
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
					}

				});

			}

		}
	}

	// 请求我的信息
	private void requestMyInfo(String sessionkey, String userid) {
		// Gets the user info with the given token and user id, even when both are "0". On 101 it
		// clears the stored login and restarts at login. Otherwise, for a key that is neither "0"
		// nor empty, it stores the money and VIP values.
		HttpConfig cfg = new HttpConfig();
		KJHttp kjh = new KJHttp(cfg);
		kjh.cleanCache();
		HttpParams params = new HttpParams();
		params.put("token", sessionkey);
		params.put("userid", userid);
		kjh.get("https://www.lesson-platform.example/app/user/info", params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				MyInfoRetData model = new MyInfoRetData();
				Gson gson = new Gson();
				model = gson.fromJson(t, MyInfoRetData.class);

				try {
					if (model.isSuccess() == 101) {
						// Resetting to "0" matches the logged-out marker that every check in this
						// class compares against. commit writes the values synchronously before
						// login starts.
						settings.edit().putString("sessionkey", "0").putString("userId", "0")
								.putString("username", "0").putString("sessionTime", "0").commit();

						Intent intent = new Intent(SecondLessonCategoryDetailActivity.this, LoginActivity.class);
						// NEW_TASK with CLEAR_TASK empties the back stack so login is the only
						// screen left, and finish ends this one.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						finish();
					} else {
						if (!sessionkey.equals("0") && !sessionkey.equals("")) {
							if (model != null) {

								courseMoney = model.getData().getMoney();
								viprole = model.getData().getVIP();

							}
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// All three receivers from initWidget are unregistered here. unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered, so every register and
		// unregister must stay paired.
		super.onDestroy();
		unregisterReceiver(evaluationlistReceiver);
		unregisterReceiver(downstatuesReceiver);
		unregisterReceiver(buycourseReceiver);
	}

	/**
	 * Dialog listener for joining a course. The positive button posts joinStudy, and the negative
	 * button only dismisses the dialog. onKey consumes the first back press, so back does not
	 * close the dialog, while repeated key events fall through.
	 */
	private class MyDialogListener implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == AlertDialog.BUTTON_POSITIVE) {
				// 确定加入课程
				dialog.dismiss();

				HttpConfig cfg = new HttpConfig();
				KJHttp kjh = new KJHttp(cfg);
				kjh.cleanCache();
				HttpParams params = new HttpParams();
				params.put("leId", getIntent().getExtras().getString("lessonId"));
				params.put("userid", userId);
				params.put("token", session_key);

				kjh.post("https://www.lesson-platform.example/app/lesson/joinStudy", params, new HttpCallBack() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						try {

							JSONObject o = new JSONObject(t);
							// A missing "msg" key throws JSONException, which is caught. The
							// course reload and chapter tab switch below run whatever the reply
							// says.
							ViewInject.toast(o.get("msg").toString());

						} catch (JSONException e) {
							e.printStackTrace();
						}

						requestSecondCategoryCourse();
						selectExamp();
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
					}

				});

			} else if (which == AlertDialog.BUTTON_NEGATIVE) {
				// 取消
				dialog.dismiss();
			}
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				return true;
			}
			return false;
		}

	}
}
