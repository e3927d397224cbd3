// Stand-in for the Umeng push SDK: a push message as the app reads it.
package com.umeng.message.entity;

/**
 * Holds only four of the SDK message's fields.
 */
public class UMessage {
	public String title;
	public String text;
	public String ticker;
	public int builder_id;
}
