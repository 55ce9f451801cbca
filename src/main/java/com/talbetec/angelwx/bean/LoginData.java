/*
 * Login payload. success here is a boolean, separate from the int code in LoginRetData, and
 * isTeacher is an int that reads 0 when absent.
 */
package com.talbetec.angelwx.bean;

/**
 * 登录结果：成功标志、令牌、用户id、是否教师
 */
public class LoginData {
	private boolean success;
	private String token;
	private String userid;
	private int isTeacher;
	private String msg;

	public boolean isSuccess() {
		return success;
	}

	public String getToken() {
		return token;
	}

	public String getUserid() {
		return userid;
	}

	public int getIsTeacher() {
		return isTeacher;
	}

	public String getMsg() {
		return msg;
	}
}
