/*
 * Search reply that wraps the result list one level down, under data.
 */
package com.talbetec.angelwx.bean;

/**
 * 搜索课程返回：data里是结果列表
 */
public class SearchCourseTotalData {
	private SearchCourseRetData data;

	public SearchCourseRetData getData() {
		return data;
	}
}
