/*
 * Retrieves the wrong-answer explanations for one quiz result from Quiz/ListWrongExams and passes
 * them to a listener as ComrehensiveTestWrongExamData. The request is keyed by a quiz result ID,
 * which is set through setParam and sent as QuizResultID together with the user and child IDs.
 * doRequest hands the parameters to an AsyncTaskNetRequest that calls requestResutl here, where
 * the link state picks success, netUnOpenError or netError.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.ComrehensiveTestWrongExamData;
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
 * 综合测试错误题目解答的请求
 */
public class ComprehensiveTestWrongExamRequest extends BaseRequest implements NetCallback {
	public static final String ACTION = "Quiz/ListWrongExams";
	
	public interface RequestListener {
		public void onRequestComplete(ResponseStatus responseStatus, List<ComrehensiveTestWrongExamData> datas);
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
	 * Sent as QuizResultID; it is zero unless setParam is called before doRequest.
	 */
	protected int quizResultID;
	
	public ComprehensiveTestWrongExamRequest() {
	}
	
	public void setParam(int quizResultID) {
		this.quizResultID = quizResultID;
	}

	public void doRequest() {
		requestInfo = new RequestInfo();
		ApplicationData appData = ApplicationData.getInstance();
		String url = MyApplication.BASE_URL+ACTION;
		// The order of additions is the order in the stored text, for example [UserID=5,
		// ChildID=2, QuizResultID=40].
		List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
		paramlist.add(new BasicNameValuePair("UserID", String.valueOf(appData.getUserId())));// 用户ID
		paramlist.add(new BasicNameValuePair("ChildID", String.valueOf(appData.getChildId())));// 应用ID
		paramlist.add(new BasicNameValuePair("QuizResultID", String.valueOf(quizResultID)));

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
		// Null covers the case where no RequestResult came back at all; it is handled the same way
		// as NetErro.
		if (result == null || result.getLinkState() == LinkState.NetErro){
			if (requestListener != null) {
				requestListener.onRequestComplete(ResponseStatus.netError, null);
			}
		}
		// NetUnOpne gets its own status so callers can tell an unopened network from a failed
		// link; the unopne_error message follows below.
		if (result != null && result.getLinkState() == LinkState.NetUnOpne){
			if (requestListener != null) {
				requestListener.onRequestComplete(ResponseStatus.netUnOpenError, null);
			}
		}
		if (result != null && result.getLinkState() != LinkState.NetErro) { // 网络正常
			if (result.getLinkState() == LinkState.NetUnOpne) {
				RequestErrorUtil.showRequestError("unopne_error");
			} else {
		    	// requestInfo is only set by doRequest, so this guard covers a result arriving on
		    	// an instance where doRequest was never called.
		    	if(requestInfo != null){
		    		requestInfo.result = result.getResultStr();
		    	}

				List<ComrehensiveTestWrongExamData> datas = JsonUtil.getComrehensiveTestWrongExamDataJson(result.getResultStr());
	           
				if (requestListener != null) {
					requestListener.onRequestComplete(ResponseStatus.success,datas);
				}
				
			}
		} else {
			RequestErrorUtil.showRequestError("net_error");
		}
	}
}
