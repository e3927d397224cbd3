/*
 * A practical course category with a type id, a name, an image string and an order number.
 * orderNum can be set but not read back here.
 */
package com.zalletix.safetybox.data;

/**
 * Practical course category.
 */
public class PracticalCourseTypeData {

	protected int typeId = 0;
	protected String name = "";
	protected String image = "";
	protected int orderNum = 0;

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

}
