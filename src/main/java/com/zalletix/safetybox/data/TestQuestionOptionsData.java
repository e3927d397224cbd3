/*
 * One answer option holding the id of its question, a salisa string, option text and an option
 * image. All four have getters and setters and default to 0 or "".
 */
package com.zalletix.safetybox.data;

/**
 * One option of a question; salisa is its letter ("A".."D").
 */
public class TestQuestionOptionsData {

	protected int quizID = 0;
	protected String salisa = "";
	protected String optionText = "";
	protected String optionImage = "";

	public int getQuizID() {
		return quizID;
	}

	public void setQuizID(int quizID) {
		this.quizID = quizID;
	}

	public String getSalisa() {
		return salisa;
	}

	public void setSalisa(String salisa) {
		this.salisa = salisa;
	}

	public String getOptionText() {
		return optionText;
	}

	public void setOptionText(String optionText) {
		this.optionText = optionText;
	}

	public String getOptionImage() {
		return optionImage;
	}

	public void setOptionImage(String optionImage) {
		this.optionImage = optionImage;
	}

}
