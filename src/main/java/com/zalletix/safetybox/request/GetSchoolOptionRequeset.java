/*
 * Fetches school choices for a Parent value, together with the current user and child IDs, and
 * hands them to a listener as SchoolOptionData objects. The caller sets a listener and a Parent,
 * then calls doRequest. AsyncTaskNetRequest returns the result to requestResutl. That method
 * checks the link state, shows an error message on failure, and on success converts each JSON
 * array element into an ID, an IsSchool value and a Name.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.data.RequestResult;
import com.zalletix.safetybox.data.SchoolOptionData;
import com.zalletix.safetybox.json.JNode;
import com.zalletix.safetybox.net.AsyncTaskNetRequest;
import com.zalletix.safetybox.net.NetCallback;
import com.zalletix.safetybox.util.JsonUtil;
import com.zalletix.safetybox.util.RequestErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetSchoolOptionRequeset extends BaseRequest implements NetCallback {

	public static final String ACTION = "User/ListSchools";
	protected RequestListener requestListener;
	protected RequestInfo requestInfo;
	/**
	 * Sent as the Parent parameter. It defaults to 0 if setParam is not called.
	 */
	protected int Parent;

	public enum ResponseStatus {
		success, netUnOpenError, netError
	}

	public interface RequestListener {
		public void onRequestComplete(ResponseStatus status, List<SchoolOptionData> datas);
	}

	public void setRequestListener(RequestListener requestListener) {
		this.requestListener = requestListener;
	}

	public void setParam(int Parent) {
		this.Parent = Parent;
	}

	public void doRequest() {

		requestInfo = new RequestInfo();

		ApplicationData appData = ApplicationData.getInstance();

		String url = MyApplication.BASE_URL
				+ GetSchoolOptionRequeset.ACTION;
		List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
		paramlist.add(new BasicNameValuePair("UserID", String.valueOf(appData
				.getUserId())));
		paramlist.add(new BasicNameValuePair("ChildID", String.valueOf(appData
				.getChildId())));
		paramlist.add(new BasicNameValuePair("Parent", String.valueOf(Parent)));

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
		// A null result is treated as a network error. The listener gets netError with a null
		// list, and the message is shown further down.
		if (result == null
				|| result.getLinkState() == RequestResult.LinkState.NetErro
				) {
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
			
			// A reply that JNode reports as isNone is reported as netError with no list.
			JNode jNode = new JNode(result.getResultStr());
			
			if (jNode.isNone() == false) {
				
				List<SchoolOptionData> datas = new ArrayList<SchoolOptionData>();
				
				// Elements are read by index, so the list keeps the server's order. ID and
				// IsSchool are converted through JsonUtil.getStringToInt, and Name is read as a
				// string.
				for (int i = 0; i < jNode.length(); i++) {
					JNode temp = jNode.getChild(i);
					SchoolOptionData data = new SchoolOptionData();
					data.setId(JsonUtil.getStringToInt(temp, "ID"));
					// IsSchool is stored as an int. This code passes it through without checking
					// it.
					data.setIsSchool(JsonUtil.getStringToInt(temp, "IsSchool"));
					data.setName(temp.getChild("Name").getString());
					datas.add(data);
				}
				

				if (requestListener != null) {
					// The listener receives the new list. It is empty, not null, when the array
					// has no elements.
					requestListener.onRequestComplete(ResponseStatus.success, datas);
				}
			}else {
				if (requestListener != null) {
					requestListener.onRequestComplete(ResponseStatus.netError, null);
				}
			}

		}
	}

}
