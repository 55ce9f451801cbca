/*
 * Lists notices as rows, each with a title and begin time in a left pane that fills the row and a
 * right pane of a width fixed at construction. Row views are reused through a holder stored in
 * each view's tag, and both panes receive fresh click handlers on every bind so they act on the
 * row's current position.
 */
package com.talbetec.angelwx.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.activity.NoticeDetailActivity;
import com.talbetec.angelwx.bean.NoticeData;
import com.talbetec.angelwx.util.MyApplication;

import java.util.ArrayList;

/**
 * 通知列表适配器
 *
 */
public class NoticeAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<NoticeData> examList;

	/**
	 * rightWidth is the right pane's width in pixels, applied on every bind.
	 */
	public NoticeAdapter(Context context, ArrayList<NoticeData> examList, int rightWidth) {
		this.mContext = context;
		this.examList = examList;
		this.mRightWidth = rightWidth;
	}

	@Override
	public int getCount() {
		return examList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	private onRightItemClickListener mListener = null;
	private int mRightWidth = 0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflation uses the application-wide context from MyApplication, while taps start
			// activities with the context passed to the constructor.
			convertView = LayoutInflater.from(MyApplication.getmContext()).inflate(R.layout.notice_item, null);
			holder.examTitleName = (TextView) convertView.findViewById(R.id.exam_title);
			holder.examDurationTime = (TextView) convertView.findViewById(R.id.exam_time);
			holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
			holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reapplying both widths on each bind keeps recycled rows at the same size as new ones.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);

		holder.examTitleName.setText(examList.get(position).getName());
		holder.examDurationTime.setText(examList.get(position).getBeginTime());
		// 左侧内容区点击打开通知详情
		holder.item_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail screen receives the notice text under "content" and its link under
				// "url", both read from the list at tap time.
				mContext.startActivity(new Intent(mContext, NoticeDetailActivity.class)
						.putExtra("content", examList.get(position).getContent()).putExtra("url", examList.get(position).getUrl()));
			}
		});
		// 右侧按钮点击回调给监听器
		holder.item_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so one set after rows are shown still gets
				// their taps, and taps before any is set are dropped.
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

	class ViewHolder {
		TextView examTitleName; // 名称
		TextView examDurationTime; // 开始时间
		RelativeLayout item_right;
		RelativeLayout item_left;
		LinearLayout examLinearlayout;
	}
}
