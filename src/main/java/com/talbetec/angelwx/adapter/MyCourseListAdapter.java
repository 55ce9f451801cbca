/*
 * Lists the user's courses as mylesson_item rows, each with the course name and image. Tapping a
 * row opens SecondLessonCategoryDetailActivity with the course ID passed as "lessonId". setmList
 * grows the held list page by page, and isScrolling is recorded through setScroll.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.activity.SecondLessonCategoryDetailActivity;
import com.talbetec.angelwx.bean.MyLessonData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyCourseListAdapter extends BaseAdapter {
	
	private Context mycontext;
	private List<MyLessonData> list;
	/**
	 * Public, and written only through setScroll.
	 */
	public boolean isScrolling;
	
	
	public MyCourseListAdapter(Context mycontext,List<MyLessonData> list) {
		super();
		this.mycontext = mycontext;
		this.list = list;
	}
	//记录listview的滚动状态
	public void setScroll(boolean isScrolling){
		
		this.isScrolling=isScrolling;
	}
	
	/**
	 * New items are appended to the held list, which is the same object the constructor received,
	 * so the caller's list grows too. The list is replaced only when the held list is null. The
	 * caller must refresh the view afterwards, and a null argument to addAll throws.
	 */
	public void setmList(List<MyLessonData> list) {
		
		//为了保存数据
		if(this.list==null){
			
			this.list=list;
		}else{
			this.list.addAll(list);
		}

}

	@Override
	public int getCount() {
		// list must be non-null here, or the count throws NullPointerException.
		return list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView hv=null;
		if(convertView==null){
			hv= new HolderView();
			// A null root means the root's layout_ attributes in mylesson_item are ignored.
			convertView=LayoutInflater.from(mycontext).inflate(R.layout.mylesson_item, null);
			hv.lessonName=(TextView)convertView.findViewById(R.id.tv_lessonname);
			hv.learnCount=(TextView)convertView.findViewById(R.id.shuliang);
			hv.mycouseItem=(RelativeLayout)convertView.findViewById(R.id.rl_mycouse_item);
			hv.lessonImageView=(ImageView)convertView.findViewById(R.id.iv_lessonimage);
			
			convertView.setTag(hv);
		}else{
			
			hv=(HolderView) convertView.getTag();	
		}
		
		
		hv.lessonName.setText(list.get(position).getLE_NAME());

		// Universal Image Loader fetches the LESSONIMG URL asynchronously into this row's
		// ImageView.
		ImageLoader.getInstance().displayImage(list.get(position).getLESSONIMG(), hv.lessonImageView);
		/**
		 * 我的课程item
		 */
		hv.mycouseItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// position is captured as final, and the list is read at tap time. Appends from
				// setmList leave earlier indices unchanged.
				Intent intent=new Intent(mycontext, SecondLessonCategoryDetailActivity.class);
				Bundle b=new Bundle();
				b.putString("lessonId", list.get(position).getID());
				intent.putExtras(b);
				mycontext.startActivity(intent);
			}
		});
		
		
		return convertView;
		
		
	}
	
	/**
	 * Holds the row's views in the convertView tag for reuse.
	 */
	class HolderView {

		TextView lessonName;
		TextView learnCount;
		RelativeLayout mycouseItem;
		ImageView lessonImageView;

	}

}
