/*
 * Top-level category list that takes all of its row and click behaviour from
 * SecondCategoryAdapter.
 */
package com.talbetec.angelwx.adapter;

import android.content.Context;

import com.talbetec.angelwx.bean.AllCourseCategoryData;

import java.util.ArrayList;

/**
 * 一级分类列表：点选一项时把它作为 Message{what=1, obj=分类} 发给 setmHandler 设的 Handler
 */
public class FirstCategoryAdapter extends SecondCategoryAdapter {

	/**
	 * The parent accepts this list because it takes a wildcard list and AllCourseCategoryData
	 * extends ThreeLevelClassificationData.
	 */
	public FirstCategoryAdapter(Context context, ArrayList<AllCourseCategoryData> list) {
		super(context, list);
	}
}
