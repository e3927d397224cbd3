/*
 * Holds session state for the whole app in one lazily created instance: the signed-in user and
 * child IDs, the user's data, the children list with the current child, relationships, fastplay
 * read state, and the start and update flags. Adapters and screens reach the same objects through
 * getInstance, so the lists returned by getters are the live shared ones. setContext must run
 * before the first getHeadImageLoader call, because the loader is built once from that context.
 */
package com.zalletix.safetybox.data;

import android.content.Context;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.imageload.ImageLoader;
import com.zalletix.safetybox.util.StorageUtil;
import com.zalletix.safetybox.util.UmengPushUtil;

import java.util.ArrayList;
import java.util.List;

public class ApplicationData {

	protected static ApplicationData sApplicationData = null;
	protected Context context;
	protected ImageLoader headImageLoader;

	protected int userId = 0;
	protected int childId = 0;
	protected UserData userData = new UserData();
	protected List<ChildrenData> childrenDatas = new ArrayList<ChildrenData>();
	protected ChildrenData currentChildData = new ChildrenData();
	protected List<RelationshipData> relationDatas = new ArrayList<RelationshipData>();
	protected String readFastplay = "";
	protected int unReadFastplayCount = 0;
	protected boolean isNormalStart;

	public boolean isCheckUpdate = false;

	protected ApplicationData() {
	}

	public static ApplicationData getInstance() {
		if (sApplicationData == null)
			sApplicationData = new ApplicationData();
		return sApplicationData;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Created on first use with the default portrait drawable; later calls return the same loader
	 * even if setContext is called again.
	 */
	public ImageLoader getHeadImageLoader() {
		if (headImageLoader == null) {
			headImageLoader = new ImageLoader(context, R.drawable.common_head_portrait_ouside);

		}

		return headImageLoader;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getChildId() {
		return childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	public List<ChildrenData> getChildrenDatas() {
		return childrenDatas;
	}

	public void setChildrenDatas(List<ChildrenData> childrenDatas) {
		this.childrenDatas = childrenDatas;
	}

	public ChildrenData getCurrentChildData() {
		return currentChildData;
	}

	public void reSetSelectChild() {
		for (int i = 0; i < childrenDatas.size(); i++) {
			childrenDatas.get(i).setCurrentSelect(false);
		}
	}

	/**
	 * Marks only the first child whose ID matches, makes it current and adds its push tag. Other
	 * children keep their flags, so reSetSelectChild should run first to keep a single selection.
	 * An ID with no match changes nothing.
	 */
	public void setSelectChild(int childId) {
		for (int i = 0; i < childrenDatas.size(); i++) {
			ChildrenData data = childrenDatas.get(i);
			if (data.getChildID() == childId) {
				data.setCurrentSelect(true);
				currentChildData = data;
				UmengPushUtil.getInstance().addPushTag(data.getPushTag());
				break;
			}
		}
	}

	public void setCurrentChildData(ChildrenData currentChildData) {
		this.currentChildData = currentChildData;
	}

	/**
	 * Zeroes both IDs, resets the user and current child objects in place, empties the shared
	 * children list and then saves the reset user data.
	 */
	public void exitAccount() {
		userId = 0;
		childId = 0;
		userData.reSet();
		currentChildData.reSet();
		childrenDatas.clear();
		StorageUtil.saveUserData(userData);
	}

	public List<RelationshipData> getRelationDatas() {
		return relationDatas;
	}

	public void setRelationDatas(List<RelationshipData> relationDatas) {
		this.relationDatas = relationDatas;
	}

	public String getReadFastplay() {
		return readFastplay;
	}

	public void setReadFastplay(String readFastplay) {
		this.readFastplay = readFastplay;
	}

	public int getUnReadFastplayCount() {
		return unReadFastplayCount;
	}

	public void setUnReadFastplayCount(int unReadFastplayCount) {
		this.unReadFastplayCount = unReadFastplayCount;
	}

	public boolean isNormalStart() {
		return isNormalStart;
	}

	public void setNormalStart(boolean isNormalStart) {
		this.isNormalStart = isNormalStart;
	}

}
