/*
 * Serializable record of one child's comprehensive test result: user, child and exam IDs, score,
 * right and wrong counts kept as strings, creation time, quiz result ID and rank. Fields start at
 * 0 or as empty strings.
 */
package com.zalletix.safetybox.data;

import java.io.Serializable;

public class ComrehensiveTestResultData implements Serializable {

	/**
	 * A fixed ID keeps serialized instances readable across builds as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 3678737376097767077L;
	protected int userID = 0;
	protected int childID = 0;
	protected int examID = 0;
	protected String score = "";
	protected String rightNum = "";
	protected String errorNum = "";
	protected String createTime = "";
	protected int QuizResultID = 0;
	protected int rankNum = 0;

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public int getChildID() {
		return childID;
	}

	public void setChildID(int childID) {
		this.childID = childID;
	}

	public int getExamID() {
		return examID;
	}

	public void setExamID(int examID) {
		this.examID = examID;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getRightNum() {
		return rightNum;
	}

	public void setRightNum(String rightNum) {
		this.rightNum = rightNum;
	}

	public String getErrorNum() {
		return errorNum;
	}

	public void setErrorNum(String errorNum) {
		this.errorNum = errorNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getQuizResultID() {
		return QuizResultID;
	}

	public void setQuizResultID(int quizResultID) {
		// No this. is needed because the field name starts with a capital letter, unlike the
		// parameter.
		QuizResultID = quizResultID;
	}

	public int getRankNum() {
		return rankNum;
	}

	public void setRankNum(int rankNum) {
		this.rankNum = rankNum;
	}

}
