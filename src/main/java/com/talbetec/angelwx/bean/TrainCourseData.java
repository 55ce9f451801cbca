/*
 * Shared row type for two lists. Each screen reads only the fields it needs, and the other fields
 * are null when their keys are absent.
 */
package com.talbetec.angelwx.bean;

/**
 * 列表的一行；提现记录读申请时间、金额和审核状态（0审核中，1已发放，2未通过）；
 * 培训计划读名称、课程门数、年月、完成比例（0到1）和状态（-1未发布，0未开始，1计划中，2未完成，3已完成）
 */
public class TrainCourseData {
	private String createtime;
	private String applymoney;
	/**
	 * status and count are text. A count such as "0.25" must be parsed before use, and multiplying
	 * it by 100 gives 25 percent.
	 */
	private String status;
	private String name;
	private String lessoncount;
	private String trainyear;
	private String trainmonth;
	private String count;

	public String getCreatetime() {
		return createtime;
	}

	public String getApplymoney() {
		return applymoney;
	}

	public String getStatus() {
		return status;
	}

	public String getName() {
		return name;
	}

	public String getLessoncount() {
		return lessoncount;
	}

	public String getTrainyear() {
		return trainyear;
	}

	public String getTrainmonth() {
		return trainmonth;
	}

	public String getCount() {
		return count;
	}
}
