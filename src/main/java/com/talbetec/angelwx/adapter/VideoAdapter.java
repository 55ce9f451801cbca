/*
 * Shows videos in rows split into a left part and a right part of fixed width. The left part opens
 * a download chapter screen for the video's name. Taps on the right part go to an optional
 * listener along with the row position. Rows are reused through a holder in the view's tag, and
 * both parts get fresh layout params and listeners on every bind.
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.activity.DownloadChapterActivity;
import com.talbetec.angelwx.bean.VideoData;
import com.talbetec.angelwx.util.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VideoAdapter extends BaseAdapter {
	Context mContext;
	List<VideoData> examList;
	/**
	 * Width in pixels given to the right part of each row, set once by the constructor.
	 */
	private int mRightWidth = 0;
	/**
	 * Receives right-part taps; while null, those taps do nothing.
	 */
	private onRightItemClickListener mListener = null;

	public VideoAdapter(Context context, List<VideoData> list, int rightWidth) {

		mContext = context;
		examList = list;
		mRightWidth = rightWidth;
	}

	public int getCount() {
		return examList.size();
	}

	@Override
	public Object getItem(int index) {

		// Returns the position, not the video.
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder ;
		if (view == null) {
			holder = new ViewHolder();
			// Inflates with the application context from MyApplication; mContext is still the one
			// used to start activities.
			view = LayoutInflater.from(MyApplication.getmContext()).inflate(R.layout.video_item, null);

			holder.examTitleName = (TextView) view.findViewById(R.id.exam_title);
			holder.examDurationTime = (TextView) view.findViewById(R.id.exam_time);
			holder.downloadImg = (ImageView) view.findViewById(R.id.collectImage);
			holder.item_left = (RelativeLayout) view.findViewById(R.id.item_left);
			holder.item_right = (RelativeLayout) view.findViewById(R.id.item_right);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The left part fills the row, and the right part gets mRightWidth: 160 gives a
		// 160-pixel-wide strip at full height. These are LinearLayout params, so the parent of
		// both parts must be a LinearLayout for them to apply.
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LayoutParams lp2 = new LayoutParams(mRightWidth, LayoutParams.MATCH_PARENT);
		holder.item_right.setLayoutParams(lp2);

		holder.examTitleName.setText(examList.get(position).getVideoName());
		ImageLoader.getInstance().displayImage(examList.get(position).getVideoImg(), holder.downloadImg);

		// Set on each bind so the captured position matches the row now shown.
		holder.item_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,DownloadChapterActivity.class);
				Bundle bundle = new Bundle();
	            bundle.putString("videoname", examList.get(position).getVideoName());
	            intent.putExtras(bundle);
				mContext.startActivity(intent);
				
			}
		});

		holder.item_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Without a registered listener the tap is ignored.
				if (mListener != null)
					mListener.onRightItemClick(arg0, position);
			}
		});
		return view;
	}

	/**
	 * Can be set or replaced at any time, since each tap reads the field when it happens.
	 */
	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Callback for taps on a row's right part, given the tapped view and its list position.
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	class ViewHolder {
		TextView examTitleName;
		TextView examDurationTime;
		LinearLayout examLinearlayout;
		ImageView downloadImg;
		RelativeLayout item_left;
		RelativeLayout item_right;
	}

}
