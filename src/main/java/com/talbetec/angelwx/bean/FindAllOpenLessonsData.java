package com.talbetec.angelwx.bean;

import java.util.ArrayList;

/**
 * 课程列表接口返回：本页的课程和总行数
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
