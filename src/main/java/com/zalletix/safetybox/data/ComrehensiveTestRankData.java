/*
 * Holds one ranking entry: rank and score, the exam, child and user ids, and the child's name,
 * head image and school name. examID, childID and userID have setters only, so readers get just
 * the display fields.
 */
package com.zalletix.safetybox.data;

/**
 * One row of a test ranking. rankNum is a string.
 */
public class ComrehensiveTestRankData {

	protected String rankNum = "";
	/**
	 * The score, like the rank, stays text; nothing here parses or compares it numerically.
	 */
	protected String score = "";
	protected int examID = 0;
	protected int childID = 0;
	protected String childName = "";
	protected int userID = 0;
	protected String head = "";
	protected String schoolName = "";

	public String getRankNum() {
		return rankNum;
	}

	public void setRankNum(String rankNum) {
		this.rankNum = rankNum;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setExamID(int examID) {
		this.examID = examID;
	}

	public void setChildID(int childID) {
		this.childID = childID;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

}
