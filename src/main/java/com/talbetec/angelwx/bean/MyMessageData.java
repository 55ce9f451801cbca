/*
 * One message row: id, HTML content and creation time, each kept as the server's text.
 */
package com.talbetec.angelwx.bean;

/**
 * 我的消息的一行，content为HTML
 */
public class MyMessageData {
	private String id;
	private String content;
	private String createtime;

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getCreatetime() {
		return createtime;
	}
}
