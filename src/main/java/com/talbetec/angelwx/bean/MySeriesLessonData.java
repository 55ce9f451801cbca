/*
 * One row of the user's series courses: id, name, study count, teacher name, cost and image. All
 * are returned as the server's text and are null when absent.
 */
package com.talbetec.angelwx.bean;

/**
 * 我的系列课列表的一行
 */
public class MySeriesLessonData {
	private String ID;
	private String LE_NAME;
	private String studycount;
	private String tname;
	private String LESSONCOST;
	private String LESSONIMG;

	public String getID() {
		return ID;
	}

	public String getLE_NAME() {
		return LE_NAME;
	}

	public String getStudycount() {
		return studycount;
	}

	public String getTname() {
		return tname;
	}

	public String getLESSONCOST() {
		return LESSONCOST;
	}

	public String getLESSONIMG() {
		return LESSONIMG;
	}
}
