/*
 * Category cell with an id and a name; unlike ThreeLevelClassificationData it has setters and is
 * not Serializable.
 */
package com.talbetec.angelwx.bean;

/**
 * 二级分类页的分类格子（“全部”一项由页面自己加）
 */
public class ThreeLevelClassificationFirstData {
	private String id;
	private String knowledgeName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKnowledgeName() {
		return knowledgeName;
	}

	public void setKnowledgeName(String knowledgeName) {
		this.knowledgeName = knowledgeName;
	}
}
