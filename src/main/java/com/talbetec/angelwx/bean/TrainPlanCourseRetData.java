/*
 * One page of TrainCourseData rows plus the total row count as text, which must be parsed before
 * it is used for paging.
 */
package com.talbetec.angelwx.bean;

import java.util.List;

/**
 * 分页列表接口返回：本页的行和总行数（讲课佣金记录等）
 */
public class TrainPlanCourseRetData {
	private List<TrainCourseData> list;
	private String totalRow;

	public List<TrainCourseData> getList() {
		return list;
	}

	public String getTotalRow() {
		return totalRow;
	}
}
