/*
 * Shared reply shape that holds only a data object; BuyCourseRetData and FindPwdRetData extend it
 * without adding fields.
 */
package com.talbetec.angelwx.bean;

/**
 * 注册、验证码、修改资料等接口返回：data里是成功标志和提示
 */
public class RegisterRetData {
	private Result data;

	public Result getData() {
		return data;
	}

	public static class Result {
		private boolean success;
		private String msg;

		public boolean isSuccess() {
			return success;
		}

		public String getMsg() {
			return msg;
		}
	}
}
