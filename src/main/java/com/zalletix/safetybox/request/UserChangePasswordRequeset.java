/*
 * Sends a password change for the current user and child to the server and reports the outcome
 * through a listener. Callers set the listener and the passwords with setParam, then call
 * doRequest. doRequest builds form parameters from the shared ApplicationData singleton and starts
 * an AsyncTaskNetRequest with this object as its NetCallback. When requestResutl runs, it turns
 * the link state into a ResponseStatus. On a reply of exactly "success" it stores the new password
 * in the cached user data and persists it through StorageUtil.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.data.RequestResult;
import com.zalletix.safetybox.data.RequestResult.LinkState;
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

public class UserChangePasswordRequeset extends BaseRequest implements NetCallback{

	/**
	 * Appended to MyApplication.BASE_URL in doRequest to form the endpoint URL.
	 */
	public static final String ACTION = "User/ModifyPwd";
	
	protected String oldPassword;
	protected String newPassword;
	protected String surePassword;
	
	protected RequestListener requestListener;
	
	//接口返回状态
	public enum ResponseStatus{
		success,
		netUnOpenError,
		netError,
	}
	
	//接口请求回调
	public interface RequestListener{
		public void onRequestComplete(ResponseStatus responseStatus);
	}
	
	/**
	 * Recreated on every doRequest call; it holds the URL, the parameter list as a string and,
	 * once a reply arrives, the raw result string.
	 */
	protected RequestInfo requestInfo; 
	
	/**
	 * 设置请求回调
	 * @param requestListener
	 */
	public void setRequestListener(RequestListener requestListener) {
		this.requestListener = requestListener;
	}
	
	/**
	 * 设置接口请求参数
	 * @param oldPw
	 * @param newPw
	 * @param surePw
	 */
	public void setParam(String oldPw, String newPw, String surePw){
		
		// Only oldPassword and newPassword are sent, as OldPwd and NewPwd; newPassword is also the
		// value saved locally after success.
		oldPassword = oldPw;
		newPassword = newPw;
		surePassword = surePw;
	}
	

	/**
	 * 请求接口
	 */
	public void doRequest() {
		
		requestInfo = new RequestInfo();
		
		ApplicationData applicationData = ApplicationData.getInstance();
		
		String url = MyApplication.BASE_URL + ACTION;	
        List <NameValuePair> paramlist = new ArrayList<NameValuePair>();
        
        // UserID and ChildID are read from the singleton when the request is built, so the change
        // applies to whichever user and child are current at that moment.
        paramlist.add(new BasicNameValuePair("UserID", String.valueOf(applicationData.getUserId())));
        paramlist.add(new BasicNameValuePair("ChildID", String.valueOf(applicationData.getChildId())));
        paramlist.add(new BasicNameValuePair("OldPwd", oldPassword));
        paramlist.add(new BasicNameValuePair("NewPwd", newPassword));
        
        if (requestInfo != null) {
			requestInfo.url = url;
			requestInfo.params = paramlist.toString();
		}
        
        //请求接口
    	AsyncTaskNetRequest asyncTaskNetRequest = new AsyncTaskNetRequest(url, paramlist, this);
		// The reply is delivered to requestResutl through the NetCallback passed here as this.
		asyncTaskNetRequest.executeFull();
	}

	/* (non-Javadoc)
	 * @see com.zalletix.safetybox.net.NetCallback#requestStart()
	 */
	@Override
	public void requestStart() {
		
	}

	/* (non-Javadoc)
	 * @see com.zalletix.safetybox.net.NetCallback#requestResutl(com.zalletix.safetybox.data.RequestResult)
	 */
	@Override
	public void requestResutl(RequestResult result) {
		
		// A null result is handled the same way as a NetErro link state.
		if (result == null || result.getLinkState() == LinkState.NetErro) {				
			if (requestListener != null) {
				requestListener.onRequestComplete(ResponseStatus.netError);
			}
        }
		
		if (result != null && result.getLinkState() == LinkState.NetUnOpne) {
			if (requestListener != null) {
				requestListener.onRequestComplete(ResponseStatus.netUnOpenError);
			}
		}
		
		if (result != null && result.getLinkState() != LinkState.NetErro) {
			
			// For NetUnOpne the error message is shown and the method returns before requestInfo
			// or user data are touched.
			if (result.getLinkState() == LinkState.NetUnOpne) {		
				RequestErrorUtil.showRequestError("unopne_error");
				return;
			}
						
			if (requestInfo != null) {
				requestInfo.result = result.getResultStr();
			}

			// Success is decided by the raw body equaling the literal string "success"; any other
			// body, including JSON, reports netError.
			if ("success".equals(result.getResultStr())) {
				
				// Static flag in RequestErrorUtil, set only after a successful change, so it stays
				// set for any later code that reads it.
				RequestErrorUtil.isExitFinishActivity = true;
				
				//更新账号密码
				ApplicationData applicationData = ApplicationData.getInstance();
				
				UserData uData = applicationData.getUserData();
				// The stored password comes from the value given to setParam, not from the reply.
				uData.setPassword(newPassword);
				
				// Persisted before the listener is told, so a listener that reloads saved user
				// data already sees the new password.
				StorageUtil.saveUserData(uData);				

				if (requestListener != null) {
					requestListener.onRequestComplete(ResponseStatus.success);
				}				
			}else{
				
				if (requestListener != null) {
					requestListener.onRequestComplete(ResponseStatus.netError);
				}
			}
			
			JNode jNode = new JNode(result.getResultStr());
			
		}else{
			RequestErrorUtil.showRequestError("net_error");
		}
		
	}

}
