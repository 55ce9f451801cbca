/*
 * Binds chapter rows of a course and turns taps into the matching action. The action depends on
 * the row's KJ_TYPE: 2 is live, 7 a document, 6 a video and 3 a lesson. getView fills the name, a
 * 1-based number and a time range, and shows the live button and time only for live rows. It then
 * attaches two listeners: the live button checks the start time before starting a broadcast with
 * the Gensee SDK, and the row layout starts the document, video or lesson screen. The remaining
 * getters return fixed values or stored fields.
 */
package com.talbetec.angelwx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.activity.MediaPlayActivity;
import com.talbetec.angelwx.activity.SecondLessonCategoryDetailActivity;
import com.talbetec.angelwx.bean.CourseChapterData;
import com.talbetec.angelwx.util.MyApplication;
import com.example.circularbrogressbar.RoundProgressBar;
import com.example.pdfreadertest.MainActivity;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.fastsdk.GenseeLive;
import com.gensee.fastsdk.core.GSFastConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.kymjs.kjframe.ui.ViewInject;

public class ChapterCourseAdapter extends BaseAdapter {
	private List<CourseChapterData> resourceList;
	private Context mContext;
	/**
	 * Holder shared as a field and overwritten on every getView call; listeners read resourceList
	 * by position, not through this field.
	 */
	ViewHolder viewHolder = null;
	private String pdfUrl;
	String token;
	String activityID;
	private SimpleDateFormat sdf = null;
	public int getdpi() {
		return 1;
	}

	public ChapterCourseAdapter(Context context,
			List<CourseChapterData> resourceList, String token) {
		mContext = context;
		this.resourceList = resourceList;
		this.token = token;
	}

