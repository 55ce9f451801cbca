/*
 * Lists ThreeLevelClassificationData names in a grid, in the same way as
 * LessonSecondCategoryGridAdapter. It tints the cell at position mflag and broadcasts
 * "com.electric.categorylist.change" on a tap. Any name other than the literal 全部 sends "what" 1,
 * with the item id as "kId" and the position as "wz". A tap on 全部 sends only "what" 2, so the
 * receiver tells the two cases apart by "what".
 */
package com.talbetec.angelwx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.ThreeLevelClassificationData;

import java.util.List;

public class LessonSecondCategoryGridAdapter1 extends BaseAdapter {
	private List<ThreeLevelClassificationData> list;
	private Context mycontext;
	String kname;
	/**
	 * Index of the tinted cell. With -1, or any value past the last position, no cell is tinted.
	 */
	int mflag;

	public LessonSecondCategoryGridAdapter1(
			List<ThreeLevelClassificationData> list, Context mycontext,
			String kname, int mflag) {
		this.list = list;
		this.mycontext = mycontext;
		this.kname = kname;
		this.mflag = mflag;
	}

	@Override
	public int getCount() {
		// A null list gives zero cells.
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
			convertView = LayoutInflater.from(mycontext).inflate(
					R.layout.aty_moresub_sub_grid, null);
			holderView.itemTxt = (TextView) convertView
					.findViewById(R.id.moresub_sub_grid_txt);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		holderView.itemTxt.setText(list.get(position).getKnowledgeName());
		// Only position mflag is tinted; the others get the layout's normal color back, so a
		// reused view does not stay tinted.
		if (position == mflag)
			holderView.itemTxt.setTextColor(mycontext.getResources().getColor(
					R.color.selected));
		else
			holderView.itemTxt.setTextColor(mycontext.getResources().getColor(
					R.color.normal));

		holderView.itemTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches send the same action, so a single receiver handles both. "wz"
				// tells it which position was picked; for example, tapping the third cell sends wz
				// 2.
				if (!list.get(position).getKnowledgeName().equals("全部"))
					mycontext
							.sendBroadcast(new Intent(
									"com.electric.categorylist.change").putExtra(
									"what", 1).putExtra("kId",
									list.get(position).getId()).putExtra("wz",
									position));
				else
					mycontext
							.sendBroadcast(new Intent(
									"com.electric.categorylist.change").putExtra(
									"what", 2));
			}
		});
		return convertView;
	}
}
