/*
 * Notice list reply; the list sits at the top level, not under data.
 */
package com.talbetec.angelwx.bean;

import java.util.ArrayList;

/**
 * 通知列表接口返回：顶层list
 */
public class NoticeRetData {
	private ArrayList<NoticeData> list;

	public ArrayList<NoticeData> getList() {
		return list;
	}
}
