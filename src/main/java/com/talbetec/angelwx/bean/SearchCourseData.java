/*
 * One search hit: course id, name and image address, kept as the server's text.
 */
package com.talbetec.angelwx.bean;

/**
 * 搜索课程结果的一行
 */
public class SearchCourseData {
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
