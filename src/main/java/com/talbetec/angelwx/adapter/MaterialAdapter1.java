/*
 * Binds a list of course chapters to material_item rows and sends taps on a row to the screen for
 * that chapter's kind. The KJ_TYPE value chooses how the row looks and which activity a tap opens:
 * type 6 opens MediaPlayActivity, type 2 opens LiveDetailActivity, and type 7 opens the PDF
 * MainActivity. Every tap first checks the token: "0" sends the user to LoginActivity. After that,
 * a join status of 0 blocks the launch. When flag is set, each bind starts a thread that steps the
 * row's progress bar and then records the chapter through vDimpl, reusing the one shared
 * VideoData.
 */
package com.talbetec.angelwx.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class MaterialAdapter1 extends BaseAdapter {

	private Context mContext;
	private List<CourseChapterData> resourceList;
	/**
	 * Written by the live-row tap handlers with the parsed end time; it is overwritten on each
	 * such tap.
	 */
	Date endTime;
	String lessonName;
	/**
	 * Zero blocks every launch and the download broadcast; any other value lets them through.
	 */
	int mJoinStatues;
	private String pdfUrl;
	//得到活动ID
	String activityID;
	// 得到用户token值
	String token;

	

	/**
	 * When true, getView shows zqLayout, hides the download icon and starts the
	 * progress-and-insert thread for each bound row.
	 */
	boolean flag = false;
	/**
	 * Shared across calls. getView reassigns it on every row, so the progress thread started in
	 * getView keeps its own row's holder in a local.
	 */
	ViewHolder viewHolder = null;
	/**
	 * Filled and passed to vDimpl.insert by the threads; it must be non-null, because they
	 * synchronize on it and a null lock throws NullPointerException.
	 */
	VideoData data;
	VideoDaoImpl vDimpl;
	
	/**
	 * setSelectedPosition only stores the value, so the list must be rebound, for example through
	 * notifyDataSetChanged, before the highlight moves.
	 */
	private int selectedPosition = 0;// 选中的位置，默认是第一条

	/**
	 * token "0" means not logged in, and taps then go to LoginActivity. lessonName becomes the
	 * video name of every row the threads insert.
	 */
	public MaterialAdapter1(Context mContext,List<CourseChapterData> resourceList ,VideoData data,
			VideoDaoImpl vDimpl,String token ,String lessonName,int mJoinStatues,boolean flag) {
		super();
		this.mContext = mContext;
		this.resourceList = resourceList;
		this.data = data;
		this.vDimpl = vDimpl;
		this.token = token;
		this.lessonName =lessonName;
		this.mJoinStatues = mJoinStatues;
		this.flag = flag;
	}
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	
	
	@Override
	public int getCount() {
		return resourceList.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the position, not the CourseChapterData; callers that need the chapter must
		// index resourceList themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's views in the view's tag, so a recycled convertView skips findViewById.
	 */
	class ViewHolder {
		RoundProgressBar pb;
		ImageView downLoadFileImg;
		TextView chapterNum;
		TextView resourceName;
		RelativeLayout resourceLayout, zqLayout;
		TextView lessonType, zbTime,studyProgress;
		ImageView palyImg;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null root ignores the layout_ attributes on material_item's root
			// view.
			convertView = LayoutInflater.from(MyApplication.getmContext()).inflate(
					R.layout.material_item, null);
			viewHolder.resourceName = (TextView) convertView
					.findViewById(R.id.resource_title);
			viewHolder.resourceLayout = (RelativeLayout) convertView
					.findViewById(R.id.resource_r1);
			viewHolder.zqLayout = (RelativeLayout) convertView
					.findViewById(R.id.zq_dwd);
			viewHolder.pb = (RoundProgressBar) convertView.findViewById(R.id.pb);
			viewHolder.downLoadFileImg = (ImageView) convertView
					.findViewById(R.id.download_img);
			viewHolder.chapterNum = (TextView) convertView
					.findViewById(R.id.chapter_num);
			viewHolder.lessonType = (TextView) convertView
					.findViewById(R.id.lessonType);
			viewHolder.zbTime=(TextView)convertView.findViewById(R.id.zb_time);
			viewHolder.palyImg=(ImageView)convertView.findViewById(R.id.palyImg);
			viewHolder.studyProgress=(TextView)convertView.findViewById(R.id.study_progress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// For live rows with liveState 1 to 3, the branch below overwrites these two colours, so
		// the selection highlight only holds for other rows.
		if (selectedPosition == position) {// 选中位置
			viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.text_orange));
			viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.text_orange));

		} else {// 其他位置
			viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.normal));
			viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.normal));

		}
		viewHolder.resourceName.setText(resourceList.get(position).getLE_NAME());
		// The number shown is 1-based: position 0 displays "1".
		viewHolder.chapterNum.setText(String.valueOf(position+1));

		if (resourceList.get(position).getKJ_TYPE() == 6) {
			viewHolder.lessonType.setText("【 线上视频】");
			viewHolder.palyImg.setVisibility(View.VISIBLE);
			viewHolder.zbTime.setText(resourceList.get(position).getHOUR()
					+ "分钟");
			viewHolder.studyProgress.setVisibility(View.VISIBLE);
			// For example, a STUDYPLAN of 40 displays the prefix followed by "40%".
			viewHolder.studyProgress.setText("学习进度："+resourceList.get(position).getSTUDYPLAN()+"%");
		} else if (resourceList.get(position).getKJ_TYPE() == 2) {

			viewHolder.palyImg.setVisibility(View.VISIBLE);
			// Only state 2 turns the row orange; states 1 and 3 use the normal colour whatever the
			// selection is.
			if (resourceList.get(position).getLiveState() == 1) {
				viewHolder.lessonType.setText("【即将开始】");
				viewHolder.studyProgress.setVisibility(View.GONE);
				viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.chapterNum.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.zbTime.setTextColor(mContext.getResources().getColor(R.color.normal));
			} else if (resourceList.get(position).getLiveState() == 2) {
				viewHolder.lessonType.setText("【正在直播】");
				viewHolder.studyProgress.setVisibility(View.GONE);
				viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.text_orange));
				viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.text_orange));
				viewHolder.chapterNum.setTextColor(mContext.getResources().getColor(R.color.text_orange));
				viewHolder.zbTime.setTextColor(mContext.getResources().getColor(R.color.text_orange));
			} else if (resourceList.get(position).getLiveState() == 3) {
				viewHolder.lessonType.setText("【直播回放】");
				viewHolder.studyProgress.setVisibility(View.GONE);
				viewHolder.resourceName.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.lessonType.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.chapterNum.setTextColor(mContext.getResources().getColor(R.color.normal));
				viewHolder.zbTime.setTextColor(mContext.getResources().getColor(R.color.normal));

			}
			// 结束时间可能只有时间部分，取最后一段
			String[] endParts = resourceList.get(position).getEndtime().split(" ");
			// Start "<date> 09:00" with end "<date> 10:30" shows "<date> 09:00~10:30". An end of
			// just "10:30" gives the same text.
			viewHolder.zbTime.setText(resourceList.get(position).getStarttime() + "~"
					+ endParts[endParts.length - 1]);
		} else if (resourceList.get(position).getKJ_TYPE() == 7) {
			viewHolder.palyImg.setVisibility(View.GONE);
			viewHolder.studyProgress.setVisibility(View.GONE);
			viewHolder.lessonType.setText("【在线文档】");
		}

		// The listener captures the final position, so each bind replaces it with one for the
		// row's current chapter.
		viewHolder.resourceLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// token must be non-null here, or equals throws.
				if (token.equals("0")) {
					ViewInject.toast("请先登录");
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				} else {
					if (resourceList.get(position).getKJ_TYPE() == 2) {

						if (mJoinStatues != 0) {
							Calendar c = Calendar.getInstance();
							// The end time reads as month-day and time, such as "12月05日 10:30",
							// and gets the current year in front, as in the resourceName listener
							// below. The endTime parsed here is only kept in a field and does not
							// gate the launch.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM月dd日 HH:mm");

							try {
								int year = c.get(Calendar.YEAR);// 获得当前的年
								// Only a two-part end (date and time) is parsed. A time-only end
								// leaves endTime unchanged, and the launch still happens.
								if (resourceList.get(position).getEndtime().split(" ").length == 2) {
									endTime = sdf.parse(year + "-" + resourceList.get(position).getEndtime());
								}

								// 跳转到直播页面
								Intent intent = new Intent(mContext,
										LiveDetailActivity.class);
								Bundle b = new Bundle();
								b.putString("content", resourceList.get(position)
										.getLiveUrl());
								intent.putExtras(b);
								mContext.startActivity(intent);
							} catch (ParseException e) {
								// startActivity sits inside the try, so a ParseException skips the
								// launch and the tap only logs the error.
								e.printStackTrace();
							}

						}
						
					} else if (resourceList.get(position).getKJ_TYPE() == 6) {
						if (mJoinStatues != 0) {
							// State 0 plays and state 1 shows the play-limit toast. Any other
							// state does nothing.
							if(resourceList.get(position).getState()==0){
								Intent intent = new Intent(
										mContext,
										MediaPlayActivity.class);
								Bundle b = new Bundle();
								b.putString("leId", resourceList.get(position).getLE_ID());
								b.putString("chapterId", resourceList.get(position).getID());
								b.putString("videoId", resourceList.get(position)
										.getENTER_URL());
								b.putString("lesson_name", resourceList.get(position).getLE_NAME());
								// "wz" carries the list position of the chapter being played.
								b.putInt("wz", position);
								intent.putExtras(b);
								mContext.startActivity(intent);
								// The cast requires mContext to be an Activity; any other Context
								// makes the tap throw ClassCastException after the player has
								// started.
								mContext.sendBroadcast(new Intent("com.chapter.color.change").putExtra("what", 1));
								((Activity) mContext).finish();
							}else if(resourceList.get(position).getState()==1){
								ViewInject.toast("播放已超过6次");
							}
						}

					} else if (resourceList.get(position).getKJ_TYPE() == 7) {

						if (mJoinStatues != 0) {
							// The URL is also kept in the pdfUrl field.
							pdfUrl = resourceList.get(position).getENTER_URL();
							// 跳转到查看PDF页面
							Intent pdfIntent = new Intent(mContext,
									MainActivity.class);
							Bundle b = new Bundle();
							b.putString("pdfurl", pdfUrl);
							pdfIntent.putExtras(b);
							mContext.startActivity(pdfIntent);
						}
					}
				}

			}
		});

		// Works like the row listener, except for live chapters. There the start time is also
		// parsed, and its result is discarded, but a failure still blocks the launch. A time-only
		// end borrows the start's date part.
		viewHolder.resourceName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (token.equals("0")) {
					ViewInject.toast("请先登录");
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				} else {
					if (resourceList.get(position).getKJ_TYPE() == 2) {

						if (mJoinStatues != 0) {
							Calendar c = Calendar.getInstance();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM月dd日 HH:mm");

							try {
								int year = c.get(Calendar.YEAR);// 获得当前的年
								sdf.parse(year + "-"
										+ resourceList.get(position).getStarttime());
								if (resourceList.get(position).getEndtime().split(" ").length == 2) {
									endTime = sdf.parse(year
											+ "-"
											+ resourceList.get(position)
													.getEndtime());
								} else {
									// For example, start "<date> 09:00" with end "10:30" is parsed
									// as the current year, a hyphen, then "<date> 10:30".
									endTime = sdf.parse(year
											+ "-"
											+ resourceList.get(position)
													.getStarttime().split(" ")[0]
											+ " "
											+ resourceList.get(position)
													.getEndtime());
								}

								// 跳转到直播页面
								Intent intent = new Intent(mContext,
										LiveDetailActivity.class);
								Bundle b = new Bundle();
								b.putString("content", resourceList.get(position)
										.getLiveUrl());
								intent.putExtras(b);
								mContext.startActivity(intent);
							} catch (ParseException e) {
								e.printStackTrace();
							}

						}
						
					} else if (resourceList.get(position).getKJ_TYPE() == 6) {
						if (mJoinStatues != 0) {
							if(resourceList.get(position).getState()==0){
								Intent intent = new Intent(
										mContext,
										MediaPlayActivity.class);
								Bundle b = new Bundle();
								b.putString("leId", resourceList.get(position).getLE_ID());
								b.putString("chapterId", resourceList.get(position).getID());
								b.putString("videoId", resourceList.get(position)
										.getENTER_URL());
								b.putString("lesson_name", resourceList.get(position).getLE_NAME());
								b.putInt("wz", position);
								intent.putExtras(b);
								mContext.startActivity(intent);
								mContext.sendBroadcast(new Intent("com.chapter.color.change").putExtra("what", 1));
								((Activity) mContext).finish();
							}else if(resourceList.get(position).getState()==1){
								ViewInject.toast("播放已超过6次");
							}
						}

					} else if (resourceList.get(position).getKJ_TYPE() == 7) {

						if (mJoinStatues != 0) {
							pdfUrl = resourceList.get(position).getENTER_URL();
							// 跳转到查看PDF页面
							Intent pdfIntent = new Intent(mContext,
									MainActivity.class);
							Bundle b = new Bundle();
							b.putString("pdfurl", pdfUrl);
							pdfIntent.putExtras(b);
							mContext.startActivity(pdfIntent);
						}
					}
				}

			}
		});
		viewHolder.downLoadFileImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (token.equals("0")) {
					ViewInject.toast("请先登录");
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
				} else {
					
					// This sends only a broadcast with what=1; no download work happens in this
					// adapter.
					if (mJoinStatues != 0) {
						// 文件下载状态
						mContext.sendBroadcast(new Intent("com.electric.downloadstatues.change").putExtra("what", 1));
					}

				}

			}
		});

		if (flag) {
			final ViewHolder holder = viewHolder;
			viewHolder.zqLayout.setVisibility(View.VISIBLE);
			viewHolder.downLoadFileImg.setVisibility(View.GONE);

			new Thread(new Runnable() {
				@Override
				public void run() {
					// 99 steps of 500 ms each take about 49.5 seconds before the database check.
					// This loop itself never sets the bar to 100.
					for (int i = 1; i < 100; i++) {
						try {
							holder.pb.setProgress(i);
							Thread.sleep(500);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					//将课件信息插入数据库
					synchronized (data) {
						// The lookup keys on the chapter ID, the same value stored as the videoId
						// below.
						Cursor cursor = vDimpl.findChatGroupName(resourceList.get(position).getID());
						// The row is inserted only when no record exists for this chapter ID, so
						// repeated binds do not create duplicates. The cursor is closed after the check.
						if (!cursor.moveToNext()) {
							// The one shared VideoData instance is filled and inserted under its lock,
							// so threads running at the same time do not interleave their field writes.
							data.setVideoName(lessonName);
							data.setVideoUrl(resourceList.get(position)
									.getENTER_URL());
							data.setVideoId(resourceList.get(position).getID());
							data.setChapterName(resourceList.get(position).getLE_NAME());
							data.setVideoType("0");
							vDimpl.insert(data);
						}
						cursor.close();
					}
				}
				
			}).start();
			
		}
		return convertView;
	}

	public String getToken() {
		return token;
	}// 返回用户登录后的tokenID

	public String getID() {
		return activityID;
	}// 返回活动ID

	public int getvideoBitrate() {
		int videoBitrate = 0;
		try {
			// A constant parse: 200 × 1000 = 200000; the catch branch cannot be reached with this
			// literal.
			videoBitrate = Integer.parseInt("200") * 1000;

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return videoBitrate;
	}
	
	public int getFrameRate(){
		int frameRate = 0;
		try {
			// Always returns 20.
			frameRate = Integer.parseInt("20");

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return frameRate;
	}
	
	public int getdpi() {
		return 1;
	}

	public int getBufferSecond() {
		int bufferSecond = 0;
		try {
			// Always returns 2.
			bufferSecond = Integer.parseInt("2");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return bufferSecond;
	}

	public String getK() {
		String activationKey = "";
		try {
			activationKey = "";// 设置密钥
		} catch (Exception e) {
			e.printStackTrace();
		}
		return activationKey;
	}
}