	@Override
	public int getCount() {

		return resourceList.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflation uses the application context from MyApplication rather than mContext,
			// while activities are still started with mContext.
			convertView=LayoutInflater.from(MyApplication.getmContext()).inflate(R.layout.materialchapter_item, null);
			
			viewHolder.resourceName = (TextView) convertView
					.findViewById(R.id.resource_title);
			viewHolder.resourceLayout = (RelativeLayout) convertView
					.findViewById(R.id.resource_r1);
			viewHolder.pb = (RoundProgressBar) convertView
					.findViewById(R.id.pb);
			viewHolder.chapterNum = (TextView) convertView
					.findViewById(R.id.chapter_num);
			viewHolder.enterLive=(Button) convertView
					.findViewById(R.id.enter_live);
			viewHolder.liveTime=(TextView) convertView
					.findViewById(R.id.live_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.resourceName.setText(
				resourceList.get(position).getLE_NAME());
		// Numbering is 1-based, so the first row shows "1".
		viewHolder.chapterNum.setText(String.valueOf(position+1));
		// If the end time has a space-separated date and time, only the part after the first space
		// is shown. The range then reads start time, a dash and the end clock time; an end time
		// without a space is shown whole.
		if(resourceList.get(position).getEndtime().split(" ").length>1){
			viewHolder.liveTime.setText(resourceList.get(position).getStarttime()+" - "
					+resourceList.get(position).getEndtime().split(" ")[1]);
		}else{
			viewHolder.liveTime.setText(resourceList.get(position).getStarttime()+" - "
					+resourceList.get(position).getEndtime());
		}
		// Only live rows (type 2) show the enter button and the time range; every other type hides
		// both with GONE so they take no space.
		if(resourceList.get(position).getKJ_TYPE()==2){
			viewHolder.enterLive.setVisibility(View.VISIBLE);
			viewHolder.liveTime.setVisibility(View.VISIBLE);
		}else{
			viewHolder.enterLive.setVisibility(View.GONE);
			viewHolder.liveTime.setVisibility(View.GONE);
		}
		/**
		 * 判断直播是否已经开始
		 */
		viewHolder.enterLive.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The type is checked again inside the click, so the live flow runs only for type
				// 2 rows.
				if(resourceList.get(position).getKJ_TYPE()==2){
					Calendar c=Calendar.getInstance();
					// The stored start time has no year, so the current year plus a dash is put in
					// front before parsing with this pattern. The start time must therefore look
					// like month月day日 hour:minute.
					SimpleDateFormat s=new SimpleDateFormat("yyyy-MM月dd日 HH:mm");
					int year=c.get(Calendar.YEAR);
					Date d;
					try {
						d = s.parse((year+"-"+resourceList.get(position).getStarttime()));
						// Date.compareTo returns 1 only when the start is later than now, which
						// shows the not-started toast. A start equal to or before now proceeds to
						// join.
						if(d.compareTo(c.getTime())==1){
							 ViewInject.toast("直播未开始");
						}else{
							// The live number and teacher token come from the row; domain,
							// account, password and nickname are fixed values set on the
							// InitParam.
							String number=resourceList.get(position).getNUMBER();
							String teachertoken=resourceList.get(position).getTEACHERTOKEN();
							// 初始化参数
							InitParam param = new InitParam();
							param.setDomain("training.example"); // 网校域名
							param.setNumber(number); // 直播编号
							param.setLoginAccount("admin@school.example"); // 登录邮箱（用户）
							param.setLoginPwd("LOGIN_PASSWORD"); // 口令
							param.setNickName("admin"); // 昵称
							param.setJoinPwd(teachertoken); // 老师，助教的口令
							// 设置直播server类型
							param.setServiceType(ServiceType.TRAINING);
							// 设置配置信息
							GSFastConfig config = new GSFastConfig();
							// Publishing is enabled so the user joins as a broadcaster rather than
							// a viewer.
							config.setPublish(true);
							// 参数初始化完毕，进入直播
						    GenseeLive.startLive(mContext, config, param);
							
						}
						
					} catch (ParseException e) {
						// A start time that does not match the pattern only prints the stack
						// trace, so nothing visible happens on the tap.
						e.printStackTrace();
					} 
					
				}
				
			}
		});
		// Row taps dispatch by type: 7 opens the PDF screen with the URL under "pdfurl", and 6
		// opens the player with lesson, chapter, video id and name. Type 3 opens the lesson detail
		// with "lessonId"; other types do nothing.
		viewHolder.resourceLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//如果为文档
						if(resourceList.get(position).getKJ_TYPE()==7){
							pdfUrl = resourceList.get(position).getENTER_URL();
							Intent intent = new Intent(mContext, MainActivity.class);
							Bundle mybundle = new Bundle();
							mybundle.putString("pdfurl", pdfUrl);
							intent.putExtras(mybundle);
							mContext.startActivity(intent);
						}else if(resourceList.get(position).getKJ_TYPE()==6){//如果是视频
							Intent intent=new Intent(mContext,MediaPlayActivity.class);
							Bundle bundle=new Bundle();
							bundle.putString("leId", resourceList.get(position).getLE_ID());
							bundle.putString("chapterId", resourceList.get(position).getID());
							bundle.putString("videoId", resourceList.get(position).getENTER_URL());
							bundle.putString("lesson_name", resourceList.get(position).getLE_NAME());
							bundle.putString("chapterId", resourceList.get(position).getID());
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}else if(resourceList.get(position).getKJ_TYPE()==3){
							Intent intent=new Intent(mContext,SecondLessonCategoryDetailActivity.class);
							Bundle bundle=new Bundle();
							bundle.putString("lessonId", resourceList.get(position).getLE_ID());
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					}

				});
		return convertView;

	}

	class ViewHolder {
		 TextView resourceName;
		 TextView chapterNum;
	        private Button enterLive;
	        private RelativeLayout resourceLayout;
	        private TextView liveTime;
	        private RoundProgressBar pb;
	}

	/**
	 * Returns activityID, which nothing in this class assigns.
	 */
	public String getID() {
		return activityID;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Returns a fixed bitrate of 200 * 1000 = 200000; the parse of a constant literal cannot fail.
	 */
	public int getvideoBitrate() {
		int bitrate = 0;
		try {
			bitrate = Integer.parseInt("200") * 1000;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return bitrate;
	}

	/**
	 * Returns a fixed frame rate of 20.
	 */
	public int getFrameRate() {
		int frameRate = 0;
		try {
			frameRate = Integer.parseInt("20");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return frameRate;
	}

	/**
	 * Returns a fixed buffer length of 2.
	 */
	public int getBufferSecond() {
		int bufferSecond = 0;
		try {
			bufferSecond = Integer.parseInt("2");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return bufferSecond;
	}
	/**
	 * Formats epoch milliseconds as month and day only, and replaces the sdf field with a new
	 * formatter on each call.
	 */
	public String getCompleteDate(long date) {
		Date d = new Date(date);
		sdf = new SimpleDateFormat("MM月dd日");
		return sdf.format(d);
	}
	public String getK() {
		return "";
	}

}
