/*
 * Plain holder for a home banner item: five strings with getters and setters and no other logic;
 * each field stays null until its setter runs.
 */
package com.solbenix.cshcar.bean;

/**
 * One home banner item, filled from the banner list (img, title, type, id, cid).
 */
public class RecommendInfo {

	/**
	 * id and cid are kept as strings, not numbers.
	 */
	private String id;
	private String type;
	private String cid;
	private String title;
	private String picUrl;

	public RecommendInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
