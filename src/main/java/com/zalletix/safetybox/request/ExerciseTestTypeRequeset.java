/*
 * Fetches the practice quiz types available to the current user and child from Quiz/ListQuizType
 * and hands the parsed ExerciseTestTypeData list to a listener. Only the two IDs from
 * ApplicationData are sent, so no setParam step is needed before doRequest. The
 * AsyncTaskNetRequest calls requestResutl on this object, which reports exactly one status per
 * result and shows an error message on failure.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.ExerciseTestTypeData;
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
 * 同步练习测试类型的请求
 */
public class ExerciseTestTypeRequeset  extends BaseRequest implements NetCallback {
	public static final String ACTION = "Quiz/ListQuizType";
	
	public interface RequestListener {
		public void onRequestComplete(ResponseStatus responseStatus,List<ExerciseTestTypeData> datas);
	}

	public enum ResponseStatus {
		success, netUnOpenError, netError
	}



    protected RequestListener requestListener;
	public void setRequestListener(RequestListener requestListener) {
		this.requestListener = requestListener;
	}

	/**
	 * Records the URL, the parameters and, on success, the raw body of the latest call.
	 */
	protected RequestInfo requestInfo;

	public ExerciseTestTypeRequeset() {
	}

	public void doRequest() {
		requestInfo = new RequestInfo();
		ApplicationData appData = ApplicationData.getInstance();
		String url = MyApplication.BASE_URL+ACTION;
		List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
		paramlist.add(new BasicNameValuePair("UserID", String.valueOf(appData.getUserId())));// 用户ID
		paramlist.add(new BasicNameValuePair("ChildID", String.valueOf(appData.getChildId())));// 应用ID

		if (requestInfo != null) {
			requestInfo.url = url;
			requestInfo.params = paramlist.toString();
		}

		// Passing this as the callback ties the reply to this instance's listener and requestInfo.
		AsyncTaskNetRequest request = new AsyncTaskNetRequest(url, paramlist,this);
		request.executeFull();
	}

	@Override
	public void requestStart() {
		
	}

	@Override
	public void requestResutl(RequestResult result) {
		// Example: a RequestResult in state NetErro gives the listener netError and null, and then
		// the final else shows net_error.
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
				// By this point the listener has already received netUnOpenError from the check
				// above.
				RequestErrorUtil.showRequestError("unopne_error");
			} else {
		    	if(requestInfo != null){
		    		requestInfo.result = result.getResultStr();
		    	}

				// Success is reported whatever the parser returns for the body.
				List<ExerciseTestTypeData> datas = JsonUtil.getExerciseTestTypeDataJson(result.getResultStr());
	           
				if (requestListener != null) {
					requestListener.onRequestComplete(ResponseStatus.success,datas);
				}
				
			}
		} else {
			RequestErrorUtil.showRequestError("net_error");
		}
	}
}
