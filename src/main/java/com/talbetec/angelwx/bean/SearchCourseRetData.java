/*
 * Result list of a search; it is null when the reply has no list key.
 */
package com.talbetec.angelwx.bean;

import java.util.List;

/**
 * 搜索课程返回：结果列表（讲课页直接读取顶层list）
 */
public class SearchCourseRetData {
	private List<SearchCourseData> list;

	public List<SearchCourseData> getList() {
		return list;
	}
}
