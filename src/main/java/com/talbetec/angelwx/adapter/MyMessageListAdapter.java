/*
 * Binds message records to rows that each have a left pane, filling the row's width, with the
 * message text and time, and a right pane of a width fixed at construction. Row views are inflated
 * once and their child views cached in a holder kept as the view's tag, so reused rows skip the
 * lookups. A tap on the right pane is passed with the row position to the listener set through
 * setOnRightItemClickListener. setmList grows the held list in place.
 */
package com.talbetec.angelwx.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.MyMessageData;

import java.util.List;

public class MyMessageListAdapter extends BaseAdapter {
	public boolean isScrolling = false;
	private Context mycontext;
	private List<MyMessageData> list;
	/**
	 * Width in pixels given to each row's right pane; e.g. 200 makes every right pane 200 px wide.
	 */
	private int mRightWidth = 0;

	public void setScroll(boolean b) {
		isScrolling = b;
	}

	public MyMessageListAdapter(Context context, List<MyMessageData> list, int rightWidth) {
		this.mycontext = context;
		this.list = list;
		this.mRightWidth = rightWidth;
	}

	/**
	 * Adopts the given list when none is held; otherwise appends its items to the held list, so
	 * successive calls build one longer list. The list view is not refreshed here.
	 */
	public void setmList(List<MyMessageData> listitem) {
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
	 * Returns the position itself, boxed as an Integer, not the message record.
	 */
	public Object getItem(int position) {
		return position;
	}

	private onRightItemClickListener mListener = null;

	public View getView(final int position, View convertView, final ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.mymsg_item, null);
			holderView.msgName = (TextView) convertView.findViewById(R.id.tv_msgname);
			holderView.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
			holderView.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
			holderView.msgTime = (TextView) convertView.findViewById(R.id.msg_time);
			holderView.mymsgItem = (RelativeLayout) convertView.findViewById(R.id.rl_mymsg_item);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// The widths are reapplied on every bind, so a recycled row gets the same widths as a
		// newly inflated one.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		holderView.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holderView.item_right.setLayoutParams(lp2);
		
		// The content is parsed as HTML, so tags become styling and entities are decoded before
		// display.
		holderView.msgName.setText(Html.fromHtml(list.get(position).getContent()));
		holderView.msgTime.setText(list.get(position).getCreatetime());
		// A new handler replaces the one from the row's previous position; it reads mListener at
		// tap time, so taps before any listener is set are dropped.
		holderView.item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});

		return convertView;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	public long getItemId(int position) {
		return position;
	}

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	class HolderView {
		TextView msgName; // 消息内容
		TextView msgTime; // 消息时间
		RelativeLayout item_right;
		RelativeLayout item_left;
		RelativeLayout mymsgItem;
	}
}
