/*
 * Builds category rows, each with a heading, an image and a nested grid of third-level
 * subcategories backed by a new LessonCategoryGridAdapter. Tapping the heading text or the row
 * layout opens SecondLessonCategoryActivity with the category id, name, subcategory list and flag
 * 0. A category without a name hides its row layout. Rows are recycled through a HolderView kept
 * in the view's tag.
 */
package com.talbetec.angelwx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.activity.SecondLessonCategoryActivity;
import com.talbetec.angelwx.bean.AllCourseCategoryData;
import com.talbetec.angelwx.bean.ThreeLevelClassificationData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LessonCategoryAdapter extends BaseAdapter {

	private List<AllCourseCategoryData> list = null;
	private Context mycontext = null;
	/**
	 * Holds only the grid adapter created most recently, because each bind replaces it.
	 */
	private LessonCategoryGridAdapter gridAdapter;

	public LessonCategoryAdapter(List<AllCourseCategoryData> list,
			Context mycontext) {
		this.list = list;
		this.mycontext = mycontext;

	}

	@Override
	public int getCount() {
		// A null list gives a count of 0, so the list shows empty instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {

		// getItem and getItemId give no data, null and 0 for every position, so callers must read
		// rows from the list themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mycontext).inflate(
					R.layout.aty_moresub_list_sub, null);
			holderView.sub_ll = (RelativeLayout) convertView
					.findViewById(R.id.moresub_sub_ll);
			holderView.imgId = (ImageView) convertView
					.findViewById(R.id.moresub_sub_img);
			holderView.bigType = (TextView) convertView
					.findViewById(R.id.moresub_sub_bigtype_txt);
			holderView.moreSub_sub_gv = (GridView) convertView
					.findViewById(R.id.moresub_sub_gv);

			convertView.setTag(holderView);

		} else {
			holderView = (HolderView) convertView.getTag();
		}
		String knowName = null;
		AllCourseCategoryData moreSubTop = list.get(position);

		ArrayList<ThreeLevelClassificationData> knowItems = null;

		knowName = moreSubTop.getKnowledgeName();

		// A null knowledge name hides the whole row layout with GONE. A recycled row is made
		// visible again whenever the next category has a name.
		if (knowName != null) {
			holderView.bigType.setText(knowName);
			holderView.sub_ll.setVisibility(View.VISIBLE);

		} else {
			holderView.sub_ll.setVisibility(View.GONE);
		}
		// The image is loaded asynchronously by the shared ImageLoader even when the row layout is
		// hidden.
		ImageLoader.getInstance().displayImage(list.get(position).getImgpath(),
				holderView.imgId);

		knowItems = moreSubTop.getThreeLevelClassification();
		// A new grid adapter is created on every bind; when the item list is null, the grid is
		// emptied so a recycled row does not keep its previous category's items.
		if (knowItems != null) {

			gridAdapter = new LessonCategoryGridAdapter(knowItems, mycontext,
					list.get(position).getId());
			holderView.moreSub_sub_gv.setAdapter(gridAdapter);

		} else {
			holderView.moreSub_sub_gv.setAdapter(null);
		}

		// Grid cell taps are handled by an empty listener here, so a tap on a subcategory cell
		// starts nothing from this adapter.
		holderView.moreSub_sub_gv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parentView, View itemView,
							int num, long id) {

					}

				});

		// The bundle carries the subcategory ArrayList as a Serializable, so its elements must be
		// serializable for the intent to be delivered. With "flag" set to 0, the target screen
		// receives the same keys from both tap targets.
		holderView.sub_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mycontext,
						SecondLessonCategoryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("kId", list.get(position).getId());
				bundle.putString("kName",list.get(position).getKnowledgeName());
				bundle.putSerializable("threelevelClassification", list.get(
						position).getThreeLevelClassification());
				  bundle.putInt("flag", 0);
				intent.putExtras(bundle);
				mycontext.startActivity(intent);

			}

		});

		// The heading has its own listener with the same intent, so a tap on the text also opens
		// the second-level screen rather than being lost on the clickable text view.
		holderView.bigType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mycontext,
						SecondLessonCategoryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("kId", list.get(position).getId());
				bundle.putString("kName",list.get(position).getKnowledgeName());
				bundle.putSerializable("threelevelClassification", list.get(
						position).getThreeLevelClassification());
				  bundle.putInt("flag", 0);
				intent.putExtras(bundle);
				mycontext.startActivity(intent);

			}

		});

		return convertView;
	}

	class HolderView {
		TextView bigType;
		ImageView imgId;
		RelativeLayout sub_ll;
		GridView moreSub_sub_gv;
	}
}
