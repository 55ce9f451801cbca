/*
 * Builds the rows of a list of payout-style request records, each showing a creation time, an
 * applied amount followed by a coin unit, and a status label chosen from a status code. The list
 * is either passed to the constructor or supplied later through setmList, which also appends
 * further pages. getView reuses inflated rows through a HolderView kept in the view's tag.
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

public class CashHistoryListAdapter extends BaseAdapter {
	private Context mycontext;
	private List<TrainCourseData> list;
	/**
	 * Public flag written only through setScroll; getView does not consult it, so it has no effect
	 * on how rows are bound.
	 */
	public boolean isScrolling;
	public CashHistoryListAdapter(Context mycontext,List<TrainCourseData> list){
		super();
		this.mycontext=mycontext;
		this.list=list;
		
	}
	public CashHistoryListAdapter(Context mycontext){
		this.mycontext=mycontext;
		
	}
	public void setScroll(boolean isScroll){
		this.isScrolling=isScroll;
	}
	/**
	 * The first call adopts the caller's list object itself; later calls append to it in place.
	 * The caller must call notifyDataSetChanged afterwards for the view to redraw.
	 */
	public void setmList(List<TrainCourseData> allMyStudyPlan){
		if (this.list == null) {
			this.list = allMyStudyPlan;
		} else {
			list.addAll(allMyStudyPlan);
		}
	}
	@Override
	public int getCount() {
		// When the single-argument constructor was used, setmList must run before the list view
		// asks for its count, because list is null until then.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer rather than the record, so callers of getItem receive
		// an index and not the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder=null;
		// A new row is inflated only when there is nothing to recycle; otherwise the holder stored
		// in the tag saves repeated findViewById lookups.
		if (convertView == null) {
			holder=new HolderView();
			convertView=LayoutInflater.from(mycontext).inflate(R.layout.crashhistory_item,null);
			holder.planCourseCount=(TextView) convertView.findViewById(R.id.plan_lessoncount);
			holder.planDayMonth=(TextView) convertView.findViewById(R.id.paln_dayinfo);
			holder.planStatues=(TextView) convertView.findViewById(R.id.plan_statues);
			convertView.setTag(holder);
		}else{
			holder=(HolderView) convertView.getTag();
		}
		holder.planCourseCount.setText(list.get(position).getCreatetime());
		
		holder.planDayMonth.setText((list.get(position).getApplymoney()+"金币"));

		
		// Status codes "0", "1" and "2" each map to one fixed label, and the status must be
		// non-null because equals is called on it. Any other code sets no text on this pass.
		if(list.get(position).getStatus().equals("0")) {
			holder.planStatues.setText("审核中");
		}else if(list.get(position).getStatus().equals("1")){
			holder.planStatues.setText("已发放");
		}else if(list.get(position).getStatus().equals("2")){
			holder.planStatues.setText("未通过");
		}
		return convertView;
	}
	class HolderView{
		TextView planCourseCount;
		TextView planDayMonth;
		TextView planStatues;
	}
	
	
	/**
	 * Formats a fraction as a percentage with no required decimals, for example 0.25 becomes
	 * "25%".
	 */
	private static String formattedDecimalToPercentage(double decimal) {
	    // Convert a decimal to percentage
	    NumberFormat percentageFormat = NumberFormat.getPercentInstance();
	    percentageFormat.setMinimumFractionDigits(0);
	    return percentageFormat.format(decimal);
	}
}
