/*
 * One course row in a tag's course list. Every field, including count, goodpoint and cost, is
 * returned as unparsed text and is null when its key is absent.
 */
package com.talbetec.angelwx.bean;

/**
 * 标签课程列表的一行
 */
public class LessonTagListData {
	private String ID;
	private String LE_NAME;
	private String count;
	private String goodpoint;
	private String LESSONCOST;
	private String LESSONIMG;

	public String getID() {
		return ID;
	}

	public String getLE_NAME() {
		return LE_NAME;
	}

	public String getCount() {
		return count;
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
