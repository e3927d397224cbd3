/*
 * Holds a single post with its text, image and video lists, comment count, creation time, a
 * canDelete code and the author's child name, class, school and head image. SCID, commentNum,
 * className and schoolName can only be written here. Compared with the list-row type, it adds
 * class and school names and uses head where that type uses headImage.
 */
package com.zalletix.safetybox.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One community post in full. canDelete 1 = deletable.
 */
public class SafeCommunityNotesContextData {

	protected int SCID = 0;
	protected String content = "";
	/**
	 * Both lists start empty and mutable. setImage and setVideo store the caller's list itself, so
	 * later changes to that list show up here too.
	 */
	protected List<String> image = new ArrayList<String>();
	protected List<String> video = new ArrayList<String>();
	protected int commentNum = 0;
	protected String createTime = "";
	protected int canDelete = 0;
	protected String childName = "";
	protected String className = "";
	protected String schoolName = "";
	protected String head = "";

	public void setSCID(int SCID) {
		this.SCID = SCID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getImage() {
		return image;
	}

	public void setImage(List<String> image) {
		this.image = image;
	}

	public List<String> getVideo() {
		return video;
	}

	public void setVideo(List<String> video) {
		this.video = video;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getCanDelete() {
		return canDelete;
	}

	public void setCanDelete(int canDelete) {
		this.canDelete = canDelete;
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
