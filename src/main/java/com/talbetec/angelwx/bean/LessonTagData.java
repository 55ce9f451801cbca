/*
 * One lesson tag: its id, display name, and the icon path in ONE_PATH.
 */
package com.talbetec.angelwx.bean;

/**
 * 课程标签：名称和图标
 */
public class LessonTagData {
	private String ID;
	private String NAME;
	private String ONE_PATH;

	public String getID() {
		return ID;
	}

	public String getNAME() {
		return NAME;
	}

	public String getONE_PATH() {
		return ONE_PATH;
	}
}
