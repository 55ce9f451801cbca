/*
 * Shows one study record per row of a list view: name, score, a date, last study time, a
 * percentage and a photo. Rows are reused through a holder stored in the view's tag. All text is
 * read from the held list by position, and the rows have no click handling.
 */
package com.talbetec.angelwx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.StudySituationData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StudySituationAdapter extends BaseAdapter{
	
	/**
	 * 正在滑动
	 */
	public boolean isScrolling;
	
	private Context mycontext;
	/**
	 * Same list object that setmList appends into; getCount and getView read it directly.
	 */
	private List<StudySituationData> list ;
	
	public StudySituationAdapter(Context context, List<StudySituationData> list){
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
	public void setmList(List<StudySituationData> list) {
		// Adopts the list if none is held, otherwise appends to the held one. The caller must then
		// call notifyDataSetChanged to see the rows.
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
		// Returns the position, not the record.
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup viewgroup) {
		HolderView holderview ;
		// Child views are looked up once per inflated row; recycled rows get them back from the
		// tag.
		if(convertview == null){
			holderview = new HolderView();
			convertview = LayoutInflater.from(mycontext).inflate(R.layout.studysituation_item, null);
			
			holderview.lessonName = (TextView) convertview.findViewById(R.id.study_name);
			holderview.lessonImageView = (ImageView) convertview.findViewById(R.id.study_photo);
			holderview.planCountinfo = (TextView) convertview.findViewById(R.id.plan_countinfo);
			holderview.planDayinfo = (TextView) convertview.findViewById(R.id.plan_dayinfo);
			holderview.planProgress = (TextView) convertview.findViewById(R.id.plan_progress);
			holderview.planLastdayinfo = (TextView) convertview.findViewById(R.id.plan_lastdayinfo);
			
			convertview.setTag(holderview);
		}else{
			holderview = (HolderView)convertview.getTag();
		}
		holderview.lessonName.setText(list.get(position).getNAME());
		// Appending "" makes a String, so setText shows the value as text.
		holderview.planCountinfo.setText(list.get(position).getSCORE()+"");
		holderview.planDayinfo.setText(list.get(position).getEXAM_DATE());
		holderview.planLastdayinfo.setText(list.get(position).getLASTSTUDYTIME());
		// No scaling is applied, unlike the percent formatter in TrainPlanListAdapter: a value of
		// 75 becomes "75%".
		holderview.planProgress.setText(list.get(position).getGoodpoint()+"%");
		ImageLoader.getInstance().displayImage(list.get(position).getPHOTO(), holderview.lessonImageView);
		return convertview;
	}
	
	
	
	/**
	 * Row view cache; only the fields assigned in getView are bound.
	 */
	class HolderView{
		//课程名称
		TextView lessonName;
		//学过人数
		TextView learnCount;
		//课程图片
		ImageView lessonImageView;

		RelativeLayout mycouseItem;
		TextView planProgress;
		TextView planCountinfo;
		TextView planDayinfo;
		TextView planLastdayinfo;
	}

}
