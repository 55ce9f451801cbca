/*
 * Sub-category with an id and a name. The fixed serialVersionUID keeps serialized copies readable
 * as long as the fields stay the same, and AllCourseCategoryData extends this class.
 */
package com.talbetec.angelwx.bean;

import java.io.Serializable;

/**
 * 下级分类（随 Intent 的 Bundle 传递）
 */
public class ThreeLevelClassificationData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String knowledgeName;

	public String getId() {
		return id;
	}

	public String getKnowledgeName() {
		return knowledgeName;
	}
}
