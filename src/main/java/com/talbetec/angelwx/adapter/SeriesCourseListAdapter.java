/*
 * Shows series lessons on the second-level course page as rows with name, learner count, rating
 * percent and cover image, with no price display. Rows reuse their child views through a holder
 * stored as each view's tag. Tapping a row opens SecondLessonCategoryDetailActivity with the
 * item's id under "lessonId". setmList appends further pages to the held list in place.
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
import com.talbetec.angelwx.activity.SecondLessonCategoryDetailActivity;
import com.talbetec.angelwx.bean.OpenLessonsData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级课程页系列列表adapter
 *
 */
public class SeriesCourseListAdapter extends BaseAdapter {
	
	public boolean isScrolling;
	private Context mycontext;
	private List<OpenLessonsData> list;
	
	public void setScroll(boolean b) {
		isScrolling = b;
	}
	
	public SeriesCourseListAdapter(Context context, List<OpenLessonsData> list) {
		this.mycontext = context;
		this.list = list;
	}
	
	/**
	 * Adopts the given ArrayList when no list is held, otherwise appends its items to the held
	 * one; the list view is not refreshed here.
	 */
	public void setmList(ArrayList<OpenLessonsData> listitem) {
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
	 * Returns the position itself, boxed as an Integer, not the lesson record.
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
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.item_serieslesson, null);
			holderView.lessonName = (TextView) convertView.findViewById(R.id.tv_lessonname);
			holderView.learnCount = (TextView) convertView.findViewById(R.id.shuliang);
			holderView.mycouseItem = (RelativeLayout) convertView.findViewById(R.id.rl_mycouse_item);
			holderView.lessonImageView = (ImageView) convertView.findViewById(R.id.iv_lessonimage);
			holderView.goodPointTextView = (TextView) convertView.findViewById(R.id.goodPoint);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		holderView.lessonName.setText(list.get(position).getLE_NAME());
		holderView.learnCount.setText(list.get(position).getSTUDYNUM() + "人学过");
		// A rating of 88 reads "好评度88%".
		holderView.goodPointTextView.setText("好评度" + list.get(position).getGoodpoint() + "%");
		
		ImageLoader.getInstance().displayImage(list.get(position).getLESSONIMG(), holderView.lessonImageView);
		// Set anew on every bind, so a recycled row opens the lesson it shows now, read from the
		// list at tap time.
		holderView.mycouseItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mycontext, SecondLessonCategoryDetailActivity.class);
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
		RelativeLayout mycouseItem;
		ImageView lessonImageView;
		TextView goodPointTextView;
	}
}
