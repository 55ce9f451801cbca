/*
 * Binds each lesson in a list to a row of a list view and turns taps on that row into navigation.
 * getView reuses recycled rows through a holder kept in the view's tag, then fills in the lesson
 * name, cover image and learner count. It wires three taps: the study-situation button, the live
 * button and the row itself. Each tap starts an activity and passes the lesson id, read from the
 * shared list at the tapped position.
 */
package com.talbetec.angelwx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.activity.SpeakCourseChapterActivity;
import com.talbetec.angelwx.activity.StudySituationActivity;
import com.talbetec.angelwx.bean.SpeakCourseData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SpeakCourseAdapter extends BaseAdapter{
	
	/**
	 * 正在滑动
	 */
	public boolean isScrolling;
	
	private Context mycontext;
	/**
	 * The constructor keeps the caller's list object. setmList appends into this same object, and
	 * every bind and every click reads it by position.
	 */
	private List<SpeakCourseData> list ;
	
	public SpeakCourseAdapter(Context context, List<SpeakCourseData> list){
		this.mycontext = context;
		this.list = list;
	}
	/**
	 * 设置滑动状态
	 * @param Scroll
	 */
	public void setScroll(boolean Scroll)
	{
		this.isScrolling = Scroll;
	}
	
	/**
	 * 设置数据
	 * @param list
	 */
	public void setmList(List<SpeakCourseData> list) {
		// On the first data the given list is adopted; later calls append into the held list, so
		// pages accumulate. Neither path refreshes the view, so the caller must call
		// notifyDataSetChanged afterward for new rows to appear.
		if (this.list == null) {
			this.list = list;
		} else {
			this.list.addAll(list);
		}
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns the position itself, boxed as an Integer, not the lesson at that position.
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup viewgroup) {
		HolderView holderview ;
		// Child views are inflated and looked up only for a new row. A recycled row brings its
		// holder back from the tag, so findViewById runs once per row view.
		if(convertview == null){
			holderview = new HolderView();
			convertview = LayoutInflater.from(mycontext).inflate(R.layout.speakcourse_item, null);
			
			holderview.studySituationBtn = (Button) convertview.findViewById(R.id.study_situation);
			holderview.enterLiveBtn = (Button) convertview.findViewById(R.id.enter_live);
			holderview.lessonName = (TextView) convertview.findViewById(R.id.tv_lessonname);
			holderview.learnCount = (TextView) convertview.findViewById(R.id.learn_count);
			holderview.mycouseItem = (RelativeLayout) convertview.findViewById(R.id.rl_mycouse_item);
			holderview.lessonImageView = (ImageView) convertview.findViewById(R.id.iv_lessonimage);
			
			convertview.setTag(holderview);
		}else{
			holderview = (HolderView)convertview.getTag();
		}
		
		// Listeners are set on every bind, not only on inflate, so a recycled row's buttons act on
		// the position it now shows.
		holderview.studySituationBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mycontext,StudySituationActivity.class);
				Bundle bundle = new Bundle();
	            bundle.putString("lessonId", list.get(position).getID());
	            intent.putExtras(bundle);
				mycontext.startActivity(intent);

				
			}
		});
		
		//判断是否是直播课
		if(list.get(position).getKJ_TYPE()!=2){
			// Both branches set visibility because a recycled row keeps whatever state its earlier
			// lesson left. Only KJ_TYPE 2 shows the live button.
			holderview.enterLiveBtn.setVisibility(View.GONE);
		}
		else{
			holderview.enterLiveBtn.setVisibility(View.VISIBLE);
		}
		
		holderview.enterLiveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same destination and extras as a tap on the row itself: the chapter activity
				// receives lessonId and lessoname.
				Intent intent = new Intent(mycontext,SpeakCourseChapterActivity.class);
				Bundle bundle = new Bundle();
	            bundle.putString("lessonId", list.get(position).getID());
	            bundle.putString("lessoname", list.get(position).getLE_NAME());
	            intent.putExtras(bundle);
				mycontext.startActivity(intent);
			}
		});
		
		//进入课程
		holderview.mycouseItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mycontext,SpeakCourseChapterActivity.class);
				Bundle bundle = new Bundle();
	            bundle.putString("lessonId", list.get(position).getID());
	            bundle.putString("lessoname", list.get(position).getLE_NAME());
	            intent.putExtras(bundle);
				mycontext.startActivity(intent);
			}
		});
		
		holderview.lessonName.setText(list.get(position).getLE_NAME());
		ImageLoader.getInstance().displayImage(list.get(position).getLESSONIMG(), holderview.lessonImageView);
		// Count plus a fixed suffix, e.g. 12 becomes "12人学过".
		holderview.learnCount.setText(list.get(position).getSTUDYNUM()+"人学过");
		return convertview;
	}
	
	
	
	/**
	 * Holds the looked-up child views of one row and is stored as that row view's tag.
	 */
	class HolderView{
		//学习情况
		Button  studySituationBtn;
		//进入直播
		Button enterLiveBtn;
		//课程名称
		TextView lessonName;
		//学过人数
		TextView learnCount;
		//课程条目
		RelativeLayout mycouseItem;
		//课程图片
		ImageView lessonImageView;
		
	}

}
