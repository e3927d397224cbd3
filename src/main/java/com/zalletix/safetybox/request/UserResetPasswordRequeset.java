/*
 * Sends a phone number, new password and code to the password-reset endpoint. On a reply of
 * exactly "success" it writes the new phone and password into the UserData already held by
 * ApplicationData and saves it. Callers set the listener and parameters before doRequest, and
 * requestResutl handles the reply. Each outcome reaches the listener once, and connection failures
 * also show a prompt.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.data.RequestResult;
import com.zalletix.safetybox.data.UserData;
import com.zalletix.safetybox.json.JNode;
import com.zalletix.safetybox.net.AsyncTaskNetRequest;
import com.zalletix.safetybox.net.NetCallback;
import com.zalletix.safetybox.util.RequestErrorUtil;
import com.zalletix.safetybox.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 重置登录密码请求
 */
public class UserResetPasswordRequeset extends BaseRequest implements NetCallback{

	protected RequestListener requestListener;
	protected RequestInfo requestInfo;
	protected String phone;
	protected String password;
	protected String ideCode;
	public static final String ACTION = "User/ResetPwd";
	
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
	
	public void setParam(String phone, String password, String ideCode) {
		this.phone = phone;
		this.password = password;
		this.ideCode = ideCode;
	}

	public void doRequest() {
		requestInfo = new RequestInfo();
		String url = MyApplication.BASE_URL + ACTION;
		List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
		paramlist.add(new BasicNameValuePair("Username", phone));
		paramlist.add(new BasicNameValuePair("Password", password));
		paramlist.add(new BasicNameValuePair("IdeCode", ideCode));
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
		// Null and NetErro results report netError, then reach the final else, which shows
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

				// Only an exact, case-sensitive "success" body counts; anything else, including a
				// null body, reports netError and changes no stored data.
				if ("success".equals(result.getResultStr())) {
					// This static flag on RequestErrorUtil is raised before the user data is
					// touched, and nothing here clears it again.
					RequestErrorUtil.isExitFinishActivity = true;
					
					ApplicationData appData = ApplicationData.getInstance();
					// The existing UserData object is changed in place rather than replaced, so
					// its other fields are kept and anything else holding it sees the new values.
					UserData userData = appData.getUserData();
					userData.setChildID(ApplicationData.getInstance().getChildId());
					userData.setPhone(phone);
					userData.setPassword(password);
					// Saving happens before the listener is told, so the stored user already has
					// the new password when the listener runs.
					StorageUtil.saveUserData(userData);
					
					if (requestListener != null) {
						requestListener.onRequestComplete(ResponseStatus.success);
					}
				} else {
					if (requestListener != null) {
						requestListener.onRequestComplete(ResponseStatus.netError);
					}
				}
				new JNode(result.getResultStr());
			}
		} else {
			//提示网络错误
			RequestErrorUtil.showRequestError("net_error");
		}
	}
}
