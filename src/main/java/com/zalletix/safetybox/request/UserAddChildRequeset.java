/*
 * Adds a child to the parent's account by uploading form fields and a head image, and on success
 * makes the new child the selected one. doRequest puts UserID into the caller's strParams and
 * sends the files under the form name "HeadImage" through AsyncTaskHttpFileUp. requestResutl
 * parses the JSON reply into a ChildrenData and appends it to ApplicationData's child list. It
 * then removes the push tag of the current child and switches the selected child ID before
 * notifying the listener. Shared ApplicationData and push-tag state change here, so listeners see
 * the new child already selected.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.ChildrenData;
import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.data.RequestResult;
import com.zalletix.safetybox.json.JNode;
import com.zalletix.safetybox.net.AsyncTaskHttpFileUp;
import com.zalletix.safetybox.net.NetCallback;
import com.zalletix.safetybox.util.JsonUtil;
import com.zalletix.safetybox.util.RequestErrorUtil;
import com.zalletix.safetybox.util.UmengPushUtil;

import java.io.File;
import java.util.Map;

/**
 * 家长添加一个孩子
 * 
 */
public class UserAddChildRequeset extends BaseRequest implements NetCallback {

	/**
	 * Action
	 */
	public static final String ACTION = "User/AddChild";

	/**
	 * 监听回调
	 */
	protected RequestListener requestListener;

	public void setRequestListener(RequestListener requestListener) {
		this.requestListener = requestListener;
	}

	/**
	 * 请求服务器返回结果
	 */
	public enum ResponseStatus {
		success, netUnOpenError, netError;
	}

	/**
	 * 请求结果监听
	 * 
	 */
	public interface RequestListener {
		void onRequestComplete(ResponseStatus responseStatus,
				ChildrenData childrenData);
	}

	protected RequestInfo requestInfo;

	private Map<String, File> filesParams; // form文件
	private Map<String, String> strParams; // string类型参数

	/**
	 * Keeps references to the caller's maps. strParams must be non-null and mutable because
	 * doRequest writes UserID into it; only UserID is added, not ChildID.
	 */
	public void setParam(Map<String, String> strParams ,Map<String, File> filesParams) {
		this.strParams = strParams;
		this.filesParams = filesParams;
	}

	public void doRequest() {
        requestInfo = new RequestInfo();
		// 获取一些数据信息
		ApplicationData appData = ApplicationData.getInstance();
		// 请求地址
		String url = MyApplication.BASE_URL + ACTION;
		// 请求参数
		strParams.put("UserID", String.valueOf(appData.getUserId()));
		if (requestInfo != null) {
			requestInfo.url = url;
		}
		// The null fills the slot that the post request uses for its video map, so only the
		// head-image map is uploaded.
		AsyncTaskHttpFileUp post = new AsyncTaskHttpFileUp(url, strParams,
				filesParams, "HeadImage", null, this); // 必须 formName 对应服务器Action
														// File
														// 参数的名字，否则服务器得不到文件
		post.executeFull();
	}

	@Override
	public void requestStart() {

	}

	@Override
	public void requestResutl(RequestResult result) {
		// A null or NetErro result notifies netError with null data and then shows "net_error" in
		// the final else. NetUnOpne notifies netUnOpenError and then shows "unopne_error".
		if (result == null || result.getLinkState() == RequestResult.LinkState.NetErro) {
			if (requestListener != null) {
				requestListener.onRequestComplete(ResponseStatus.netError, null);
			}
		}
		if (result != null && result.getLinkState() == RequestResult.LinkState.NetUnOpne) {
			if (requestListener != null) {
				requestListener.onRequestComplete(ResponseStatus.netUnOpenError, null);
			}
		}
		if (result != null && result.getLinkState() != RequestResult.LinkState.NetErro) {
			if (result.getLinkState() == RequestResult.LinkState.NetUnOpne) {
				RequestErrorUtil.showRequestError("unopne_error");
			} else {
				if (requestInfo != null) {
					requestInfo.result = result.getResultStr();
				}
				JNode jNode = new JNode(result.getResultStr());
				// isNone is the only validity check on the reply. Numeric fields are read through
				// JsonUtil.getStringToInt, and text fields are copied with getString.
				if (!jNode.isNone()) {
					ApplicationData appData = ApplicationData.getInstance();
					// add children
					ChildrenData childrenData = new ChildrenData();
					childrenData.setChildID(JsonUtil.getStringToInt(jNode, "ChildID"));
					childrenData.setParent(JsonUtil.getStringToInt(jNode, "Parent"));
					childrenData.setRelationship(JsonUtil.getStringToInt(jNode, "Relationship"));
					childrenData.setRelationshipName(jNode.getChild("RelationshipName").getString());
					childrenData.setChildName(jNode.getChild("ChildName").getString());
					childrenData.setHeadImage(jNode.getChild("HeadImage").getString());
					childrenData.setSchoolID(JsonUtil.getStringToInt(jNode, "SchoolID"));
					childrenData.setSchoolName(jNode.getChild("SchoolName").getString());
					childrenData.setPushTag(jNode.getChild("PushTag").getString());
					childrenData.setClassID(JsonUtil.getStringToInt(jNode, "ClassID"));
					childrenData.setClassName(jNode.getChild("ClassName").getString());
					childrenData.setDistrictName(jNode.getChild("DistrictName").getString());
					// The list grows before the selection changes; adding the same child twice is
					// not detected here.
					appData.getChildrenDatas().add(childrenData);
					// remove the push tag of the previously selected child, then switch to the new one
					UmengPushUtil umengPushUtil = UmengPushUtil.getInstance();
					// getCurrentChildData is called before setChildId changes the child ID, and it
					// must return non-null or getPushTag throws a NullPointerException.
					umengPushUtil.deletePushTag(appData.getCurrentChildData().getPushTag());
					int childId = childrenData.getChildID();
					appData.setChildId(childId);
					// Clears the selection with reSetSelectChild, then selects the new child by
					// ID. Swapping these two calls would make the reset the last call.
					appData.reSetSelectChild();
					appData.setSelectChild(childId);
					if (requestListener != null) {
						requestListener.onRequestComplete(ResponseStatus.success, childrenData);
					}
				} else {
					// An isNone reply reports netError with null data and leaves the child list,
					// push tags and selection untouched.
					if (requestListener != null) {
						requestListener.onRequestComplete(ResponseStatus.netError, null);
					}
				}
			}
		} else {
			RequestErrorUtil.showRequestError("net_error");
		}
	}

}
