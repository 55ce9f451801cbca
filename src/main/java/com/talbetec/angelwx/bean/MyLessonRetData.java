/*
 * One page of enrolled courses. totalRow is text and must be parsed before it is used for paging.
 */
package com.talbetec.angelwx.bean;

import java.util.List;

/**
 * 我的课程接口返回：本页的课程和总行数
 */
public class MyLessonRetData {
	private List<MyLessonData> list;
	private String totalRow;

	public List<MyLessonData> getList() {
		return list;
	}

	public String getTotalRow() {
		return totalRow;
	}
}
