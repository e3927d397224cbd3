/*
 * Calls the ChangePhoneSendSms action for a phone number and reports only whether the server
 * answered "success". setParam stores the number. doRequest posts it with the current user ID from
 * ApplicationData through an AsyncTaskNetRequest. requestResutl maps the reply to a ResponseStatus
 * for the listener, and no local data is changed.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.data.RequestResult;
import com.zalletix.safetybox.data.RequestResult.LinkState;
import com.zalletix.safetybox.json.JNode;
import com.zalletix.safetybox.net.AsyncTaskNetRequest;
import com.zalletix.safetybox.net.NetCallback;
import com.zalletix.safetybox.util.RequestErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserChangePhoneSendMessageRequeset extends BaseRequest implements NetCallback{

	public static final String ACTION = "User/ChangePhoneSendSms";
	
	/**
	 * Sent as Phone; besides it only UserID is sent, and unlike the phone-change request no
	 * ChildID is included.
	 */
	protected String phone;
	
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
	 * @param phone
	 */
	public void setParam(String phone){
		this.phone = phone;
	}

	/**
	 * 请求接口
	 */
	public void doRequest() {
		
		requestInfo = new RequestInfo();
		
		String url = MyApplication.BASE_URL + ACTION;
        List <NameValuePair> paramlist = new ArrayList<NameValuePair>();      
        // UserID is read from the singleton when the request is built.
        paramlist.add(new BasicNameValuePair("UserID", String.valueOf(ApplicationData.getInstance().getUserId())));
        paramlist.add(new BasicNameValuePair("Phone", phone));     
        
        if (requestInfo != null) {
			requestInfo.url = url;
			requestInfo.params = paramlist.toString();
		}
        
        //请求接口
    	AsyncTaskNetRequest asyncTaskNetRequest = new AsyncTaskNetRequest(url, paramlist, this);
		// The reply returns to requestResutl on this object, passed here as the NetCallback.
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
			// is updated.
			if (result.getLinkState() == LinkState.NetUnOpne) {		
				RequestErrorUtil.showRequestError("unopne_error");
				return;
			}
						
			if (requestInfo != null) {
				requestInfo.result = result.getResultStr();
			}

			// Only a body exactly equal to "success" counts; anything else, whether error text or
			// JSON, becomes netError, and nothing from the body reaches the listener.
			if ("success".equals(result.getResultStr())) {
				if (requestListener != null) {
					requestListener.onRequestComplete(ResponseStatus.success);
				}				
			}else{
				JNode jNode = new JNode(result.getResultStr());			
				if (requestListener != null) {
					requestListener.onRequestComplete(ResponseStatus.netError);
				}
			}			
		}else{
			RequestErrorUtil.showRequestError("net_error");
		}
	}
}
