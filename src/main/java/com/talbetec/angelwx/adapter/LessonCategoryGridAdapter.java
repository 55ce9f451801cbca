/*
 * Feeds a grid of category names from a list of ThreeLevelClassificationData, with one TextView
 * cell per item. getView inflates a cell only when it is not handed a recycled view, and stores
 * the cell's TextView in a HolderView tag so later binds skip findViewById. Tapping a cell opens
 * SecondLessonCategoryActivity with the item's id as "kId", its name as "kName" and a "flag" of 1.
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

public class LessonCategoryGridAdapter extends BaseAdapter {
	private List<ThreeLevelClassificationData> list;

	private Context mycontext;
	
	private String knowledgeId;
	public LessonCategoryGridAdapter(List<ThreeLevelClassificationData> list,
			Context mycontext,String knowledgeId) {
		this.list = list;
		this.mycontext = mycontext;
		this.knowledgeId = knowledgeId;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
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
			// This cast works because every view this adapter inflates gets a HolderView tag.
			holderView = (HolderView) convertView.getTag();
		}
		holderView.itemTxt.setText(list.get(position).getKnowledgeName());
		// The listener is set again on every bind because a recycled cell would otherwise open the
		// item it showed before. Each bind captures its own final position.
		holderView.itemTxt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mycontext,SecondLessonCategoryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("kId", list.get(position).getId());
				bundle.putString("kName", list.get(position).getKnowledgeName());
				bundle.putInt("flag", 1);
				intent.putExtras(bundle);
				mycontext.startActivity(intent);
			}
		});
		return convertView;
	}
}
