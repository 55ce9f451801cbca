/*
 * Dropdown of category names. The names list is built once, in the same order as the given
 * categories, so a tapped position indexes the matching category. Later changes to that list do
 * not appear in the dropdown.
 */
package com.talbetec.angelwx.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talbetec.angelwx.R;
import com.talbetec.angelwx.bean.AllCourseCategoryData;

import java.util.ArrayList;

/**
 * 课程分类下拉框：列出全部分类，点选一项后把分类 id 作为 Message.what 发给 setHandler 的 Handler
 */
public class CourseCategoryPopWindow extends PopupWindow {
	private Handler handler;

	public CourseCategoryPopWindow(Context context, final ArrayList<AllCourseCategoryData> list) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.pop_course_category, null);
		ListView listView = (ListView) view.findViewById(R.id.category_pop_list);
		ArrayList<String> names = new ArrayList<String>();
		for (AllCourseCategoryData data : list) {
			names.add(data.getKnowledgeName());
		}
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (handler != null) {
					// The category id is parsed as the message code, so id "12" sends what=12. An
					// id that is not an integer throws NumberFormatException.
					handler.sendEmptyMessage(Integer.parseInt(list.get(position).getId()));
				}
				// The popup is dismissed on every tap, whether or not a Handler is set.
				dismiss();
			}
		});
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// Translucent black: alpha 0xb0 is 176 out of 255, about 69 percent opaque.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
