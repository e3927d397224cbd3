/*
 * Sends a phone number and password to the login endpoint, and fills the shared ApplicationData
 * singleton from any reply that parses. It stores the signed-in user and rebuilds the list of that
 * user's children, then saves the user through StorageUtil. Callers set the listener and
 * parameters first, then call doRequest. The network layer later calls requestResutl with the
 * outcome. Every outcome reaches the listener exactly once, and the two connection-failure
 * outcomes also show an error prompt after the listener runs.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.ChildrenData;
import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.data.RequestResult;
import com.zalletix.safetybox.data.UserData;
import com.zalletix.safetybox.json.JNode;
import com.zalletix.safetybox.net.AsyncTaskNetRequest;
import com.zalletix.safetybox.net.NetCallback;
import com.zalletix.safetybox.util.JsonUtil;
import com.zalletix.safetybox.util.RequestErrorUtil;
import com.zalletix.safetybox.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录请求
 */
public class UserLoginRequeset extends BaseRequest implements NetCallback{

	protected RequestListener requestListener;
	protected RequestInfo requestInfo;
	protected String phone;
	/**
	 * doRequest reads phone and password when it builds the parameters, so setParam must come
	 * first; phone goes out under the key "Username".
	 */
	protected String password;

	public static final String ACTION = "User/Login";
	
	public enum ResponseStatus {
		success, 	//成功
		netUnOpenError, 	//网络未开启
		netError, 			//网络错误
	}

	public static interface RequestListener {
		public void onRequestComplete(ResponseStatus status);
	}

	public void setRequestListener(RequestListener requestListener) {
		this.requestListener = requestListener;
	}
	
	public void setParam(String phone, String password) {
		this.phone = phone;
		this.password = password;
	}

	/**
	 * Each call makes a new RequestInfo, holding the URL, the text of the parameter list and later
	 * the raw reply, so a second call replaces the record of the first.
	 */
	public void doRequest() {
		requestInfo = new RequestInfo();
		String url = MyApplication.BASE_URL + ACTION;
		List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
		paramlist.add(new BasicNameValuePair("Username", phone));
		paramlist.add(new BasicNameValuePair("Password", password));
		if (requestInfo != null) {
			requestInfo.url = url;
			requestInfo.params = paramlist.toString();
		}
		AsyncTaskNetRequest request = new AsyncTaskNetRequest(url, paramlist, this);
		request.executeFull();
	}


	@Override
	public void requestStart() {

	}

	@Override
	public void requestResutl(RequestResult result) {
		// A null result counts as a network error; it then also fails the check below and ends in
		// the final else, which shows the "net_error" prompt after the listener has run.
		if (result == null || result.getLinkState() == RequestResult.LinkState.NetErro) {
			if (requestListener != null) {
				requestListener.onRequestComplete(ResponseStatus.netError);
			}
		}
		if (result != null && result.getLinkState() == RequestResult.LinkState.NetUnOpne) {
			if (requestListener != null) {
				requestListener.onRequestComplete(ResponseStatus.netUnOpenError);
			}
		}
		// Here the connection either reached the server or was never opened; the never-opened case
		// already told the listener above, so its branch only shows a prompt.
		if (result != null &&  result.getLinkState() != RequestResult.LinkState.NetErro) {
			if (result.getLinkState() == RequestResult.LinkState.NetUnOpne) {
				RequestErrorUtil.showRequestError("unopne_error");
			} else {
				if (requestInfo != null) {
					requestInfo.result = result.getResultStr();
				}
				JNode jNode = new JNode(result.getResultStr());
				// Any reply JNode can read counts as success, and no status field is checked; an
				// unreadable reply goes to the listener as netError even though the connection
				// worked.
				if (jNode.isNone() == false) {
					
					ApplicationData appData = ApplicationData.getInstance();
					UserData userData = new UserData();
					userData.setUserID(JsonUtil.getStringToInt(jNode.getChild("User"), "UserID"));
					userData.setPhone(jNode.getChild("User").getChild("Phone").getString());
					userData.setStatus(JsonUtil.getStringToInt(jNode.getChild("User"), "Status"));
					userData.setChildID(JsonUtil.getStringToInt(jNode.getChild("User"), "ChildID"));
					// The saved password comes from the request field; the reply is never read for
					// one.
					userData.setPassword(password);
					//更新用户数据，
					appData.setUserData(userData);
					//设置userId和childId
					appData.setUserId(userData.getUserID());
					// The child ID must be set before the loop, because each child below is
					// compared against it.
					appData.setChildId(userData.getChildID());
					//存储用户数据
					StorageUtil.saveUserData(userData);
					
					// Clearing first keeps a repeat login from adding the same children twice.
					appData.getChildrenDatas().clear();
					for (int i = 0; i < jNode.getChild("Children").length(); i++) {
						JNode temp = jNode.getChild("Children").getChild(i);
						ChildrenData childData = new ChildrenData();
						childData.setChildID(JsonUtil.getStringToInt(temp, "ChildID"));
						childData.setParent(JsonUtil.getStringToInt(temp, "Parent"));
						childData.setRelationship(JsonUtil.getStringToInt(temp, "Relationship"));
						childData.setRelationshipName(temp.getChild("RelationshipName").getString());
						childData.setChildName(temp.getChild("ChildName").getString());
						childData.setHeadImage(temp.getChild("HeadImage").getString());
						childData.setSchoolID(JsonUtil.getStringToInt(temp, "SchoolID"));
						childData.setSchoolName(temp.getChild("SchoolName").getString());
						childData.setPushTag(temp.getChild("PushTag").getString());
						childData.setClassID(JsonUtil.getStringToInt(temp, "ClassID"));
						childData.setClassName(temp.getChild("ClassName").getString());
						childData.setDistrictName(temp.getChild("DistrictName").getString());
						appData.getChildrenDatas().add(childData);
						
						// For example, with User.ChildID 7 and children 5 and 7, only the second
						// is flagged and made current; if none matches, the current child data is
						// left as it was.
						if (childData.getChildID() == appData.getChildId()) {
							childData.setCurrentSelect(true);
							appData.setCurrentChildData(childData);
						}
					}

					// Success is reported only after ApplicationData and storage are updated, so
					// the listener can read the new user and children at once.
					if (requestListener != null) {
						requestListener.onRequestComplete(ResponseStatus.success);
					}
				} else {
					if (requestListener != null) {
						requestListener.onRequestComplete(ResponseStatus.netError);
					}
				}
			}
		} else {
			//提示网络错误
			RequestErrorUtil.showRequestError("net_error");
		}
	}
}
