/*
 * Exam or practice page reply. The page address sits one level down in UrlData, and both levels
 * are null when their keys are absent.
 */
package com.talbetec.angelwx.bean;

/**
 * 考试、练习H5页面地址接口返回：success为0时data.url是页面地址
 */
public class StudyCircleRetData {
	private int success;
	private String msg;
	private UrlData data;

	public int getSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public UrlData getData() {
		return data;
	}

	public static class UrlData {
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
