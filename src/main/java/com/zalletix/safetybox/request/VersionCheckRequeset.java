/*
 * Sends the app's version code and name to the server's update-check action and reports the
 * outcome to one RequestListener. Call setParam and setRequestListener before doRequest. doRequest
 * starts an AsyncTaskNetRequest with this object as its NetCallback, so requestResutl receives the
 * reply later. The reply's NeddUpdate field decides whether the listener gets success with the
 * download URL. Every other outcome reaches it as an error status with an empty string.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.data.RequestResult;
import com.zalletix.safetybox.json.JNode;
import com.zalletix.safetybox.net.AsyncTaskNetRequest;
import com.zalletix.safetybox.net.NetCallback;
import com.zalletix.safetybox.util.RequestErrorUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发送版本号检测请求
 */
public class VersionCheckRequeset extends BaseRequest implements NetCallback {

	protected String versionCode;			//	app版本号
	protected String versionName;
	
	public static final String ACTION = "Update/Check";
	
	public interface RequestListener{
		public void onRequestComplete(ResponseStatus status, String des);
	}
	
	/**
	 * 返回状态
	 */
	public enum ResponseStatus{
		success, netUnOpenError, netError
	}
	
	/**
	 * Rebuilt on every doRequest. It records the URL, the string form of the parameter list and,
	 * once the reply arrives, the raw reply text.
	 */
	protected RequestInfo requestInfo;
	protected RequestListener requestListener;
	
	/**
	 * @param requestListener the requestListener to set
	 */
	public void setRequestListener(RequestListener requestListener) {
		this.requestListener = requestListener;
	}
	
	/**
	 * 设置要检测的版本号和版本名.
	 * */
	public void setParam(String versionCode, String versionName) {
		this.versionCode = versionCode;
		this.versionName = versionName;
	}
	
	public void doRequest() {
		requestInfo = new RequestInfo();
		String url = MyApplication.BASE_URL + ACTION;
		List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
		// The parameters carry whatever setParam last stored, so setParam must run before
		// doRequest.
		paramlist.add(new BasicNameValuePair("VersionCode", versionCode));
		paramlist.add(new BasicNameValuePair("VersionName", versionName));
		
		if (requestInfo != null) {
			requestInfo.url = url;
			requestInfo.params = paramlist.toString();
		}
		AsyncTaskNetRequest request = new AsyncTaskNetRequest(url, paramlist, this);
		request.executeFull();
	}
	
	public void requestStart() {
	}
	
	/**
	 * 结果处理：解析JSON，需要升级时返回下载地址
	 * */
	@Override
	public void requestResutl(RequestResult result) {
		
		// 返回结果错误提示-------网络异常
		if ((result == null || result.getLinkState() == RequestResult.LinkState.NetErro) && requestListener != null) {
			// A null result counts as a network error. The listener hears netError here, and the
			// else branch below also shows the net_error message.
			requestListener.onRequestComplete(ResponseStatus.netError , "");
		}
		
		// 返回结果错误提示-------网络未连接
		if (result != null && result.getLinkState() == RequestResult.LinkState.NetUnOpne && requestListener != null) {
			// With no connection the listener hears netUnOpenError. The block below then shows the
			// unopne_error message and returns before any parsing.
			requestListener.onRequestComplete(ResponseStatus.netUnOpenError, "");
		}
		
		
		if (result != null && result.getLinkState() != RequestResult.LinkState.NetErro) {
			// 网络是否连接
			if (result.getLinkState() == RequestResult.LinkState.NetUnOpne) {
				RequestErrorUtil.showRequestError("unopne_error");
				return;
			}

			if (requestInfo != null) {
				requestInfo.result = result.getResultStr();
			}
			
			JNode response = new JNode(result.getResultStr());
			if (!response.isNone()) {
				
				// Only the exact string "1" counts as needing an update. Any other value, or a
				// reply for which isNone() is true, falls through to the netError call below, so
				// "no update" and "bad reply" reach the listener the same way.
				String neddUpdate = response.getChild("NeddUpdate").getString();
				
				// 1 表示需要升级
				if ("1".equals(neddUpdate) && requestListener != null) {
					requestListener.onRequestComplete(ResponseStatus.success, response.getChild("DownloadUrl").getString());
					return;
				}
			}
			
			if (requestListener != null) {
				requestListener.onRequestComplete(ResponseStatus.netError , "");
			}
			
		} else {
			// 网络异常
			RequestErrorUtil.showRequestError("net_error");
		}
	}

}
