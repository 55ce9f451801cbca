/*
 * One row of the user's enrolled courses: id, name and image address, all kept as text.
 */
package com.talbetec.angelwx.bean;

/**
 * 我的课程列表的一行
 */
public class MyLessonData {
	private String ID;
	private String LE_NAME;
	private String LESSONIMG;

	public String getID() {
		return ID;
	}

	public String getLE_NAME() {
		return LE_NAME;
	}

	public String getLESSONIMG() {
		return LESSONIMG;
	}
}
