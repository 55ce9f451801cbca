/*
 * Chapter list reply; data is null when its key is absent.
 */
package com.talbetec.angelwx.bean;

import java.util.List;

/**
 * 课程章节返回：data是章节列表
 */
public class CourseChapterRetData {
	private List<CourseChapterData> data;

	public List<CourseChapterData> getData() {
		return data;
	}
}
