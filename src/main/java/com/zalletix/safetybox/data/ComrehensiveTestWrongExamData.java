/*
 * Record of a comprehensive test question: its ID, type, single flag, text, optional image URL,
 * answer options, answer and explanation. Strings default to empty and the options list to a new
 * empty list.
 */
package com.zalletix.safetybox.data;

import java.util.ArrayList;
import java.util.List;

public class ComrehensiveTestWrongExamData {
	/**
	 * The quiz ID is an int here but a String in the test paper record, so comparing the two needs
	 * a conversion.
	 */
	protected int quizID = 0;
	protected String quizType = "";// 题目类型
	protected String singleFlag = "";
	protected String quizContent = "";
	protected String contentImage = "";// 题目内容图片URL
	/**
	 * The getter returns this live list, so adding to it changes the record, and the setter
	 * replaces it by reference.
	 */
	protected List<TestQuestionOptionsData> optioanlContent = new ArrayList<TestQuestionOptionsData>();
	protected String answer = "";
	protected String answerExplain = "";// 问题解析 文字描述

	public int getQuizID() {
		return quizID;
	}

	public void setQuizID(int quizID) {
		this.quizID = quizID;
	}

	public String getQuizType() {
		return quizType;
	}

	public void setQuizType(String quizType) {
		this.quizType = quizType;
	}

	public String getSingleFlag() {
		return singleFlag;
	}

	public void setSingleFlag(String singleFlag) {
		this.singleFlag = singleFlag;
	}

	public String getQuizContent() {
		return quizContent;
	}

	public void setQuizContent(String quizContent) {
		this.quizContent = quizContent;
	}

	public String getContentImage() {
		return contentImage;
	}

	public void setContentImage(String contentImage) {
		this.contentImage = contentImage;
	}

	public List<TestQuestionOptionsData> getOptioanlContent() {
		return optioanlContent;
	}

	public void setOptioanlContent(List<TestQuestionOptionsData> optioanlContent) {
		this.optioanlContent = optioanlContent;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnswerExplain() {
		return answerExplain;
	}

	public void setAnswerExplain(String answerExplain) {
		this.answerExplain = answerExplain;
	}

}
