/*
 * Login reply wrapper: an int status, a message, and the LoginData payload under data.
 */
package com.talbetec.angelwx.bean;

/**
 * 登录接口返回
 */
public class LoginRetData {
	private int success;
	private String msg;
	private LoginData data;

	public int getSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public LoginData getData() {
		return data;
	}
}
