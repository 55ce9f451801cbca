/*
 * One page of open lessons. totalRow is text, so it must be parsed before working out how many
 * pages remain.
 */
package com.talbetec.angelwx.bean;

import java.util.ArrayList;

/**
 * 课程列表的一页：list 和总条数 totalRow
 */
public class FindAllOpenLessonsData {
	private ArrayList<OpenLessonsData> list;
	private String totalRow;

	public ArrayList<OpenLessonsData> getList() {
		return list;
	}

	public String getTotalRow() {
		return totalRow;
	}
}
