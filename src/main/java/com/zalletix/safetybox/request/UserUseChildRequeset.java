/*
 * Tells the server which of the user's children to use, then updates the selected child in
 * ApplicationData from the reply. Callers set the listener and child ID, then call doRequest,
 * which also reads the user ID from ApplicationData. requestResutl drops the previous child's push
 * tag, stores the returned child ID and moves the selection. Each outcome reaches the listener
 * once, and connection failures also show a prompt.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.data.RequestResult;
import com.zalletix.safetybox.json.JNode;
import com.zalletix.safetybox.net.AsyncTaskNetRequest;
import com.zalletix.safetybox.net.NetCallback;
import com.zalletix.safetybox.util.JsonUtil;
import com.zalletix.safetybox.util.RequestErrorUtil;
import com.zalletix.safetybox.util.UmengPushUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 切换孩子请求
 */
public class UserUseChildRequeset extends BaseRequest implements NetCallback{

	protected RequestListener requestListener;
	protected RequestInfo requestInfo;
	/**
	 * This ID is only sent to the server; the ID stored and selected afterward is read from the
	 * reply.
	 */
	protected int childId;

	public static final String ACTION = "User/UseChild";
	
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
	
	public void setParam(int childId) {
		this.childId = childId;
	}

	public void doRequest() {
		requestInfo = new RequestInfo();
		ApplicationData appData = ApplicationData.getInstance();
		String url = MyApplication.BASE_URL + ACTION;
		List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
		// The user ID is read from ApplicationData at call time, so it must already have been set,
		// for example by login, before doRequest.
		paramlist.add(new BasicNameValuePair("UserID", String.valueOf(appData.getUserId())));
		paramlist.add(new BasicNameValuePair("ChildID", String.valueOf(childId)));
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
		// Null and NetErro results report netError, then fall to the final else, which shows
		// "net_error"; NetUnOpne reports netUnOpenError and shows "unopne_error".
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
		if (result != null &&  result.getLinkState() != RequestResult.LinkState.NetErro) {
			if (result.getLinkState() == RequestResult.LinkState.NetUnOpne) {
				RequestErrorUtil.showRequestError("unopne_error");
			} else {
				if (requestInfo != null) {
					requestInfo.result = result.getResultStr();
				}
				
				JNode jNode = new JNode(result.getResultStr());
				// A reply JNode can read counts as success without any status check; an unreadable
				// one reports netError and leaves the selection unchanged.
				if (jNode.isNone() == false) {
					ApplicationData appData = ApplicationData.getInstance();
					// The tag is taken before the selection calls below, so it comes from the
					// child that was current when the reply arrived; this needs a current child
					// already set.
					UmengPushUtil.getInstance().deletePushTag(appData.getCurrentChildData().getPushTag());
					int childID = JsonUtil.getStringToInt(jNode, "ChildID");
					//设置childId
					appData.setChildId(childID);
					appData.reSetSelectChild();
					// reSetSelectChild runs before setSelectChild, both using ApplicationData, and
					// the listener is told only after the new child ID and selection are in place.
					appData.setSelectChild(childID);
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
