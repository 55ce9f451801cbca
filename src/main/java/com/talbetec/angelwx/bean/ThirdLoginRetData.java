/*
 * Third-party login reply: only the LoginData payload, with no outer status code.
 */
package com.talbetec.angelwx.bean;

/**
 * QQ/微信登录接口返回
 */
public class ThirdLoginRetData {
	private LoginData data;

	public LoginData getData() {
		return data;
	}
}
