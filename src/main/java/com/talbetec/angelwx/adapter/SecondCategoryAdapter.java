/*
 * List adapter over category items. Each row shows the item's knowledge name, and a tap posts a
 * Message with what=1 and the item as obj to the Handler set through setmHandler. The list is
 * stored by reference, so the caller's later changes appear after notifyDataSetChanged.
 */
package com.talbetec.angelwx.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.ThreeLevelClassificationData;

import java.util.List;

/**
 * 分类列表（二级分类；一级分类见FirstCategoryAdapter）：点选一项时把它作为 Message{what=1, obj=分类} 发给 setmHandler 设的 Handler
 */
public class SecondCategoryAdapter extends BaseAdapter {
	private Context mycontext;
	private List<? extends ThreeLevelClassificationData> list;
	private Handler mHandler;

	public SecondCategoryAdapter(Context context, List<? extends ThreeLevelClassificationData> list) {
		this.mycontext = context;
		this.list = list;
	}

	/**
	 * Must be called before any row is tapped, because the click listener uses mHandler without
	 * checking it for null.
	 */
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.select_category_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.category_name);
		name.setText(list.get(position).getKnowledgeName());
		// A new listener is set each time a row is bound, so a recycled row always reports the
		// item at its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendMessage(mHandler.obtainMessage(1, list.get(position)));
			}
		});
		return convertView;
	}
}
