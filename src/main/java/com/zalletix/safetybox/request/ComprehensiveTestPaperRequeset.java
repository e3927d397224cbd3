/*
 * Fetches the comprehensive test paper list for the current user and child from Quiz/ListQuizExams
 * and passes the parsed list to a RequestListener. doRequest reads both IDs from the
 * ApplicationData singleton, records the URL and parameters in a new RequestInfo, and starts an
 * AsyncTaskNetRequest with this object as its NetCallback, so the reply comes back through
 * requestResutl. The listener is only read when the reply is handled, so it should be set before
 * doRequest.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.ComprehensiveTestPaperData;
import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.data.RequestResult;
import com.zalletix.safetybox.data.RequestResult.LinkState;
import com.zalletix.safetybox.net.AsyncTaskNetRequest;
import com.zalletix.safetybox.net.NetCallback;
import com.zalletix.safetybox.util.JsonUtil;
import com.zalletix.safetybox.util.RequestErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 综合测试试卷的请求
 */
public class ComprehensiveTestPaperRequeset  extends BaseRequest implements  NetCallback {
	public static final String ACTION = "Quiz/ListQuizExams";
	
	public interface RequestListener {
		public void onRequestComplete(ResponseStatus responseStatus,List<ComprehensiveTestPaperData> datas);
	}

	public enum ResponseStatus {
		success, netUnOpenError, netError
	}


	protected RequestListener requestListener;

	public void setRequestListener(RequestListener requestListener) {
		this.requestListener = requestListener;
	}

	/**
	 * Replaced on every doRequest, so it only describes the latest call; requestResutl fills in
	 * its result on success.
	 */
	protected RequestInfo requestInfo;

	public ComprehensiveTestPaperRequeset() {
	}

	public void doRequest() {
		requestInfo = new RequestInfo();
		ApplicationData appData = ApplicationData.getInstance();
		String url = MyApplication.BASE_URL+ACTION;
		// The list's toString is stored below, giving text such as [UserID=5, ChildID=2].
		List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
		paramlist.add(new BasicNameValuePair("UserID", String.valueOf(appData.getUserId())));// 用户ID
		paramlist.add(new BasicNameValuePair("ChildID", String.valueOf(appData.getChildId())));// 应用ID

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
		// A null result is treated as a network error: the listener gets netError with null data,
		// and the else at the end also shows net_error.
		if (result == null || result.getLinkState() == LinkState.NetErro){
			if (requestListener != null) {
				requestListener.onRequestComplete(ResponseStatus.netError, null);
			}
		}
		if (result != null && result.getLinkState() == LinkState.NetUnOpne){
			if (requestListener != null) {
				requestListener.onRequestComplete(ResponseStatus.netUnOpenError, null);
			}
		}
		// Each state leads to exactly one listener call: NetUnOpne was already reported above and
		// only shows unopne_error here, and any other state is taken as success.
		if (result != null && result.getLinkState() != LinkState.NetErro) { // 网络正常
			if (result.getLinkState() == LinkState.NetUnOpne) {
				RequestErrorUtil.showRequestError("unopne_error");
			} else {
		    	if(requestInfo != null){
		    		requestInfo.result = result.getResultStr();
		    	}

				List<ComprehensiveTestPaperData> datas = JsonUtil.getComprehensiveTestPaperDataJson(result.getResultStr());
	           
				if (requestListener != null) {
					requestListener.onRequestComplete(ResponseStatus.success,datas);
				}
				
			}
		} else {
			RequestErrorUtil.showRequestError("net_error");
		}
	}
}
