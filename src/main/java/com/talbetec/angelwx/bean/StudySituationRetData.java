/*
 * One page of study rows. totalPage is text and must be parsed before it is used for paging.
 */
package com.talbetec.angelwx.bean;

import java.util.List;

/**
 * 学习情况接口返回：本页的行和总页数
 */
public class StudySituationRetData {
	private List<StudySituationData> list;
	private String totalPage;

	public List<StudySituationData> getList() {
		return list;
	}

	public String getTotalPage() {
		return totalPage;
	}
}
