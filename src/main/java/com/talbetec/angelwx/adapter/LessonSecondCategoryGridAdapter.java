/*
 * Shows a grid of ThreeLevelClassificationFirstData names and tints the cell at position mflag. A
 * tap broadcasts "com.electric.categorylist.change" instead of opening a screen. Each cell is
 * inflated once and its TextView is kept in a HolderView tag. A receiver registered for that
 * action has to pick up the broadcast for a tap to have any effect.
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
import com.talbetec.angelwx.bean.ThreeLevelClassificationFirstData;

import java.util.List;

public class LessonSecondCategoryGridAdapter extends BaseAdapter {
	private List<ThreeLevelClassificationFirstData> list;
	private Context mycontext;
	String kname;
	/**
	 * This is the position of the highlighted cell. A value outside 0 to getCount()-1 leaves every
	 * cell in the normal color.
	 */
	int mflag;

	public LessonSecondCategoryGridAdapter(
			List<ThreeLevelClassificationFirstData> list, Context mycontext,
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
		// Only the cell whose position equals mflag is tinted; the others get the layout's normal
		// color back, so a recycled view does not stay tinted.
		if (position == mflag)
			holderView.itemTxt.setTextColor(mycontext.getResources().getColor(
					R.color.selected));
		else
			holderView.itemTxt.setTextColor(mycontext.getResources().getColor(
					R.color.normal));

		holderView.itemTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Suppose the item 全部 is at position 0 and an item with id X is at position 3.
				// Tapping position 3 sends what=1, kId=X and wz=3. Tapping position 0 sends only
				// what=2, with no id or position.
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
