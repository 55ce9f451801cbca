/*
 * Runs the same grid as LessonCategoryGridAdapter over ThreeLevelClassificationData: each cell is
 * inflated once, its TextView is cached in a HolderView tag, and it shows the item's name. Only
 * the tap differs. The "kId" sent to SecondLessonCategoryActivity is the knowledgeId given to the
 * constructor, so it is the same for every cell, while "kName" still comes from the tapped item.
 */
package com.talbetec.angelwx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.activity.SecondLessonCategoryActivity;
import com.talbetec.angelwx.bean.ThreeLevelClassificationData;

import java.util.List;

public class LessonCategoryGridAdapter1 extends BaseAdapter {
	private List<ThreeLevelClassificationData> list;

	private Context mycontext;
	
	/**
	 * Every cell passes this value through unchanged as "kId", whatever item the cell shows.
	 */
	private String knowledgeId;
	public LessonCategoryGridAdapter1(List<ThreeLevelClassificationData> list,
			Context mycontext,String knowledgeId) {
		this.list = list;
		this.mycontext = mycontext;
		this.knowledgeId = knowledgeId;
	}

	@Override
	public int getCount() {
		// A null list yields zero cells.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class HolderView {
		TextView itemTxt;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.aty_moresub_sub_grid, null);
			holderView.itemTxt = (TextView) convertView
					.findViewById(R.id.moresub_sub_grid_txt);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.itemTxt.setText(list.get(position).getKnowledgeName());
		holderView.itemTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mycontext,SecondLessonCategoryActivity.class);
				Bundle bundle = new Bundle();
				// All cells send this one value, so two taps lead to different screens only
				// through "kName".
				bundle.putString("kId", knowledgeId);
				bundle.putString("kName", list.get(position).getKnowledgeName());
				bundle.putInt("flag", 1);
				intent.putExtras(bundle);
				mycontext.startActivity(intent);
			}
		});
		return convertView;
	}
}
