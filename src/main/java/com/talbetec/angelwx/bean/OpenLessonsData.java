package com.talbetec.angelwx.bean;

/**
 * 公开课程列表的一行
 */
public class OpenLessonsData {
	private String ID;
	private String LE_NAME;
	private String STUDYNUM;
	private String goodpoint;
	private String LESSONCOST;
	private String LESSONIMG;

	public String getID() {
		return ID;
	}

	public String getLE_NAME() {
		return LE_NAME;
	}

	public String getSTUDYNUM() {
		return STUDYNUM;
	}

	public String getGoodpoint() {
		return goodpoint;
	}

	public String getLESSONCOST() {
		return LESSONCOST;
	}

	public String getLESSONIMG() {
		return LESSONIMG;
	}
}
