/*
 * Course detail reply: a status code and message, with the course fields nested under data, which
 * DetailData mirrors key for key.
 */
package com.talbetec.angelwx.bean;

/**
 * 课程详情返回，success为101时登录已失效
 */
public class DetailRetData {
	/**
	 * success is an int code rather than a flag, and it reads 0 when the key is absent.
	 */
	private int success;
	private String msg;
	private DetailData data;

	public int getSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public DetailData getData() {
		return data;
	}

	public static class DetailData {
		private String LE_NAME;
		private String STUDYNUM;
		private float COURSE_REVIEW;
		private String NAME;
		private String PHOTO;
		private String MAINLEARNEX;
		private String LESSONCOST;
		/**
		 * isJoinStudy and KJ_TYPE are ints, so a missing key reads as 0. LESSONCOST and STUDYNUM
		 * stay text and must be parsed before any arithmetic.
		 */
		private int isJoinStudy;
		private int KJ_TYPE;
		private String LESSONIMG;
		private String REMARK;
		private String shareUrl;

		public String getLE_NAME() {
			return LE_NAME;
		}

		public String getSTUDYNUM() {
			return STUDYNUM;
		}

		public float getCOURSE_REVIEW() {
			return COURSE_REVIEW;
		}

		public String getNAME() {
			return NAME;
		}

		public String getPHOTO() {
			return PHOTO;
		}

		public String getMAINLEARNEX() {
			return MAINLEARNEX;
		}

		public String getLESSONCOST() {
			return LESSONCOST;
		}

		public int getIsJoinStudy() {
			return isJoinStudy;
		}

		public int getKJ_TYPE() {
			return KJ_TYPE;
		}

		public String getLESSONIMG() {
			return LESSONIMG;
		}

		public String getREMARK() {
			return REMARK;
		}

		public String getShareUrl() {
			return shareUrl;
		}
	}
}
