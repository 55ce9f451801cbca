/*
 * Lists lessons from LessonTagListData rows. Each row shows the lesson name, learner count,
 * rating, a price or a free label, and a cover image loaded through Universal Image Loader's
 * ImageLoader singleton. Each row is inflated once and its views are kept in a HolderView tag, so
 * a later bind only sets text, visibility and listeners. setmList adds a further batch of rows to
 * the list in place. Tapping a row opens SecondLessonCategoryDetailActivity with the lesson's ID
 * as "lessonId".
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
import com.talbetec.angelwx.bean.LessonTagListData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LessonTagListAdapter extends BaseAdapter {
	private Context mycontext;
	private List<LessonTagListData> list;
	public boolean isScrolling;

	public void setScroll(boolean s) {
		isScrolling = s;
	}

	/**
	 * When no list is held, temp itself becomes the list. Otherwise temp's rows are appended,
	 * which also changes the list object the constructor received. Nothing here calls
	 * notifyDataSetChanged, so the caller must call it for the view to show the new rows.
	 */
	public void setmList(ArrayList<LessonTagListData> temp) {
		if (list == null) {
			this.list = temp;
		} else {
			list.addAll(temp);
		}
	}

	public LessonTagListAdapter(Context mycontext,
			List<LessonTagListData> list) {
		super();
		this.mycontext = mycontext;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must already be non-null when the view asks for a count, set either by the
		// constructor or by setmList.
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself, not the row's data object.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	class HolderView {
		ImageView lessonImageView;
		TextView lessonName, learnCount, originalPriceTextView,
				vipPriceTextView, freeTextView, goodPointTextView;
		RelativeLayout mycouseItem;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mycontext).inflate(
					R.layout.item_indexlessontaglist, null);
			holderView.lessonName = (TextView) convertView
					.findViewById(R.id.tv_lessonname);
			holderView.learnCount = (TextView) convertView
					.findViewById(R.id.shuliang);
			holderView.mycouseItem = (RelativeLayout) convertView
					.findViewById(R.id.rl_mycouse_item);
			holderView.lessonImageView = (ImageView) convertView
					.findViewById(R.id.iv_lessonimage);
			holderView.originalPriceTextView = (TextView) convertView
					.findViewById(R.id.originalPrice);
			holderView.freeTextView = (TextView) convertView
					.findViewById(R.id.mf);
			holderView.vipPriceTextView = (TextView) convertView
					.findViewById(R.id.vipPrice);
			holderView.goodPointTextView = (TextView) convertView
					.findViewById(R.id.goodPoint);
			convertView.setTag(holderView);
		} else
			holderView = (HolderView) convertView.getTag();
		holderView.lessonName.setText(list.get(position).getLE_NAME());

		holderView.learnCount.setText(list.get(position).getCount() + "人学过");
		holderView.goodPointTextView.setText("好评度"
				+ list.get(position).getGoodpoint() + "%");
		// Comparing the string form treats both 0 and 0.0 as free. A cost of 0 shows only the free
		// label, while 12 hides that label and shows "价格：12学豆". Both branches set all three
		// visibilities, so a recycled row never keeps the other row's layout.
		if (String.valueOf(list.get(position).getLESSONCOST()).equals("0")
				|| String.valueOf(list.get(position).getLESSONCOST()).equals(
						"0.0")) {
			holderView.freeTextView.setVisibility(View.VISIBLE);
			holderView.originalPriceTextView.setVisibility(View.GONE);
			holderView.vipPriceTextView.setVisibility(View.GONE);
		} else {
			holderView.freeTextView.setVisibility(View.GONE);
			holderView.originalPriceTextView.setVisibility(View.VISIBLE);
			holderView.vipPriceTextView.setVisibility(View.VISIBLE);
			holderView.originalPriceTextView.setText("价格："
					+ list.get(position).getLESSONCOST() + "学豆");
		}

		ImageLoader.getInstance().displayImage(
				list.get(position).getLESSONIMG(), holderView.lessonImageView);
		// The listener is replaced on each bind so that a recycled row opens the lesson it
		// currently shows.
		holderView.mycouseItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mycontext,
						SecondLessonCategoryDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("lessonId", list.get(position).getID());
				intent.putExtras(bundle);
				mycontext.startActivity(intent);

			}
		});
		return convertView;
	}
}
