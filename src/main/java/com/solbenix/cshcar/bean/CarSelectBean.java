/*
 * Serializable holder for one selectable vehicle entry: id, image, brand name and id, py and
 * isInput strings, and a selection flag. Equality and hash code depend only on the id.
 */
package com.solbenix.cshcar.bean;

import java.io.Serializable;

public class CarSelectBean implements Serializable {
	// 车型

	private static final long serialVersionUID = -3546204661687847489L;

	private String id;
	private String image;
	private String bardName;
	private String bardID;
	private String py;
	private String isInput;
	private boolean isSelected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getBardName() {
		return bardName;
	}

	public void setBardName(String bardName) {
		this.bardName = bardName;
	}

	public String getBardID() {
		return bardID;
	}

	public void setBardID(String bardID) {
		this.bardID = bardID;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public String getIsInput() {
		return isInput;
	}

	public void setIsInput(String isInput) {
		this.isInput = isInput;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public boolean equals(Object o) {
		CarSelectBean carBean = (CarSelectBean) o;
		// String.valueOf turns a null id into "null", so two entries with null ids compare equal.
		return String.valueOf(this.getId()).equals(
				String.valueOf(carBean.getId()));
	}

	@Override
	public int hashCode() {
		// Hashes the same string that equals compares, so hash-based sets and maps agree with
		// equals.
		return String.valueOf(this.getId()).hashCode();
	}

}
