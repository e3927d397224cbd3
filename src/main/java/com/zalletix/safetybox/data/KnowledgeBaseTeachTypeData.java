/*
 * A top-level teaching category with its ID, description and list of child categories. getChildren
 * returns the live list, which starts empty, and setChildren replaces it by reference rather than
 * copying it.
 */
package com.zalletix.safetybox.data;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeBaseTeachTypeData {
	protected int bigTypeID = 0;
	protected String bigTypeDesc = "";
	protected List<KnowledgeBaseTeachChildrenTypeData> children = new ArrayList<KnowledgeBaseTeachChildrenTypeData>();

	public int getBigTypeID() {
		return bigTypeID;
	}

	public void setBigTypeID(int bigTypeID) {
		this.bigTypeID = bigTypeID;
	}

	public String getBigTypeDesc() {
		return bigTypeDesc;
	}

	public void setBigTypeDesc(String bigTypeDesc) {
		this.bigTypeDesc = bigTypeDesc;
	}

	public List<KnowledgeBaseTeachChildrenTypeData> getChildren() {
		return children;
	}

	public void setChildren(List<KnowledgeBaseTeachChildrenTypeData> children) {
		this.children = children;
	}

}
