/*
 * A top-level safety category holding an id, a description, an image string and an order number.
 * orderNum can be set but has no getter in this class.
 */
package com.zalletix.safetybox.data;

/**
 * Safety knowledge top-level category.
 */
public class KnowledgeBaseSafeBigTypeData {

	protected int bigTypeID = 0;
	protected String typeDesc = "";
	protected String image = "";
	protected int orderNum = 0;

	public int getBigTypeID() {
		return bigTypeID;
	}

	public void setBigTypeID(int bigTypeID) {
		this.bigTypeID = bigTypeID;
	}

	public String getTypeDesc() {
		return typeDesc;
	}

	public void setTypeDesc(String typeDesc) {
		this.typeDesc = typeDesc;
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
