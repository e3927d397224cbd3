/*
 * Fetches one page of knowledge entries of a given type for the current user and child, and passes
 * the parsed list to a listener. Call setRequestListener and setParam(typeId, start, size) first,
 * then doRequest. doRequest posts the five values through AsyncTaskNetRequest, which calls back
 * requestResutl. That method checks the link state, shows an error message on failure, and on
 * success lets JsonUtil.getKnowledgeBaseSafeListDataJson turn the reply into the list.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.KnowledgeBaseSafeListData;
import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.data.RequestResult;
import com.zalletix.safetybox.net.AsyncTaskNetRequest;
import com.zalletix.safetybox.net.NetCallback;
import com.zalletix.safetybox.util.JsonUtil;
import com.zalletix.safetybox.util.RequestErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class KnowledgeBaseSafeListRequeset extends BaseRequest implements
		NetCallback {

	public static final String ACTION = "Knowledge/ListSafekmowleages";
	protected RequestListener requestListener;
	protected RequestInfo requestInfo;
	/**
	 * These three values are sent unchanged as TypeID, Start and Size. All three are 0 if setParam
	 * never runs.
	 */
	protected int typeID;
	protected int start;
	protected int size;

	public enum ResponseStatus {
		success, netUnOpenError, netError
	}

	public interface RequestListener {
		public void onRequestComplete(ResponseStatus status,
				List<KnowledgeBaseSafeListData> datas);
	}

	public void setRequestListener(RequestListener requestListener) {
		this.requestListener = requestListener;
	}

	/**
	 * Only stores the values. They take effect when the next doRequest runs.
	 */
	public void setParam(int typeId, int start, int size) {
		this.typeID = typeId;
		this.start = start;
		this.size = size;

	}

	public void doRequest() {

		requestInfo = new RequestInfo();

		ApplicationData appData = ApplicationData.getInstance();

		String url = MyApplication.BASE_URL
				+ KnowledgeBaseSafeListRequeset.ACTION;
		List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
		paramlist.add(new BasicNameValuePair("UserID", String.valueOf(appData
				.getUserId())));
		paramlist.add(new BasicNameValuePair("ChildID", String.valueOf(appData
				.getChildId())));
		paramlist.add(new BasicNameValuePair("TypeID", String.valueOf(typeID)));
		paramlist.add(new BasicNameValuePair("Start", String.valueOf(start)));
		// For example, setParam(2, 20, 10) sends TypeID=2, Start=20 and Size=10. Moving to another
		// page means calling setParam again with a new start before doRequest.
		paramlist.add(new BasicNameValuePair("Size", String.valueOf(size)));

		if (requestInfo != null) {
			requestInfo.url = url;
			requestInfo.params = paramlist.toString();
		}

		AsyncTaskNetRequest request = new AsyncTaskNetRequest(url, paramlist,
				this);
		request.executeFull();

	}

	@Override
	public void requestStart() {
	}

	@Override
	public void requestResutl(RequestResult result) {
		// A null result counts as netError. Failure notices pass a null list, so callers must
		// check the status first.
		if (result == null
				|| result.getLinkState() == RequestResult.LinkState.NetErro) {
			if (requestListener != null) {
				requestListener.onRequestComplete(ResponseStatus.netError, null);
			}
		}
		
		if (result != null && result.getLinkState() == RequestResult.LinkState.NetUnOpne) {
			if (requestListener != null) {
				requestListener.onRequestComplete(ResponseStatus.netUnOpenError, null);
			}
		}

		if (result == null
				|| result.getLinkState() == RequestResult.LinkState.NetErro) {
			RequestErrorUtil.showRequestError("net_error");

		}else if(result.getLinkState() == RequestResult.LinkState.NetUnOpne){
			RequestErrorUtil.showRequestError("unopne_error");
		}else {

			if (requestInfo != null) {
				requestInfo.result = result.getResultStr();
			}

			// The reply is parsed by JsonUtil with no emptiness check here, and whatever list it
			// returns is reported as success.
			List<KnowledgeBaseSafeListData> datas = JsonUtil
					.getKnowledgeBaseSafeListDataJson(result.getResultStr());

			if (requestListener != null) {
				requestListener.onRequestComplete(ResponseStatus.success, datas);
			}

		}
	}

}
