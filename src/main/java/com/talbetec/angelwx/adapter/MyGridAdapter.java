/*
 * Fills a grid with lesson tags, one grid_item cell per LessonTagData showing its name and image.
 * A tap on a cell opens LessonTagListActivity with the tag's ID as "aid" and its name as "name".
 * Cells look up their child views through BaseViewHolder.get on every bind.
 */
package com.talbetec.angelwx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.activity.LessonTagListActivity;
import com.talbetec.angelwx.bean.BaseViewHolder;
import com.talbetec.angelwx.bean.LessonTagData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressWarnings("deprecation")
public class MyGridAdapter extends BaseAdapter {

	private List<LessonTagData> data;
	private Context mContext;

	public MyGridAdapter(Context mContext, List<LessonTagData> data) {
		this.mContext = mContext;
		this.data = data;
	}

	@Override
	public int getCount() {
		// data must be non-null, or the count throws.
		return data.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the LessonTagData.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Passing the parent with attachToRoot false applies grid_item's root layout
			// parameters without adding the view to the grid.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
		}
		TextView label = BaseViewHolder.get(convertView, R.id.tv_item);
		@SuppressWarnings("static-access")
		ImageView image = BaseViewHolder.get(convertView, R.id.iv_item);

		LinearLayout gridItem = BaseViewHolder.get(convertView, R.id.finditem);

		label.setText(data.get(position).getNAME());
		// The image loads asynchronously from the tag's ONE_PATH URL.
		ImageLoader.getInstance().displayImage(data.get(position).getONE_PATH(), image);

		// Each bind sets a fresh listener bound to this cell's current position.
		gridItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LessonTagListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("aid", data.get(position).getID());
				bundle.putString("name", data.get(position).getNAME());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		return convertView;

	}
}
