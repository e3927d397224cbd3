/*
 * Fetches a Start/Size slice of the fast-play list from FastPlay/ListFastPlays and hands it to a
 * listener as FastPlayData. setParam stores the window, and doRequest sends it as Start and Size
 * together with the user and child IDs. The AsyncTaskNetRequest then calls requestResutl on this
 * object with the outcome. That method reports netError, netUnOpenError or success, and shows an
 * error message for both failure states.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.FastPlayData;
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
 * 工作快播List请求
 */
public class FastPlayListDataRequest extends BaseRequest implements NetCallback {
	public static final String ACTION = "FastPlay/ListFastPlays";
	
	public interface RequestListener {
		public void onRequestComplete(ResponseStatus responseStatus,List<FastPlayData> datas);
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
	 * Both default to 0; set them with setParam before doRequest, or the request asks for Start=0
	 * and Size=0.
	 */
	protected int start;
	protected int size;
	
	public FastPlayListDataRequest() {
	}
	
	public void setParam(int start,int size) {
		this.start = start;
		this.size = size;
	}

	public void doRequest() {
		requestInfo = new RequestInfo();
		ApplicationData appData = ApplicationData.getInstance();
		String url = MyApplication.BASE_URL+ACTION;
		List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
		paramlist.add(new BasicNameValuePair("UserID", String.valueOf(appData.getUserId())));// 用户ID
		paramlist.add(new BasicNameValuePair("ChildID", String.valueOf(appData.getChildId())));// 应用ID
		// Values go out as decimal text; for example, setParam(20, 10) sends Start=20 and Size=10.
		paramlist.add(new BasicNameValuePair("Start", String.valueOf(start)));// 开始
		paramlist.add(new BasicNameValuePair("Size", String.valueOf(size)));// 条数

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
		// A missing result is handled like NetErro: the listener gets netError with null data, and
		// then the net_error message is shown.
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
		// Every non-null state other than NetErro reaches here; NetUnOpne only shows its message,
		// and every other state counts as success.
		if (result != null && result.getLinkState() != LinkState.NetErro) { // 网络正常
			if (result.getLinkState() == LinkState.NetUnOpne) {
				RequestErrorUtil.showRequestError("unopne_error");
			} else {
		    	if(requestInfo != null){
		    		requestInfo.result = result.getResultStr();
		    	}

				List<FastPlayData> datas = JsonUtil.getFastPlayListDataJson(result.getResultStr());
	           
				// Only the listener receives the parsed slice; this class keeps just the raw body
				// in requestInfo.
				if (requestListener != null) {
					requestListener.onRequestComplete(ResponseStatus.success,datas);
				}
				
			}
		} else {
			RequestErrorUtil.showRequestError("net_error");
		}
	}
}
