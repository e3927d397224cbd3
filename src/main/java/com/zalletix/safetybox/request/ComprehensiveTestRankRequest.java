/*
 * Requests the ranking for one comprehensive test exam from Quiz/ListQuizRanks and hands the
 * parsed ComrehensiveTestRankData list to a listener. The exam ID is set with setParam and sent
 * alongside the user and child IDs from ApplicationData, and the AsyncTaskNetRequest reports back
 * to requestResutl on this same object. A null or failed result gives netError, an unopened
 * network gives netUnOpenError, and anything else gives success with parsed data.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.ComrehensiveTestRankData;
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
 * 综合测试排名的请求
 */
public class ComprehensiveTestRankRequest extends BaseRequest implements  NetCallback {
	public static final String ACTION = "Quiz/ListQuizRanks";
	
	public interface RequestListener {
		public void onRequestComplete(ResponseStatus responseStatus,List<ComrehensiveTestRankData> datas);
	}

	public enum ResponseStatus {
		success, netUnOpenError, netError
	}

	protected RequestListener requestListener;

	public void setRequestListener(RequestListener requestListener) {
		this.requestListener = requestListener;
	}
	protected RequestInfo requestInfo;
	
	/**
	 * Defaults to 0; setParam has to come before doRequest, or the request carries ExamID=0.
	 */
	protected int examID;
	public ComprehensiveTestRankRequest() {
	}
	
	public void setParam(int examID) {
		this.examID = examID;
	}

	public void doRequest() {
		requestInfo = new RequestInfo();
		ApplicationData appData = ApplicationData.getInstance();
		String url = MyApplication.BASE_URL+ACTION;
		List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
		paramlist.add(new BasicNameValuePair("UserID", String.valueOf(appData.getUserId())));// 用户ID
		paramlist.add(new BasicNameValuePair("ChildID", String.valueOf(appData.getChildId())));// 应用ID
		paramlist.add(new BasicNameValuePair("ExamID", String.valueOf(examID)));

		// RequestInfo keeps the URL and a text form of the parameters, for example [UserID=5,
		// ChildID=2, ExamID=7].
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
		// The listener call comes first and the error message second, because net_error is only
		// shown in the trailing else.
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
		if (result != null && result.getLinkState() != LinkState.NetErro) { // 网络正常
			if (result.getLinkState() == LinkState.NetUnOpne) {
				RequestErrorUtil.showRequestError("unopne_error");
			} else {
		    	// Only a successful reply stores its body; on the error paths requestInfo.result
		    	// is not touched.
		    	if(requestInfo != null){
		    		requestInfo.result = result.getResultStr();
		    	}

				List<ComrehensiveTestRankData> datas = JsonUtil.getComrehensiveTestRankDataJson(result.getResultStr());
	           
				// With no listener set, the parsed list is dropped, though the body was still
				// saved above.
				if (requestListener != null) {
					requestListener.onRequestComplete(ResponseStatus.success,datas);
				}
				
			}
		} else {
			RequestErrorUtil.showRequestError("net_error");
		}
	}
}
