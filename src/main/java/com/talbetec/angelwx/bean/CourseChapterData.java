/*
 * One chapter of a course as read from the server. The class has no setters, so its fields are
 * filled reflectively by key name, and renaming a field changes which key it reads.
 */
package com.talbetec.angelwx.bean;

/**
 * 课程章节：KJ_TYPE 2直播 6视频 7文档 3面授；state 1为播放已超过6次；liveState 1未开始 2直播中 3回放
 */
public class CourseChapterData {
	private String ID;
	private String LE_ID;
	private String LE_NAME;
	/**
	 * KJ_TYPE, state and liveState are ints, so an absent key reads as 0, which is none of the
	 * listed codes.
	 */
	private int KJ_TYPE;
	private String ENTER_URL;
	private String liveUrl;
	private String HOUR;
	private String STUDYPLAN;
	private int state;
	private int liveState;
	private String starttime;
	private String endtime;
	private String NUMBER;
	private String TEACHERTOKEN;

	public String getID() {
		return ID;
	}

	public String getLE_ID() {
		return LE_ID;
	}

	public String getLE_NAME() {
		return LE_NAME;
	}

	public int getKJ_TYPE() {
		return KJ_TYPE;
	}

	public String getENTER_URL() {
		return ENTER_URL;
	}

	public String getLiveUrl() {
		return liveUrl;
	}

	public String getHOUR() {
		return HOUR;
	}

	public String getSTUDYPLAN() {
		return STUDYPLAN;
	}

	public int getState() {
		return state;
	}

	public int getLiveState() {
		return liveState;
	}

	public String getStarttime() {
		return starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getNUMBER() {
		return NUMBER;
	}

	public String getTEACHERTOKEN() {
		return TEACHERTOKEN;
	}
}
