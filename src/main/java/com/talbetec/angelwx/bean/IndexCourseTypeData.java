/*
 * Home-page course entry that holds only a display name and an image address.
 */
package com.talbetec.angelwx.bean;

/**
 * 首页课程：名称和图片
 */
public class IndexCourseTypeData {
	private String LE_NAME;
	private String LESSONIMG;

	public String getLE_NAME() {
		return LE_NAME;
	}

	public String getLESSONIMG() {
		return LESSONIMG;
	}
}
