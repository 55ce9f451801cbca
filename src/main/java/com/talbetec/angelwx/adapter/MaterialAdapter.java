/*
 * Binds a course's chapter list into list rows and turns taps on them into navigation or download
 * requests. getView fills each row with its number, title and a type label: online video (type 6)
 * shows minutes and study percent, live (type 2) shows a state label, color and time range, and
 * online document (type 7) shows only its label. The row and title listeners check the login token
 * and join status before opening the live page, the video player or the PDF reader. The download
 * icon stores the chapter ID in the static downloadId and broadcasts a change; an adapter built
 * with flag set then runs a progress ring for that chapter and records it in the local table
 * through vDimpl.
 */
package com.talbetec.angelwx.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.activity.LiveDetailActivity;
import com.talbetec.angelwx.activity.LoginActivity;
import com.talbetec.angelwx.activity.MediaPlayActivity;
import com.talbetec.angelwx.bean.CourseChapterData;
import com.talbetec.angelwx.bean.VideoDaoImpl;
import com.talbetec.angelwx.bean.VideoData;
import com.talbetec.angelwx.util.MyApplication;
import com.example.circularbrogressbar.RoundProgressBar;
import com.example.pdfreadertest.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.kymjs.kjframe.ui.ViewInject;

@SuppressWarnings("deprecation")
public class MaterialAdapter extends BaseAdapter{
	private Context mContext;
	private List<CourseChapterData> resourceList;
	boolean flag=false;
	/**
	 * Held as a field and reassigned on every getView call, so code that runs later must copy it
	 * into a local first, as the download thread does.
	 */
	ViewHolder viewHolder=null;
	VideoDaoImpl vDimpl;
	/**
	 * One VideoData object is filled and inserted for every recorded chapter, which is why the
	 * insert block locks on it.
	 */
	VideoData data;
	private String pdfUrl;
	String token;
	Date endTime;
	String lessonName;
	/**
	 * Zero blocks every open and download action in the listeners; any other value allows them.
	 */
	int mJoinStatues;
	String activityID;
	/** 最近点击下载的章节ID，重建的列表只为它走进度并记录 */
	static String downloadId;
	/**
	 * flag turns on the progress ring and the local record insert for the chapter last tapped for
	 * download (downloadId).
	 */
	public MaterialAdapter( Context mContext, List<CourseChapterData> resourceList,VideoData data,VideoDaoImpl vDimpl,String token,String lessonName,int mJoinStatues,boolean flag) {
		super();
		this.mContext=mContext;
		this.resourceList=resourceList;
		this.data=data;
		this.vDimpl=vDimpl;
		this.token=token;
		this.lessonName=lessonName;
		this.mJoinStatues=mJoinStatues;
		this.flag=flag;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row inflates its views once and caches them in the tag; a recycled row takes the
		// holder back from the tag, and every field below is overwritten on each bind.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(MyApplication.getmContext()).inflate(R.layout.material_item,null);
			viewHolder.resourceName=(TextView) convertView.findViewById(R.id.resource_title);
			viewHolder.resourceLayout=(RelativeLayout) convertView.findViewById(R.id.resource_r1);
			viewHolder.zqLayout=(RelativeLayout) convertView.findViewById(R.id.zq_dwd);
			viewHolder.pb=(RoundProgressBar) convertView.findViewById(R.id.pb);
			viewHolder.downLoadFileImg=(ImageView) convertView.findViewById(R.id.download_img);
			viewHolder.chapterNum=(TextView) convertView.findViewById(R.id.chapter_num);
			viewHolder.lessonType=(TextView) convertView.findViewById(R.id.lessonType);
			viewHolder.zbTime=(TextView) convertView.findViewById(R.id.zb_time);
			viewHolder.palyImg=(ImageView) convertView.findViewById(R.id.palyImg);
			viewHolder.studyProgress=(TextView) convertView.findViewById(R.id.study_progress);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		viewHolder.resourceName.setText(resourceList.get(position).getLE_NAME());
		// The displayed number is 1-based: position 0 shows "1".
		viewHolder.chapterNum.setText(String.valueOf(position+1));
		if(resourceList.get(position).getKJ_TYPE()==6){//线上视频
			viewHolder.lessonType.setText("【线上视频】");
			viewHolder.palyImg.setVisibility(View.VISIBLE);
			// HOUR is shown with a minutes suffix, so 45 becomes "45分钟".
			viewHolder.zbTime.setText(resourceList.get(position).getHOUR()+"分钟");
			viewHolder.studyProgress.setVisibility(View.VISIBLE);
			viewHolder.studyProgress.setText("学习进度:"+resourceList.get(position).getSTUDYPLAN()+"%");
		}else if(resourceList.get(position).getKJ_TYPE()==2){//直播
			viewHolder.palyImg.setVisibility(View.VISIBLE);
			// Only state 2 (live now) gets the orange highlight; states 1 and 3 use the normal
			// color. Any other state leaves the label and colors as they were.
			if(resourceList.get(position).getLiveState()==1){   //未开始
				viewHolder.lessonType.setText("【即将开始】");
				viewHolder.studyProgress.setVisibility(View.GONE);
				viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.chapterNum.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.zbTime.setTextColor(mContext.getResources().getColor(R.color.normal));
			}else if(resourceList.get(position).getLiveState()==2){
				viewHolder.lessonType.setText("【正在直播】");
				viewHolder.studyProgress.setVisibility(View.GONE);
				viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.text_orange));
				viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.text_orange));
				viewHolder.chapterNum.setTextColor(mContext.getResources().getColor(R.color.text_orange));
				viewHolder.zbTime.setTextColor(mContext.getResources().getColor(R.color.text_orange));
			}else if(resourceList.get(position).getLiveState()==3){
				viewHolder.lessonType.setText("【直播回放】");
				viewHolder.studyProgress.setVisibility(View.GONE);
				viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.chapterNum.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.zbTime.setTextColor(mContext.getResources().getColor(R.color.normal));
			}
			// This shows the full start time followed by only the part of the end time after its
			// first space, e.g. "12月05日 10:00~11:30". The end time must contain a space, or index
			// 1 does not exist.
			viewHolder.zbTime.setText(resourceList.get(position).getStarttime()+"~"+resourceList.get(position).getEndtime().split(" ")[1]);
		}else if(resourceList.get(position).getKJ_TYPE()==7){//在线文档
			viewHolder.palyImg.setVisibility(View.GONE);
			viewHolder.lessonType.setText("【在线文档】");
			viewHolder.studyProgress.setVisibility(View.GONE);
			viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.normal));
			viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.normal));
			viewHolder.chapterNum.setTextColor(mContext.getResources().getColor(R.color.normal));
			viewHolder.zbTime.setTextColor(mContext.getResources().getColor(R.color.normal));
		}
		// position is final and captured, so each listener acts on the chapter this row was last
		// bound to.
		viewHolder.resourceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A token of "0" means no login, so the user is sent to the login screen and no
				// other check runs.
				if(token.equals("0")){
					ViewInject.toast("请先登录");
					Intent intent = new Intent(mContext,LoginActivity.class);
					mContext.startActivity(intent);
				}else{
					if(resourceList.get(position).getKJ_TYPE()==2){//直播

						if(mJoinStatues!=0){
							Calendar calendar = Calendar.getInstance();
							// The pattern expects the year joined by a dash to the end time's own
							// month-day and hour-minute text.
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM月dd日 HH:mm");
							int year = calendar.get(Calendar.YEAR); 
							try {
								// The end time is parsed only when it splits into exactly a date
								// part and a time part, such as "12月05日 10:30", with the current
								// year put in front. Otherwise endTime keeps whatever value an
								// earlier click left in it.
								if(resourceList.get(position).getEndtime().split(" ").length==2){
									endTime = format.parse(year + "-" + resourceList.get(position).getEndtime());
								}
								// The live page gets the live URL under "content"; if the parse
								// above throws, the catch skips this start and nothing opens.
								Intent intent = new Intent(mContext,LiveDetailActivity.class);
								Bundle bundle=new Bundle();
								bundle.putString("content",resourceList.get(position).getLiveUrl());
								intent.putExtras(bundle);
								mContext.startActivity(intent);
							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
					}else if(resourceList.get(position).getKJ_TYPE()==6){
						if(mJoinStatues!=0){
							// State 0 opens the player, state 1 shows the six-plays toast, and any
							// other state does nothing.
							if(resourceList.get(position).getState()==0){//未超过6次
								Intent intent = new Intent(mContext,MediaPlayActivity.class);
								Bundle bundle=new Bundle();
								bundle.putString("leId", resourceList.get(position).getLE_ID());
								bundle.putString("chapterId", resourceList.get(position).getID());
								bundle.putString("videoId", resourceList.get(position).getENTER_URL());
								bundle.putString("lesson_name", resourceList.get(position).getLE_NAME());
								bundle.putInt("wz", position);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
								// The broadcast and finish close the current screen after the
								// player starts; the cast means mContext must be an Activity, or
								// this throws.
								mContext.sendBroadcast(new Intent("com.chapter.color.change").putExtra("what", 1));
								((Activity)mContext).finish();
							}else if(resourceList.get(position).getState()==1){//超过6次了
								ViewInject.toast("播放已超过6次");
							}
						}
					}else if(resourceList.get(position).getKJ_TYPE()==7){
						if(mJoinStatues!=0){
							// The document's ENTER_URL goes to the PDF reader under the key
							// "pdfurl".
							pdfUrl = resourceList.get(position).getENTER_URL();
							Intent intent = new Intent(mContext,MainActivity.class);
							Bundle bundle=new Bundle();
							bundle.putString("pdfurl", pdfUrl);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					}
				}
			}
		});
		// The title gets the same checks and targets as the row, except that a live chapter opens
		// without parsing its end time.
		viewHolder.resourceName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(token.equals("0")){
					ViewInject.toast("请先登录");
					Intent intent = new Intent(mContext,LoginActivity.class);
					mContext.startActivity(intent);
				}else{
					if(resourceList.get(position).getKJ_TYPE()==2){//直播

						if(mJoinStatues!=0){
							Calendar calendar = Calendar.getInstance();
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM月dd日 HH:mm");
							try {
								// Any exception from building or starting the live intent is
								// printed and swallowed, so a failure leaves the user on this
								// screen.
								try {
										Intent intent = new Intent(mContext,LiveDetailActivity.class);
										Bundle bundle=new Bundle();
										bundle.putString("content", resourceList.get(position).getLiveUrl());
										intent.putExtras(bundle);
										mContext.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
					}else if(resourceList.get(position).getKJ_TYPE()==6){
						if(mJoinStatues!=0){
							if(resourceList.get(position).getState()==0){//未超过6次
								Intent intent = new Intent(mContext,MediaPlayActivity.class);
								Bundle bundle=new Bundle();
								bundle.putString("leId", resourceList.get(position).getLE_ID());
								bundle.putString("chapterId", resourceList.get(position).getID());
								bundle.putString("videoId", resourceList.get(position).getENTER_URL());
								bundle.putString("lesson_name", resourceList.get(position).getLE_NAME());
								bundle.putInt("wz", position);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
								mContext.sendBroadcast(new Intent("com.chapter.color.change").putExtra("what", 1));
								((Activity)mContext).finish();
							}else if(resourceList.get(position).getState()==1){//超过6次了
								ViewInject.toast("播放已超过6次");
							}
						}
					}else if(resourceList.get(position).getKJ_TYPE()==7){
						if(mJoinStatues!=0){
							pdfUrl = resourceList.get(position).getENTER_URL();
							Intent intent = new Intent(mContext,MainActivity.class);
							Bundle bundle=new Bundle();
							bundle.putString("pdfurl", pdfUrl);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						}
					}
				}
			}
		});
		viewHolder.downLoadFileImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(token.equals("0")){
					ViewInject.toast("请先登录");
					Intent intent = new Intent(mContext,LoginActivity.class);
					mContext.startActivity(intent);
				}else{
					if(mJoinStatues!=0){
						// Kept static so the ID survives when the list is rebuilt with a new
						// adapter instance.
						downloadId = resourceList.get(position).getID();
						// The broadcast carries what=1; this adapter does not show its progress
						// ring itself until it is bound with flag set.
						mContext.sendBroadcast(new Intent("com.electric.downloadstatues.change").putExtra("what", 1));
					}
				}

			}
		});
		// When flag is set, each bind of the row tapped for download starts a thread. It steps the
		// row's own ring from 1 to
		// 99, one step per 500 ms (99 × 0.5 s ≈ 49.5 s), and only then records the chapter in the
		// local table.
		if(flag && resourceList.get(position).getID().equals(downloadId)){
			// The thread keeps this final holder so it updates the same row even after the field
			// moves on to other rows.
			final ViewHolder holder = viewHolder;
			// While the ring runs, the progress layout replaces the download icon in this row.
			viewHolder.zqLayout.setVisibility(View.VISIBLE);
			viewHolder.downLoadFileImg.setVisibility(View.GONE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					//逐步推进进度条
					for ( int i=1 ;i<100 ;i++ ) {
						try {
							holder.pb.setProgress(i);
							// An interrupt is caught like any other exception, so the loop keeps
							// going and the insert still happens.
							Thread.sleep(500); 
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The check and the insert hold the shared data object, so two threads (this row bound
					// twice, or another row) neither both insert nor mix their fields in it.
					synchronized (data) {
						//表里没有该章节时添加一条数据
						Cursor names = vDimpl.findChatGroupName(resourceList.get(position).getID());
						// An empty cursor means the chapter is not yet in the table, so a repeated
						// download does not add a second record.
						if(!names.moveToNext()){
							data.setVideoName(lessonName);
							data.setVideoUrl(resourceList.get(position).getENTER_URL());
							data.setVideoId(resourceList.get(position).getID());
							data.setChapterName(resourceList.get(position).getLE_NAME());
							// Chapters recorded here always get video type "0".
							data.setVideoType("0");
							vDimpl.insert(data);
						}
						// The cursor is closed whether or not a record was inserted.
						names.close();
					}
				}
			}).start();

		}
		return convertView;
	}
	@Override
	public int getCount() {
		// One row per chapter; an empty list gives an empty view.
		return resourceList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the chapter object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches the row's views so recycled rows skip findViewById.
	 */
	class  ViewHolder{
		RelativeLayout resourceLayout,zqLayout;
		TextView resourceName,chapterNum,lessonType,zbTime,studyProgress;
		ImageView downLoadFileImg,palyImg;
		RoundProgressBar pb;
	}
	public String getK() {
		return "";
	}
	public int getdpi() {
		return 1;
	}
	public int getvideoBitrate() {
		int videoBitrate = 0;
		try {
			// The literal "200" always parses, so this returns 200 × 1000 = 200000.
			videoBitrate = Integer.parseInt("200") * 1000;

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return videoBitrate;
	}
	public int getFrameRate() {
		int videoFramerate = 0;
		try {
			// Always returns 20, since the literal parses.
			videoFramerate = Integer.parseInt("20");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return videoFramerate;
	}
	public int getBufferSecond() {
		int initBufferTime = 0;
		try {
			// Always returns 2, since the literal parses.
			initBufferTime = Integer.parseInt("2");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return initBufferTime;
	}
	/**
	 * Returns the token passed to the constructor, where "0" means not logged in.
	 */
	public String getToken() {
		return token;
	}
	/**
	 * Returns activityID, which no code in this class assigns.
	 */
	public String getID() {
		return activityID;
	}
}
