/*
 * Binds course evaluation rows, showing a read-only star rating, the reviewer's name and photo,
 * the text and the date. Data comes from the constructor or from setmList, which appends later
 * pages to the same list. Rows are recycled through a ViewHolder kept in each view's tag, and the
 * photo is loaded asynchronously by the shared ImageLoader instance.
 */
package com.talbetec.angelwx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.CourseEvalutionData;
import com.talbetec.angelwx.util.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EvaluationAdapter extends BaseAdapter {
	private List<CourseEvalutionData> resourceList;
	private Context mContext;
	private String pdfUrl;
	/**
	 * Public flag set by setScroll; getView does not read it.
	 */
	public boolean isScrolling;
	public EvaluationAdapter(Context context,
			List<CourseEvalutionData> resourceList) {
		mContext = context;
		this.resourceList = resourceList;
	}

	public void setScroll(boolean isScroll) {
		this.isScrolling = isScroll;
	}

	/**
	 * A null list is replaced by the given list object; otherwise items are appended in place. The
	 * caller must call notifyDataSetChanged for the list to refresh.
	 */
	public void setmList(List<CourseEvalutionData> resourceList) {

		if (this.resourceList == null) {
			this.resourceList = resourceList;
		} else {
			this.resourceList.addAll(resourceList);
		}
	}

	@Override
	public int getCount() {

		// resourceList must be non-null here, since the constructor stores whatever it is given.
		return resourceList.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView=LayoutInflater.from(MyApplication.getmContext()).inflate(R.layout.evau_item, null);
			viewHolder.evauName = (TextView) convertView
					.findViewById(R.id.evau_name);
			viewHolder.evauContent = (TextView) convertView
					.findViewById(R.id.evau_content);
			viewHolder.evauTime = (TextView) convertView
					.findViewById(R.id.evau_time);
			viewHolder.ratingbar = (RatingBar) convertView
					.findViewById(R.id.ratingbar);
			viewHolder.evauPhoto = (ImageView) convertView
					.findViewById(R.id.evaphoto);
			viewHolder.resourceLayout = (RelativeLayout) convertView
					.findViewById(R.id.resource_r1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Disabling the bar makes the score display-only, so a tap cannot change a reviewer's
		// rating.
		viewHolder.ratingbar.setEnabled(false);
		// The score is used directly as the star value, so a score of 4 fills four stars up to the
		// bar's configured maximum.
		viewHolder.ratingbar.setRating(resourceList.get(position).getEVALUATION_SCORE());
		viewHolder.evauName.setText(resourceList.get(position).getNAME());
		// ImageLoader loads the photo URL in the background and sets it on the view when ready,
		// replacing any pending load for the same recycled ImageView.
		ImageLoader.getInstance().displayImage(resourceList.get(position).getPHOTO(),
				viewHolder.evauPhoto);
		viewHolder.evauContent.setText(resourceList.get(position).getEVALUATION_CONTENT());
		viewHolder.evauTime.setText(resourceList.get(position).getEVALUATION_DATE());
		// Setting a listener, even an empty one, makes the layout clickable, so taps on it are
		// consumed here instead of reaching the list's item-click handling.
		viewHolder.resourceLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}

				});
		return convertView;

	}

	class ViewHolder {
		 TextView evauName;
		 RelativeLayout resourceLayout;
		 TextView evauContent;
	        private TextView evauTime;
	        private RatingBar ratingbar;
	        private ImageView evauPhoto;
	}

}
