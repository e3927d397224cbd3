/*
 * A school choice with an id, an isSchool flag, a name and a sortLetters key. isSchool is set here
 * but never read back.
 */
package com.zalletix.safetybox.data;

/**
 * School option. sortLetters is the first pinyin letter (A-Z or #) for the sorted list.
 */
public class SchoolOptionData {

	protected int id = 0;
	protected int isSchool = 0;
	protected String name = "";
	/**
	 * Starts as ""; nothing here derives it from name, so it must be set separately.
	 */
	protected String sortLetters = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsSchool(int isSchool) {
		this.isSchool = isSchool;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

}
