/*
 * One course review. The score is a float that reads 0 when absent, and the name, photo, text and
 * date are kept as unparsed strings.
 */
package com.talbetec.angelwx.bean;

/**
 * 一条课程评价
 */
public class CourseEvalutionData {
	private float EVALUATION_SCORE;
	private String NAME;
	private String PHOTO;
	private String EVALUATION_CONTENT;
	private String EVALUATION_DATE;

	public float getEVALUATION_SCORE() {
		return EVALUATION_SCORE;
	}

	public String getNAME() {
		return NAME;
	}

	public String getPHOTO() {
		return PHOTO;
	}

	public String getEVALUATION_CONTENT() {
		return EVALUATION_CONTENT;
	}

	public String getEVALUATION_DATE() {
		return EVALUATION_DATE;
	}
}
