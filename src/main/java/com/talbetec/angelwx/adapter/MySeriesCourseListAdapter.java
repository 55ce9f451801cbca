/*
 * Shows a user's series courses as rows with name, learner count, teacher, cover image, and either
 * a free badge or a price in 学豆. Each row view is inflated once and its child views cached in a
 * holder kept as the tag, so scrolling reuses them instead of looking them up again. Cover images
 * load through the shared ImageLoader instance. setmList grows the held list in place by appending
 * further pages.
 */
package com.talbetec.angelwx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.activity.MySeriesLessonDetailActivity;
import com.talbetec.angelwx.bean.MySeriesLessonData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的系列课程列表adapter
 */
public class MySeriesCourseListAdapter extends BaseAdapter {
	
	public boolean isScrolling;
	private Context mycontext;
	private List<MySeriesLessonData> list;
	
	public void setScroll(boolean b) {
		isScrolling = b;
	}

	public MySeriesCourseListAdapter(Context context, List<MySeriesLessonData> list) {
		this.mycontext = context;
		this.list = list;
	}

	/**
	 * Adopts the given list when none is held; otherwise appends all its items to the held one.
	 * The list view is not refreshed here.
	 */
	public void setmList(List<MySeriesLessonData> listitem) {
		if (list == null) {
			list = listitem;
		} else {
			list.addAll(listitem);
		}
	}
	
	public int getCount() {
		return list.size();
	}
	
	/**
	 * Returns the position itself, boxed as an Integer, not the course record.
	 */
	public Object getItem(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, final ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			// Inflated without a parent, so the root layout params in the item XML are not applied
			// by the inflater.
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.myserieslesson_item, null);
			holderView.lessonName = (TextView) convertView.findViewById(R.id.look_lessonname);
			holderView.sublessonName=(TextView)convertView.findViewById(R.id.subcouse_name);
			holderView.learnCount = (TextView) convertView.findViewById(R.id.shuliang);
			holderView.teacherName=(TextView) convertView.findViewById(R.id.tn_name);
			holderView.mycouseItem = (RelativeLayout) convertView.findViewById(R.id.rl_myseriescouse_item);
			holderView.lessonImageView = (ImageView) convertView.findViewById(R.id.iv_lessonimage);
			holderView.freeTextView = (TextView) convertView.findViewById(R.id.mf);
			holderView.originalPriceTextView = (TextView) convertView.findViewById(R.id.originalPrice);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		holderView.lessonName.setText(list.get(position).getLE_NAME());
		// A study count of 35 reads "35人学过".
		holderView.learnCount.setText(list.get(position).getStudycount() + "人学过");
		holderView.teacherName.setText(list.get(position).getTname());
		// The cost is compared as text, so both a whole-number zero ("0") and a decimal zero
		// ("0.0") count as free; a cost of 12 instead shows "价格：12学豆". Each branch sets the
		// visibility of both views, because a recycled row may still show the badge or price of
		// the row it held before.
		if (String.valueOf(list.get(position).getLESSONCOST()).equals("0") || String.valueOf(list.get(position).getLESSONCOST()).equals("0.0")) {
			holderView.freeTextView.setVisibility(View.VISIBLE);
			holderView.originalPriceTextView.setVisibility(View.GONE);
		} else {
			holderView.freeTextView.setVisibility(View.GONE);
			holderView.originalPriceTextView.setVisibility(View.VISIBLE);
			holderView.originalPriceTextView.setText("价格：" + list.get(position).getLESSONCOST() + "学豆");
		}
		ImageLoader.getInstance().displayImage(list.get(position).getLESSONIMG(), holderView.lessonImageView);
		// Clicking a row opens the series' lessons, passing the series id under the key
		// "lessonId", which the series page sends as seriesid.
		holderView.mycouseItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mycontext, MySeriesLessonDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("lessonId", list.get(position).getID());
				intent.putExtras(bundle);
				mycontext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	class HolderView {
		TextView lessonName;
		TextView learnCount;
		TextView sublessonName;
		TextView teacherName;
		RelativeLayout mycouseItem;
		ImageView lessonImageView;
		TextView originalPriceTextView;
		TextView freeTextView;
	}
}
