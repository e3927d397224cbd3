/*
 * Holds the signed-in user's id, phone, password, status code and childID, each with a getter and
 * setter.
 */
package com.zalletix.safetybox.data;

/**
 * Logged-in user. Fields start as 0 or the empty string, not null.
 */
public class UserData {

	protected int userID = 0;
	protected String phone = "";
	protected String password = "";
	protected int status = 0;
	protected int childID = 0;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getChildID() {
		return childID;
	}

	public void setChildID(int childID) {
		this.childID = childID;
	}

	/**
	 * Clears every field in place, so references handed out earlier see the cleared state.
	 */
	public void reSet() {
		// Every field is cleared by hand, so a field added later must be reset here too. After
		// reSet, getUserID() returns 0 and getPhone() returns "".
		userID = 0;
		phone = "";
		password = "";
		status = 0;
		childID = 0;
	}

}
