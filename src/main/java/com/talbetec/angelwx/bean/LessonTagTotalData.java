/*
 * Tag course list reply with one page under data. totalPage is text, so compare pages only after
 * parsing it.
 */
package com.talbetec.angelwx.bean;

import java.util.ArrayList;

/**
 * 标签课程列表回复：data 里是一页和总页数 totalPage
 */
public class LessonTagTotalData {
	private Page data;

	public Page getData() {
		return data;
	}

	public static class Page {
		private ArrayList<LessonTagListData> list;
		private String totalPage;

		public ArrayList<LessonTagListData> getList() {
			return list;
		}

		public String getTotalPage() {
			return totalPage;
		}
	}
}
