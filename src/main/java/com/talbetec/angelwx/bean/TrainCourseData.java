package com.talbetec.angelwx.bean;

/**
 * 列表的一行；提现记录读申请时间、金额和审核状态（0审核中，1已发放，2未通过）
 */
public class TrainCourseData {
	private String createtime;
	private String applymoney;
	private String status;

	public String getCreatetime() {
		return createtime;
	}

	public String getApplymoney() {
		return applymoney;
	}

	public String getStatus() {
		return status;
	}
}
