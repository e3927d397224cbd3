/*
 * A plain holder for what an alert shows: a title, a content string and an ordered list of
 * buttons, each carrying only a name.
 */
package com.zalletix.safetybox.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Contents of a MyAlertDialog: title, HTML text and the buttons in order.
 */
public class AlertInfo {

	protected String title = "";
	protected String content = "";
	/**
	 * Starts as an empty mutable list so buttons can be added through getEvents. setEvents stores
	 * the caller's list itself rather than a copy.
	 */
	protected List<AlertButtonInfo> events = new ArrayList<AlertButtonInfo>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<AlertButtonInfo> getEvents() {
		return events;
	}

	public void setEvents(List<AlertButtonInfo> events) {
		this.events = events;
	}

	/**
	 * One button of the dialog.
	 */
	public static class AlertButtonInfo {

		protected String name = "";

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

}
