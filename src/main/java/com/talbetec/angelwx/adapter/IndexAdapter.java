/*
 * Binds index course rows with a course name and a cover image loaded through the shared
 * ImageLoader. Rows are recycled by keeping a ViewHolder in each view's tag. Only the name and
 * image are filled on each bind; the other views looked up in the holder keep whatever the layout
 * gives them.
 */
package com.talbetec.angelwx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.IndexCourseTypeData;
import com.talbetec.angelwx.util.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class IndexAdapter extends BaseAdapter{
	Context mContext;
	List<IndexCourseTypeData> indexlessonList;
	public IndexAdapter(Context context,List<IndexCourseTypeData> indexlessonList){
		this.mContext=context;
		this.indexlessonList=indexlessonList;
	}
	@Override
	public int getCount() {
		// indexlessonList must be non-null, since the count is read from it directly.
		return indexlessonList.size();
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
		ViewHolder holder=null;
		if (convertView == null) {
			holder=new ViewHolder();
			// Inflation uses the application context from MyApplication instead of the context
			// given to the constructor.
			convertView=LayoutInflater.from(MyApplication.getmContext()).inflate(R.layout.item_indexlesson,null);
			holder.lessonImage=(ImageView) convertView.findViewById(R.id.iv_lessonimage);
			holder.lessonName=(TextView) convertView.findViewById(R.id.tv_lessonname);
			holder.browseamout=(TextView) convertView.findViewById(R.id.shuliang);
			holder.lessonHour=(TextView) convertView.findViewById(R.id.shijian);
			holder.lessonLinearlayout=(RelativeLayout) convertView.findViewById(R.id.rl_mycouse_item);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.lessonName.setText(indexlessonList.get(position).getLE_NAME());
		// The cover URL is loaded asynchronously; ImageLoader cancels any earlier pending load for
		// a recycled ImageView, so a reused row does not end up with the wrong image.
		ImageLoader.getInstance().displayImage(indexlessonList.get(position).getLESSONIMG(),
				holder.lessonImage);
		// The empty listener still makes the row layout clickable, so a tap on it is consumed here
		// and never reaches an item-click listener on the list.
		holder.lessonLinearlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}
	class ViewHolder{
		ImageView lessonImage;
		TextView lessonName;
		TextView lessonCost;
		TextView lessonHour;
		TextView browseamout;
		RelativeLayout lessonLinearlayout;
	}

}
