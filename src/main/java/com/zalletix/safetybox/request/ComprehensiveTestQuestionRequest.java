/*
 * Loads the questions of one comprehensive test exam from Quiz/ListQuizs and delivers them to a
 * RequestListener as TestQuestionData. setParam stores the exam ID, and doRequest sends it with
 * the user and child IDs from ApplicationData through an AsyncTaskNetRequest that calls back into
 * this object. requestResutl then turns the outcome into one of the three statuses.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.data.RequestResult;
import com.zalletix.safetybox.data.RequestResult.LinkState;
import com.zalletix.safetybox.data.TestQuestionData;
import com.zalletix.safetybox.net.AsyncTaskNetRequest;
import com.zalletix.safetybox.net.NetCallback;
import com.zalletix.safetybox.util.JsonUtil;
import com.zalletix.safetybox.util.RequestErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 综合测试题目的请求
 */
public class ComprehensiveTestQuestionRequest extends BaseRequest implements  NetCallback {
	public static final String ACTION = "Quiz/ListQuizs";
	
	public interface RequestListener {
		public void onRequestComplete(ResponseStatus responseStatus,List<TestQuestionData> datas);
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
	 * Sent as ExamID; it stays 0 unless setParam runs before doRequest, in which case ExamID=0
	 * goes out.
	 */
	protected int examID;
	
	public ComprehensiveTestQuestionRequest() {
	}
	
	public void setParam(int examID) {
		this.examID = examID;
	}

	public void doRequest() {
		// A new RequestInfo is made per call, so a second doRequest on this instance overwrites
		// the record of the first.
		requestInfo = new RequestInfo();
		ApplicationData appData = ApplicationData.getInstance();
		String url = MyApplication.BASE_URL+ACTION;
		List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
		paramlist.add(new BasicNameValuePair("UserID", String.valueOf(appData.getUserId())));// 用户ID
		paramlist.add(new BasicNameValuePair("ChildID", String.valueOf(appData.getChildId())));// 应用ID
		paramlist.add(new BasicNameValuePair("ExamID", String.valueOf(examID)));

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
		// Failure paths give the listener null rather than an empty list, so listeners must check
		// the status before using datas.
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
		// NetUnOpne passes this test, so it reaches the message below after its listener call;
		// null and NetErro fall through to the final else.
		if (result != null && result.getLinkState() != LinkState.NetErro) { // 网络正常
			if (result.getLinkState() == LinkState.NetUnOpne) {
				RequestErrorUtil.showRequestError("unopne_error");
			} else {
		    	if(requestInfo != null){
		    		requestInfo.result = result.getResultStr();
		    	}

				// Success is reported with whatever the parser returns; the status does not depend
				// on the list's content.
				List<TestQuestionData> datas = JsonUtil.getComprehensiveTestQuestionDataJson(result.getResultStr());
	           
				if (requestListener != null) {
					requestListener.onRequestComplete(ResponseStatus.success,datas);
				}
				
			}
		} else {
			RequestErrorUtil.showRequestError("net_error");
		}
	}
}
