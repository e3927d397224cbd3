/*
 * Holds one post as shown in a list: SCID, text, image and video lists, comment count, creation
 * time, a canDelete code, a head image and the child's name. Unlike the single-post type, every
 * field here has a getter, so the id and comment count can be read back.
 */
package com.zalletix.safetybox.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One community post in the list. canDelete 1 = deletable.
 */
public class SafeCommunityNotesData {

	protected int SCID = 0;
	protected String content = "";
	/**
	 * These start empty rather than null, so a post with no media reports size 0. The setters
	 * store the given list itself.
	 */
	protected List<String> image = new ArrayList<String>();
	protected List<String> video = new ArrayList<String>();
	protected int commentNum = 0;
	protected String createTime = "";
	/**
	 * Stored as an int code; the class does no check on its value.
	 */
	protected int canDelete = 0;
	protected String headImage = "";
	protected String childName = "";

	public int getSCID() {
		return SCID;
	}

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

	public int getCommentNum() {
		return commentNum;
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

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

}
