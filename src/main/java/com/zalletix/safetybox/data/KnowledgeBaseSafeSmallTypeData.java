/*
 * A safety subcategory with its own id, the id of its top-level category, a description and an
 * image string. bigTypeID has a setter but no getter here.
 */
package com.zalletix.safetybox.data;

/**
 * Safety knowledge subcategory.
 */
public class KnowledgeBaseSafeSmallTypeData {

	protected int smallTypeID = 0;
	protected int bigTypeID = 0;
	protected String typeDesc = "";
	protected String image = "";

	public int getSmallTypeID() {
		return smallTypeID;
	}

	public void setSmallTypeID(int smallTypeID) {
		this.smallTypeID = smallTypeID;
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

}
