/*
 * Holds one question: id, type, singleFlag, question text and image, the answer, its explanation,
 * a newID string and the option list. id, type, answerExplain and newID are write-only here.
 */
package com.zalletix.safetybox.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One test question. Options are added to getOptioanlContent(); singleFlag 0 = single choice.
 */
public class TestQuestionData {

	protected int id = 0;
	protected int type = 0;
	protected int singleFlag = 0;
	protected String quizContent = "";
	protected String contentImage = "";
	protected String answer = "";
	protected String answerExplain = "";
	protected String newID = "";
	/**
	 * The list is created once and has no setter, so options go in through the getter's list and
	 * keep the order added. A new question always starts with an empty list.
	 */
	protected List<TestQuestionOptionsData> optioanlContent = new ArrayList<TestQuestionOptionsData>();

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSingleFlag() {
		return singleFlag;
	}

	public void setSingleFlag(int singleFlag) {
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

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setAnswerExplain(String answerExplain) {
		this.answerExplain = answerExplain;
	}

	public void setNewID(String newID) {
		this.newID = newID;
	}

	public List<TestQuestionOptionsData> getOptioanlContent() {
		return optioanlContent;
	}

}
