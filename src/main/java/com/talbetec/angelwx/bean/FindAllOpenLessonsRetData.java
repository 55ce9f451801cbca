package com.talbetec.angelwx.bean;

/**
 * 课程列表接口返回：data里是本页的课程和总行数
 */
public class FindAllOpenLessonsRetData {
	private FindAllOpenLessonsData data;

	public FindAllOpenLessonsData getData() {
		return data;
	}
}
