/*
 * Holds one practical course: PCID, type id, title, subtitle, a thumnail string, publish time and
 * HTML body, all starting as 0 or "". PCID and typeID can only be written here; the other fields
 * have getters and setters.
 */
package com.zalletix.safetybox.data;

/**
 * One practical course.
 */
public class PracticalCourseListData {

	protected int PCID = 0;
	protected int typeID = 0;
	protected String title = "";
	protected String subTitle = "";
	protected String thumnail = "";
	protected String publishTime = "";
	/**
	 * The body is one HTML string stored as given; no escaping or parsing happens in this class.
	 */
	protected String htmlContent = "";

	public void setPCID(int PCID) {
		this.PCID = PCID;
	}

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getThumnail() {
		return thumnail;
	}

	public void setThumnail(String thumnail) {
		this.thumnail = thumnail;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

}
