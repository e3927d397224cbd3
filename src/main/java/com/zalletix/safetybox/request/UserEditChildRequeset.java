/*
 * Uploads edited child details through AsyncTaskHttpFileUp, with HeadImage given as a fixed
 * argument. It then replaces the matching entry in the ApplicationData child list with the child
 * record the server returns. setParam takes the text fields and files as two maps, and doRequest
 * passes them to the uploader with this object as callback. requestResutl builds a new
 * ChildrenData from the JSON reply. The listener receives that object with success, and null with
 * every failure status.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.ChildrenData;
import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.data.RequestResult;
import com.zalletix.safetybox.data.RequestResult.LinkState;
import com.zalletix.safetybox.json.JNode;
import com.zalletix.safetybox.net.AsyncTaskHttpFileUp;
import com.zalletix.safetybox.net.NetCallback;
import com.zalletix.safetybox.util.JsonUtil;
import com.zalletix.safetybox.util.RequestErrorUtil;

import java.io.File;
import java.util.Map;

public class UserEditChildRequeset extends BaseRequest implements NetCallback{

	public static final String ACTION = "User/EditChild";
	
	//参数
	private Map<String, String> strParams;
	/**
	 * Both maps are passed to AsyncTaskHttpFileUp in doRequest; if setParam was never called, both
	 * are null there.
	 */
	private Map<String, File> filesParams;
	
	protected RequestListener requestListener;
	
	//接口返回状态
	public enum ResponseStatus{
		success,
		netUnOpenError,
		netError,
	}
	
	//接口请求回调
	public interface RequestListener{
		/**
		 * childrenData is the newly built record on success and null for every other status.
		 */
		public void onRequestComplete(ResponseStatus responseStatus, ChildrenData childrenData);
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
	 * @param strParams
	 * @param filesParams
	 */
	public void setParam(Map<String, String> strParams, Map<String, File> filesParams){
		
		this.strParams = strParams;
		this.filesParams = filesParams;
	}

	/**
	 * 请求接口
	 */
	public void doRequest() {
		
		requestInfo = new RequestInfo();
		
		String url = MyApplication.BASE_URL + ACTION;
        
        // Unlike the form requests, only the URL is recorded; params stay unset because the data
        // travels in the two maps.
        if (requestInfo != null) {
			requestInfo.url = url;
		}
        
        /**使用该类上传*/
        AsyncTaskHttpFileUp httpRequest = new AsyncTaskHttpFileUp(url, strParams, filesParams, "HeadImage", null, this);
		// The reply comes back to requestResutl on this object, passed as the NetCallback.
		httpRequest.executeFull();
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
				requestListener.onRequestComplete(ResponseStatus.netError, null);
			}
        }
		
		if (result != null && result.getLinkState() == LinkState.NetUnOpne) {
			if (requestListener != null) {
				requestListener.onRequestComplete(ResponseStatus.netUnOpenError, null);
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
			
			JNode jNode = new JNode(result.getResultStr());
			// A non-empty parsed body counts as success, and every field below is read from that
			// body.
			if (!jNode.isNone()) {
				
				ChildrenData childrenDaTa = new ChildrenData();
				// Numeric fields go through JsonUtil.getStringToInt; text fields are read directly
				// with getChild(...).getString().
				childrenDaTa.setChildID(JsonUtil.getStringToInt(jNode, "ChildID"));
				childrenDaTa.setParent(JsonUtil.getStringToInt(jNode, "Parent"));
				childrenDaTa.setRelationship(JsonUtil.getStringToInt(jNode, "Relationship"));
				childrenDaTa.setRelationshipName(jNode.getChild("RelationshipName").getString());
				childrenDaTa.setChildName(jNode.getChild("ChildName").getString());
				childrenDaTa.setHeadImage(jNode.getChild("HeadImage").getString());
				childrenDaTa.setSchoolID(JsonUtil.getStringToInt(jNode, "SchoolID"));
				childrenDaTa.setSchoolName(jNode.getChild("SchoolName").getString());
				childrenDaTa.setPushTag(jNode.getChild("PushTag").getString());
				childrenDaTa.setClassID(JsonUtil.getStringToInt(jNode, "ClassID"));
				childrenDaTa.setClassName(jNode.getChild("ClassName").getString());
				childrenDaTa.setDistrictName(jNode.getChild("DistrictName").getString());
				
				ApplicationData applicationData = ApplicationData.getInstance();
				
				// Finds the cached child with the same ID and swaps in the new record at the same
				// index, so list order is kept.
				for (int i = 0; i < applicationData.getChildrenDatas().size(); i++) {
					
					ChildrenData cData = applicationData.getChildrenDatas().get(i);									
					
					if (cData.getChildID() == childrenDaTa.getChildID()) {
						// The current-selection flag is not read from the reply, so it is carried
						// over from the old entry; if that entry was current, the new record also
						// becomes ApplicationData's current child data.
						if (cData.isCurrentSelect()) {
							childrenDaTa.setCurrentSelect(true);
							applicationData.setCurrentChildData(childrenDaTa);
						}					
						// Removing and then adding at index i keeps the position, and break
						// follows so the loop never continues over the changed list.
						applicationData.getChildrenDatas().remove(i);
						applicationData.getChildrenDatas().add(i, childrenDaTa);	
						
						break;					
					}						
				}
				
				// If no cached child had the returned ID, the list is left alone but success is
				// still reported with the new record.
				if (requestListener != null) {
					requestListener.onRequestComplete(ResponseStatus.success, childrenDaTa);
				}				
			}else{
				
				if (requestListener != null) {
					requestListener.onRequestComplete(ResponseStatus.netError, null);
				}
			}
			
		}else{
			RequestErrorUtil.showRequestError("net_error");
		}
	}

}
