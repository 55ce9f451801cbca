/*
 * Outer wrapper of the open-lesson reply; the page sits under data.
 */
package com.talbetec.angelwx.bean;

/**
 * 课程列表回复：data 里是一页
 */
public class FindAllOpenLessonsRetData {
	private FindAllOpenLessonsData data;

	public FindAllOpenLessonsData getData() {
		return data;
	}
}
