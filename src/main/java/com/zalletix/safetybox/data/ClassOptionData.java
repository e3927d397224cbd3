/*
 * A class choice holding an id, its school's id and a display name, all defaulting to 0 or "";
 * schoolID has a setter but no getter here.
 */
package com.zalletix.safetybox.data;

/**
 * Class option of a school.
 */
public class ClassOptionData {

	protected int classID = 0;
	protected int schoolID = 0;
	protected String name = "";

	public int getClassID() {
		return classID;
	}

	public void setClassID(int classID) {
		this.classID = classID;
	}

	public void setSchoolID(int schoolID) {
		this.schoolID = schoolID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
