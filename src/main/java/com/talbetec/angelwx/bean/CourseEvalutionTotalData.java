/*
 * Review list reply nested two levels deep, data then list, so either level can be null when its
 * key is absent.
 */
package com.talbetec.angelwx.bean;

import java.util.List;

/**
 * 课程评价列表返回：data里是评价列表
 */
public class CourseEvalutionTotalData {
	private EvalutionList data;

	public EvalutionList getData() {
		return data;
	}

	public static class EvalutionList {
		private List<CourseEvalutionData> list;

		public List<CourseEvalutionData> getList() {
			return list;
		}
	}
}
