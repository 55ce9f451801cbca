/*
 * Series course reply wrapper. The nested Data holds this page's rows and totalRow as text, so
 * totalRow must be parsed before it is used for paging.
 */
package com.talbetec.angelwx.bean;

import java.util.List;

/**
 * 我的系列课接口返回：状态码（0成功，101登录失效）和data里的系列课列表
 */
public class MySeriesLessonTotalData {
	private int success;
	private Data data;

	public int getSuccess() {
		return success;
	}

	public Data getData() {
		return data;
	}

	public static class Data {
		private List<MySeriesLessonData> list;
		private String totalRow;

		public List<MySeriesLessonData> getList() {
			return list;
		}

		public String getTotalRow() {
			return totalRow;
		}
	}
}
