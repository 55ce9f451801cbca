/*
 * Shows lessons on the second-level course page as rows with name, learner count, rating percent,
 * cover image, and either a free badge or price views. Row views are cached in a holder stored as
 * the tag and rebound on reuse. Tapping a row opens SecondLessonCategoryDetailActivity with the
 * lesson id under "lessonId". setmList grows the held list by appending further pages.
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
 * 二级课程页自主列表adapter
 *
 */
public class SecondCourseListAdapter extends BaseAdapter {
	public boolean isScrolling;
	private Context mycontext;
	private List<OpenLessonsData> list;

	public void setScroll(boolean b) {
		isScrolling = b;
	}

	public SecondCourseListAdapter(Context context, List<OpenLessonsData> list) {
		this.mycontext = context;
		this.list = list;
	}

	/**
	 * Takes an ArrayList, unlike the constructor; adopts it when no list is held, otherwise
	 * appends its items, and does not refresh the list view.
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
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.item_indexlesson, null);
			holderView.lessonName = (TextView) convertView.findViewById(R.id.tv_lessonname);
			holderView.learnCount = (TextView) convertView.findViewById(R.id.shuliang);
			holderView.mycouseItem = (RelativeLayout) convertView.findViewById(R.id.rl_mycouse_item);
			holderView.lessonImageView = (ImageView) convertView.findViewById(R.id.iv_lessonimage);
			holderView.originalPriceTextView = (TextView) convertView.findViewById(R.id.originalPrice);
			holderView.freeTextView = (TextView) convertView.findViewById(R.id.mf);
			holderView.vipPriceTextView = (TextView) convertView.findViewById(R.id.vipPrice);
			holderView.goodPointTextView = (TextView) convertView.findViewById(R.id.goodPoint);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		holderView.lessonName.setText(list.get(position).getLE_NAME());
		// A study count of 35 reads "35人学过".
		holderView.learnCount.setText(list.get(position).getSTUDYNUM() + "人学过");
		// A rating of 95 reads "好评度95%".
		holderView.goodPointTextView.setText("好评度" + list.get(position).getGoodpoint() + "%");
		// Only the exact text "0" counts as free, so "0.0" is shown as a price; a cost of "30"
		// shows "价格：30学豆" with the VIP price view visible. Both branches set the visibility of all
		// three price views, since a recycled row may keep the state of the row it showed before.
		if (!list.get(position).getLESSONCOST().equals("0")) {
			holderView.freeTextView.setVisibility(View.GONE);
			holderView.originalPriceTextView.setVisibility(View.VISIBLE);
			holderView.vipPriceTextView.setVisibility(View.VISIBLE);
			holderView.originalPriceTextView.setText("价格：" + list.get(position).getLESSONCOST() + "学豆");
		} else {
			holderView.freeTextView.setVisibility(View.VISIBLE);
			holderView.originalPriceTextView.setVisibility(View.GONE);
			holderView.vipPriceTextView.setVisibility(View.GONE);
		}

		// The cover image is fetched through the shared ImageLoader instance from the address held
		// by the item.
		ImageLoader.getInstance().displayImage(list.get(position).getLESSONIMG(), holderView.lessonImageView);
		// Set anew on each bind, so a reused row opens the lesson it currently shows, read from
		// the list at tap time.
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
		TextView originalPriceTextView;
		TextView freeTextView;
		TextView vipPriceTextView;
		TextView goodPointTextView;
	}
}
