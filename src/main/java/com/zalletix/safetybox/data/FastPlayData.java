/*
 * Holds one news item: id, title, subtitle, time text, HTML body, a read status code, a type code
 * and a type image. type is write-only here, while readStatus can be read back.
 */
package com.zalletix.safetybox.data;

/**
 * One fast-play (news) item.
 */
public class FastPlayData {

	protected int id = 0;
	protected String title = "";
	protected String subTitle = "";
	/**
	 * Time is a plain string; nothing here parses or formats it.
	 */
	protected String time = "";
	protected String htmlContent = "";
	/**
	 * Defaults to 0; no other values are defined in this class.
	 */
	protected int readStatus = 0;
	protected int type = 0;
	protected String typeImage = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeImage() {
		return typeImage;
	}

	public void setTypeImage(String typeImage) {
		this.typeImage = typeImage;
	}

}
