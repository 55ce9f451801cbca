/*
 * One course in a teacher's list. KJ_TYPE is an int, so a missing key reads 0, which is not the
 * live value 2.
 */
package com.talbetec.angelwx.bean;

/**
 * 讲师课程列表的一行：课程id、类型（2直播）、名称、图片、学习人数
 */
public class SpeakCourseData {
	private String ID;
	private int KJ_TYPE;
	private String LE_NAME;
	private String LESSONIMG;
	private String STUDYNUM;

	public String getID() {
		return ID;
	}

	public int getKJ_TYPE() {
		return KJ_TYPE;
	}

	public String getLE_NAME() {
		return LE_NAME;
	}

	public String getLESSONIMG() {
		return LESSONIMG;
	}

	public String getSTUDYNUM() {
		return STUDYNUM;
	}
}
