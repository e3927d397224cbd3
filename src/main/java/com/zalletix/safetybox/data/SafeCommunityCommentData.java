/*
 * Holds one comment: its SCDID, the commenting user and child ids, the text, creation time, the
 * child's name, class name, school name and a head image. The ids, className and schoolName are
 * write-only here; content, createTime, childName and head can be read.
 */
package com.zalletix.safetybox.data;

/**
 * One comment on a community post.
 */
public class SafeCommunityCommentData {

	protected int SCDID = 0;
	protected int userID = 0;
	protected int childID = 0;
	protected String content = "";
	/**
	 * createTime is plain text; nothing here parses it.
	 */
	protected String createTime = "";
	protected String childName = "";
	protected String className = "";
	protected String schoolName = "";
	protected String head = "";

	public void setSCDID(int SCDID) {
		this.SCDID = SCDID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public void setChildID(int childID) {
		this.childID = childID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

}
