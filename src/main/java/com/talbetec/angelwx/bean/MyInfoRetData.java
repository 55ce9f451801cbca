/*
 * Profile reply: an int status and message, with the user's name, balance, contact numbers, VIP
 * level and photo under data.
 */
package com.talbetec.angelwx.bean;

/**
 * 个人信息接口返回，success为101时登录已失效
 */
public class MyInfoRetData {
	private int success;
	private String msg;
	private MyInfoData data;

	/**
	 * Despite the "is" prefix, this returns the int status code, not a boolean.
	 */
	public int isSuccess() {
		return success;
	}

	public String getMsg() {
		return msg;
	}

	public MyInfoData getData() {
		return data;
	}

	public static class MyInfoData {
		private String NAME;
		/**
		 * The balance is a double and VIP is an int, so both read 0 when their keys are absent.
		 */
		private double money;
		private String SAFEPHONE;
		private String SAFEEMAIL;
		private String PARENTPHONE;
		private int VIP;
		private String photo;

		public String getNAME() {
			return NAME;
		}

		public double getMoney() {
			return money;
		}

		public String getSAFEPHONE() {
			return SAFEPHONE;
		}

		public String getSAFEEMAIL() {
			return SAFEEMAIL;
		}

		public String getPARENTPHONE() {
			return PARENTPHONE;
		}

		public int getVIP() {
			return VIP;
		}

		public String getPhoto() {
			return photo;
		}
	}
}
