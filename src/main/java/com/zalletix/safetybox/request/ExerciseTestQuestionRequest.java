/*
 * Loads practice questions of one quiz type from Quiz/ListQuizTraining and delivers them as
 * TestQuestionData through a RequestListener. The quiz type from setParam is sent with the user
 * and child IDs read from ApplicationData, and doRequest starts an AsyncTaskNetRequest whose
 * callback is this object. requestResutl maps the link state to a status, parses the body only on
 * success, and shows an error message for both failure states.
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
 * 同步练习题目的请求
 */
public class ExerciseTestQuestionRequest extends BaseRequest implements  NetCallback {
	public static final String ACTION = "Quiz/ListQuizTraining";
	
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
	 * Sent as QuizType; if setParam was never called, the value goes out as 0.
	 */
	protected int quizType;
	
	public ExerciseTestQuestionRequest() {
	}
	
	public void setParam(int quizType) {
		this.quizType = quizType;
	}

	public void doRequest() {
		requestInfo = new RequestInfo();
		ApplicationData appData = ApplicationData.getInstance();
		String url = MyApplication.BASE_URL+ACTION;
		List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
		paramlist.add(new BasicNameValuePair("UserID", String.valueOf(appData.getUserId())));// 用户ID
		paramlist.add(new BasicNameValuePair("ChildID", String.valueOf(appData.getChildId())));// 应用ID
		paramlist.add(new BasicNameValuePair("QuizType", String.valueOf(quizType)));// 测试类型

		// Always true right after the assignment above; the stored text looks like [UserID=5,
		// ChildID=2, QuizType=3].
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
		// netError and netUnOpenError both come with null data; only success carries a list.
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
		// Covers every non-null state except NetErro, so NetUnOpne lands here too and shows its
		// message after the listener has been told.
		if (result != null && result.getLinkState() != LinkState.NetErro) { // 网络正常
			if (result.getLinkState() == LinkState.NetUnOpne) {
				RequestErrorUtil.showRequestError("unopne_error");
			} else {
		    	if(requestInfo != null){
		    		requestInfo.result = result.getResultStr();
		    	}

				// Parsed with the exercise-specific JsonUtil method, even though the item type
				// matches the comprehensive question request.
				List<TestQuestionData> datas = JsonUtil.getExerciseTestQuestionDataJson(result.getResultStr());
	           
				if (requestListener != null) {
					requestListener.onRequestComplete(ResponseStatus.success,datas);
				}
				
			}
		} else {
			RequestErrorUtil.showRequestError("net_error");
		}
	}
}
