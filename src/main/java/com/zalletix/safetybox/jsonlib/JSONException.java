package com.zalletix.safetybox.jsonlib;

/**
 * Thrown to indicate a problem with the JSON API.
 */
public class JSONException extends Exception {

	private static final long serialVersionUID = 6438813693386414868L;

	/**
	 * Checked exception, so callers must catch or declare it.
	 */
	public JSONException(String str) {
		super(str);
	}
}
