/*
 * One learner's exam row: name, photo, score, exam date, last study time and goodpoint. All are
 * kept as text, so the score must be parsed before any comparison.
 */
package com.talbetec.angelwx.bean;

/**
 * 学习情况的一行：一个学员在一门课程的考试成绩
 */
public class StudySituationData {
	private String NAME;
	private String PHOTO;
	private String SCORE;
	private String EXAM_DATE;
	private String LASTSTUDYTIME;
	private String goodpoint;

	public String getNAME() {
		return NAME;
	}

	public String getPHOTO() {
		return PHOTO;
	}

	public String getSCORE() {
		return SCORE;
	}

	public String getEXAM_DATE() {
		return EXAM_DATE;
	}

	public String getLASTSTUDYTIME() {
		return LASTSTUDYTIME;
	}

	public String getGoodpoint() {
		return goodpoint;
	}
}
