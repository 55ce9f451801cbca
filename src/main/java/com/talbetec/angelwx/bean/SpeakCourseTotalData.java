/*
 * Teacher course list reply. Page holds this page's rows and totalPage as text, which must be
 * parsed before pages are compared.
 */
package com.talbetec.angelwx.bean;

import java.util.List;

/**
 * 讲师课程列表回复：data 里是一页课程和总页数 totalPage
 */
public class SpeakCourseTotalData {
	private Page data;

	public Page getData() {
		return data;
	}

	public static class Page {
		private List<SpeakCourseData> list;
		private String totalPage;

		public List<SpeakCourseData> getList() {
			return list;
		}

		public String getTotalPage() {
			return totalPage;
		}
	}
}
