/*
 * Enrolled-course reply: an int status code, with the page under data.
 */
package com.talbetec.angelwx.bean;

/**
 * 我的课程接口返回：状态码（0成功，101登录失效）和data里的本页课程
 */
public class MyLessonTotalData {
	private int success;
	private MyLessonRetData data;

	public int getSuccess() {
		return success;
	}

	public MyLessonRetData getData() {
		return data;
	}
}
