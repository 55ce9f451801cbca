/*
 * Message list reply: an int status, then under data one page of messages and the total row count.
 * The count is text, so it must be parsed for paging.
 */
package com.talbetec.angelwx.bean;

import java.util.List;

/**
 * 我的消息接口返回，success为101时登录已失效
 */
public class MyMessageTotalData {
	private int success;
	private MyMessageListData data;

	public int getSuccess() {
		return success;
	}

	public MyMessageListData getData() {
		return data;
	}

	public static class MyMessageListData {
		private List<MyMessageData> list;
		private String totalRow;

		public List<MyMessageData> getList() {
			return list;
		}

		public String getTotalRow() {
			return totalRow;
		}
	}
}
