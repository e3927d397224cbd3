/*
 * Plain record of a comprehensive test paper: exam ID, quiz type, description, quiz ID, status and
 * creation time. Numbers start at 0 and strings start empty, so getters return no null unless a
 * setter was given one.
 */
package com.zalletix.safetybox.data;

public class ComprehensiveTestPaperData {

	protected int examID = 0;
	protected int quizType = 0;
	protected String examDesc = "";
	/**
	 * The quiz ID is kept as a String here, unlike the int quizID of the wrong-exam record.
	 */
	protected String quizID = "";
	protected String status = "";
	protected String createTime = "";

	public int getExamID() {
		return examID;
	}

	public void setExamID(int examID) {
		this.examID = examID;
	}

	public int getQuizType() {
		return quizType;
	}

	public void setQuizType(int quizType) {
		this.quizType = quizType;
	}

	public String getExamDesc() {
		return examDesc;
	}

	public void setExamDesc(String examDesc) {
		this.examDesc = examDesc;
	}

	public String getQuizID() {
		return quizID;
	}

	public void setQuizID(String quizID) {
		this.quizID = quizID;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
