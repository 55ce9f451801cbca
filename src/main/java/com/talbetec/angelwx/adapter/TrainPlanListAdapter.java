/*
 * Lists training plans, one row each, with name, lesson count, year and month, progress percent
 * and a status label. Rows are reused through a holder kept in the view's tag. Progress goes
 * through a locale-aware percent formatter, and the status code string is mapped to a fixed label.
 */
package com.talbetec.angelwx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.TrainCourseData;

import java.text.NumberFormat;
import java.util.List;

public class TrainPlanListAdapter extends BaseAdapter {

	/**
	 * 正在滑动
	 */
	public boolean isScrolling;

	private Context mycontext;
	/**
	 * Held by reference; setmList appends to this same object.
	 */
	private List<TrainCourseData> list;

	public TrainPlanListAdapter(Context context, List<TrainCourseData> list) {
		this.mycontext = context;
		this.list = list;
	}

	/**
	 * 设置滑动状态
	 * 
	 * @param Scroll
	 */
	public void setScroll(boolean Scroll) {
		this.isScrolling = Scroll;
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	public void setmList(List<TrainCourseData> list) {
		// Adopts the given list if none is held, otherwise appends. Call notifyDataSetChanged
		// afterward so the list view redraws.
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
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup viewgroup) {
		HolderView holderview;
		// Child views are looked up only when a row is inflated; recycled rows reuse the holder
		// from the tag.
		if (convertview == null) {
			holderview = new HolderView();
			convertview = LayoutInflater.from(mycontext).inflate(R.layout.trainplan_item, null);

			holderview.planName = (TextView) convertview.findViewById(R.id.plan_info);
			holderview.planCourseCount = (TextView) convertview.findViewById(R.id.plan_lessoncount);
			holderview.planDayMonth = (TextView) convertview.findViewById(R.id.paln_dayinfo);
			holderview.planPercent = (TextView) convertview.findViewById(R.id.plan_percent);
			holderview.planStatues = (TextView) convertview.findViewById(R.id.plan_statues);

			convertview.setTag(holderview);
		} else {
			holderview = (HolderView) convertview.getTag();
		}

		holderview.planName.setText(list.get(position).getName());
		// The lesson count gets a unit suffix, e.g. 3 shows "3门". The next line joins the year and
		// month values with 年 and 月.
		holderview.planCourseCount.setText(list.get(position).getLessoncount() + "门");
		holderview.planDayMonth.setText(list.get(position).getTrainyear() + "年" + list.get(position).getTrainmonth()
				+ "月");
		// The count is the part done (0 to 1); the percent formatter multiplies it by 100, so 0.5
		// shows as "50%".
		holderview.planPercent.setText(formattedDecimalToPercentage(Double.valueOf(list.get(position).getCount())));
		// Status must be non-null, since equals is called on it. Codes "-1" through "3" map to
		// five labels; any other code leaves the text already on the view.
		if (list.get(position).getStatus().equals("-1")) {
			holderview.planStatues.setText("未发布");
		} else if (list.get(position).getStatus().equals("0")) {
			holderview.planStatues.setText("未开始");
		} else if (list.get(position).getStatus().equals("1")) {
			holderview.planStatues.setText("计划中");
		} else if (list.get(position).getStatus().equals("2")) {
			holderview.planStatues.setText("未完成");
		} else if (list.get(position).getStatus().equals("3")) {
			holderview.planStatues.setText("已完成");
		}
		return convertview;
	}

	/**
	 * 格式化百分比显示形式
	 * 
	 * @param doubleNumber
	 * @return
	 */
	private static String formattedDecimalToPercentage(double doubleNumber) {
		// Uses the default locale's percent format, which multiplies by 100 and shows no fraction
		// digits by default, rounding half-even: 0.456 becomes "46%".
		NumberFormat numberFormat = NumberFormat.getPercentInstance();
		numberFormat.setMinimumFractionDigits(0);
		return numberFormat.format(doubleNumber);
	}

	/**
	 * View cache for one plan row, kept in the row's tag.
	 */
	class HolderView {
		TextView planName;
		TextView planCourseCount;
		TextView planDayMonth;
		TextView planPercent;
		TextView planStatues;
	}

}
