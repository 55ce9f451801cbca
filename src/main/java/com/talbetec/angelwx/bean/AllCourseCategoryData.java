/*
 * Top-level course category that inherits id and name and adds an image path and its child
 * categories; it stays Serializable through its parent.
 */
package com.talbetec.angelwx.bean;

import java.util.ArrayList;

/**
 * 课程分类：名称、图片和它的下级分类
 */
public class AllCourseCategoryData extends ThreeLevelClassificationData {
	private String imgpath;
	private ArrayList<ThreeLevelClassificationData> threeLevelClassification;

	public String getImgpath() {
		return imgpath;
	}

	public ArrayList<ThreeLevelClassificationData> getThreeLevelClassification() {
		return threeLevelClassification;
	}
}
