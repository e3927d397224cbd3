/*
 * Deletes one child from the current user's account on the server and mirrors the deletion in the
 * child list held by ApplicationData. Callers call setParam and doRequest, and the reply is then
 * handled in requestResutl. On "success" it removes the matching entry from the cached list. If
 * that child was the current one and others remain, it starts a UserUseChildRequeset for the first
 * remaining child and reports success only when that second request succeeds. In every other
 * success case the listener is told at once.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.ChildrenData;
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

public class UserDeleteChildRequeset extends BaseRequest implements NetCallback{

	public static final String ACTION = "User/DeleteChild";
	
	/**
	 * Compared with each cached ChildrenData ID and with ApplicationData.getChildId() after
	 * success; it stays 0 if setParam is never called.
	 */
	protected int deleteChildID;
	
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
	 * @param deleteChildID
	 */
	public void setParam(int deleteChildID){
		this.deleteChildID = deleteChildID;
	}
	

	/**
	 * 请求接口
	 */
	public void doRequest() {
		
		requestInfo = new RequestInfo();
		
		ApplicationData applicationData = ApplicationData.getInstance();
		
		String url = MyApplication.BASE_URL + ACTION;
        List <NameValuePair> paramlist = new ArrayList<NameValuePair>();
        
        // Only UserID and DeleteChildID are sent; the current child ID is not part of this
        // request.
        paramlist.add(new BasicNameValuePair("UserID", String.valueOf(applicationData.getUserId())));
        paramlist.add(new BasicNameValuePair("DeleteChildID", String.valueOf(deleteChildID)));
        
        if (requestInfo != null) {
			requestInfo.url = url;
			requestInfo.params = paramlist.toString();
		}

        //请求接口
    	AsyncTaskNetRequest asyncTaskNetRequest = new AsyncTaskNetRequest(url, paramlist, this);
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
			
			// For NetUnOpne the error message is shown and the method returns before the child
			// list is touched.
			if (result.getLinkState() == LinkState.NetUnOpne) {		
				RequestErrorUtil.showRequestError("unopne_error");
				return;
			}				
			
			if (requestInfo != null) {
				requestInfo.result = result.getResultStr();
			}

			// Only a body equal to "success" changes the cached child list.
			if ("success".equals(result.getResultStr())) {
				
				//更新账号孩子列表数据 
				ApplicationData applicationData = ApplicationData.getInstance();
				
				// Set only when the deleted child is also the one ApplicationData marks as
				// current, which decides whether a new child must be chosen.
				boolean childFlag = false;
				
				// Linear scan over the cached list that stops at the first match, so at most one
				// entry is removed; if no entry matches, the list is unchanged and childFlag stays
				// false.
				for (int i = 0; i < applicationData.getChildrenDatas().size(); i++) {
					
					ChildrenData cData = applicationData.getChildrenDatas().get(i);									
					
					if (deleteChildID == cData.getChildID()) {
						// break follows right after this removal, so the indexes that shift after
						// it are never visited.
						applicationData.getChildrenDatas().remove(i);	
						
						// Example: the current child is 7 and the list is [7, 9]; deleting 7
						// removes index 0, sets childFlag and leaves [9], so 9 is chosen below.
						if (deleteChildID == applicationData.getChildId()) {
							childFlag = true;		
						}
						
						break;
					}						
				}
				
				if (applicationData.getChildrenDatas().size() > 0) {
					JNode jNode = new JNode(result.getResultStr());
				}
				
				//若删除的孩子是当前选择的孩子，则自动选取第一个孩子使用接口并更新数据
				if (childFlag && applicationData.getChildrenDatas().size() > 0) {
					
					// The new current child is the first entry left after the removal.
					int useId = applicationData.getChildrenDatas().get(0).getChildID();
					
					//孩子使用接口
					UserUseChildRequeset userUseChildRequeset = new UserUseChildRequeset();
					userUseChildRequeset.setParam(useId);
					userUseChildRequeset.setRequestListener(new UserUseChildRequeset.RequestListener() {
						
						// The outer listener's result is decided here, after the second request
						// finishes; any status other than success, including netUnOpenError, is
						// reported as netError.
						@Override
						public void onRequestComplete(
								com.zalletix.safetybox.request.UserUseChildRequeset.ResponseStatus responseStatus) {
							
							//只在孩子使用接口返回成功时回调成功
							if (responseStatus == com.zalletix.safetybox.request.UserUseChildRequeset.ResponseStatus.success) {
								
								if (requestListener != null) {
									requestListener.onRequestComplete(ResponseStatus.success);
								}
								
							} else if (requestListener != null) {
								requestListener.onRequestComplete(ResponseStatus.netError);
							}
						}
					});
					// This second request uses its own listener above, so the outer listener is
					// not called again on this path until it completes.
					userUseChildRequeset.doRequest();
					
				}else{
					// Reached when another child was deleted or no children remain; success is
					// reported without a second request.
					if (requestListener != null) {
						requestListener.onRequestComplete(ResponseStatus.success);
					}				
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
