/*
 * Shows course search results as rows with the course name and cover image, and opens
 * SecondLessonCategoryDetailActivity for the tapped course. Row views are inflated once and cached
 * in a holder kept as the view's tag. setmList adds more results to the held list in place.
 */
package com.talbetec.angelwx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.activity.SecondLessonCategoryDetailActivity;
import com.talbetec.angelwx.bean.SearchCourseData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 搜索课程列表adapter
 *
 */
public class SearchCourseListAdapter extends BaseAdapter {
	public boolean isScrolling;
	private Context mycontext;
	private List<SearchCourseData> list;

	public void setScroll(boolean b) {
		isScrolling = b;
	}

	public SearchCourseListAdapter(Context context, List<SearchCourseData> list) {
		this.mycontext = context;
		this.list = list;
	}

	/**
	 * Adopts the given list when none is held, otherwise appends its items to it; the list view is
	 * not refreshed here.
	 */
	public void setmList(List<SearchCourseData> listitem) {
		if (list == null) {
			list = listitem;
		} else {
			list.addAll(listitem);
		}
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(mycontext).inflate(R.layout.mylesson_item, null);
			holderView.lessonName = (TextView) convertView.findViewById(R.id.tv_lessonname);
			holderView.learnCount = (TextView) convertView.findViewById(R.id.shuliang);
			holderView.mycouseItem = (RelativeLayout) convertView.findViewById(R.id.rl_mycouse_item);
			holderView.lessonImageView = (ImageView) convertView.findViewById(R.id.iv_lessonimage);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		holderView.lessonName.setText(list.get(position).getLE_NAME());

		// The cover image is fetched through the shared ImageLoader instance from the address held
		// by the item.
		ImageLoader.getInstance().displayImage(list.get(position).getLESSONIMG(), holderView.lessonImageView);
		// The handler is replaced on each bind, so a recycled row opens the course it now shows;
		// the course id goes under "lessonId".
		holderView.mycouseItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mycontext, SecondLessonCategoryDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("lessonId", list.get(position).getID());
				intent.putExtras(bundle);
				mycontext.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class HolderView {
		TextView lessonName;
		TextView learnCount;
		RelativeLayout mycouseItem;
		ImageView lessonImageView;
	}
}
