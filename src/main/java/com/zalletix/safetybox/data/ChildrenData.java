/*
 * Holds one child record with ids for the child, parent, relationship, school and class, next to
 * their display names, a head image, a push tag and a selection flag. Every field starts as 0, ""
 * or false. reSet brings an existing instance back to that state instead of creating a new one.
 */
package com.zalletix.safetybox.data;

import java.io.Serializable;

/**
 * One child of the user. Serializable: it travels as an Intent extra.
 */
public class ChildrenData implements Serializable {

	/**
	 * Fixed at 1, so a serialized copy still reads back only while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	protected int childID = 0;
	/**
	 * parent is only written and cleared here; this class has no getter for it.
	 */
	protected int parent = 0;
	protected int relationship = 0;
	protected String relationshipName = "";
	protected String childName = "";
	protected String headImage = "";
	protected int schoolID = 0;
	protected String schoolName = "";
	protected String pushTag = "";
	protected int classID = 0;
	protected String className = "";
	protected String districtName = "";
	protected boolean currentSelect = false;

	public int getChildID() {
		return childID;
	}

	public void setChildID(int childID) {
		this.childID = childID;
	}

	public void setParent(int parent) {
		this.parent = parent;
	}

	public int getRelationship() {
		return relationship;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}

	public String getRelationshipName() {
		return relationshipName;
	}

	public void setRelationshipName(String relationshipName) {
		this.relationshipName = relationshipName;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public int getSchoolID() {
		return schoolID;
	}

	public void setSchoolID(int schoolID) {
		this.schoolID = schoolID;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getPushTag() {
		return pushTag;
	}

	public void setPushTag(String pushTag) {
		this.pushTag = pushTag;
	}

	public int getClassID() {
		return classID;
	}

	public void setClassID(int classID) {
		this.classID = classID;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public boolean isCurrentSelect() {
		return currentSelect;
	}

	public void setCurrentSelect(boolean currentSelect) {
		this.currentSelect = currentSelect;
	}

	/**
	 * Clears every field in place (0, "" or false).
	 */
	public void reSet() {
		// Every field is listed by hand, so a new field must be added here too or it survives a
		// reset. Example: a record with schoolID 12 and childName set reads 0 and "" afterwards.
		childID = 0;
		parent = 0;
		relationship = 0;
		relationshipName = "";
		childName = "";
		headImage = "";
		schoolID = 0;
		schoolName = "";
		pushTag = "";
		classID = 0;
		className = "";
		districtName = "";
		currentSelect = false;
	}

}
