/*
 * One notice: an id, a title in name, a start time, and either inline HTML or a link to open.
 */
package com.talbetec.angelwx.bean;

/**
 * 通知的一行
 */
public class NoticeData {
	private String id;
	private String name;
	private String beginTime;
	/** 详情：HTML内容，为空时打开url */
	private String content;
	private String url;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}
