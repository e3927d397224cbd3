/*
 * Sends a delete for one safety-community note, identified by SCID, together with the current user
 * and child IDs from ApplicationData. It reports the outcome through a RequestListener. Callers
 * set the listener and call setParam before doRequest. doRequest posts through AsyncTaskNetRequest
 * with this object as the NetCallback, so requestResutl runs when the reply arrives. Only the
 * exact reply text "success" counts as success; any other reply on a working connection is
 * reported as netError.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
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
 * 删除留言 
 * 
 */
public class SafeCommunityNotesDeleteRequeset extends BaseRequest implements
		NetCallback {

	/**
	 * Action
	 */
	public static final String ACTION = "Safecommunity/DeleteNotes";

	/**
	 * 监听回调
	 */
	protected RequestListener requestListener;

	public void setRequestListener(RequestListener requestListener) {
		this.requestListener = requestListener;
	}

	/**
	 * 请求服务器返回结果
	 */
	public enum ResponseStatus {
		success, netUnOpenError, netError;
	}

	/**
	 * 请求结果监听
	 * 
	 */
	public interface RequestListener {
		void onRequestComplete(ResponseStatus responseStatus);
	}

	/**
	 * Created fresh in each doRequest and filled with the URL, the parameter list's toString and
	 * later the raw reply text; it stays null until doRequest has run.
	 */
	protected RequestInfo requestInfo;

	protected int SCID;
	
	/**
	 * 是否在错误对话框点击确定之后退出当前类所在的Activity
	 */
	protected boolean isFinishExitActivity;

	/**
	 * Only stores the values; nothing is sent until doRequest, and isFinishExitActivity is used
	 * only after a successful delete.
	 */
	public void setParam(int SCID,boolean isFinishExitActivity) {
		this.SCID = SCID;
		this.isFinishExitActivity = isFinishExitActivity;
	}

	public void doRequest() {
        requestInfo = new RequestInfo();
		// 获取一些数据信息
		ApplicationData appData = ApplicationData.getInstance();
		// 请求地址
		String url = MyApplication.BASE_URL + ACTION;
		// 请求参数
		List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
		paramlist.add(new BasicNameValuePair("UserID", String.valueOf(appData
				.getUserId())));
		paramlist.add(new BasicNameValuePair("ChildID", String.valueOf(appData
				.getChildId())));
		// SCID goes out as its decimal string, for example 42 becomes "42"; if setParam was never
		// called the int default sends "0".
		paramlist.add(new BasicNameValuePair("SCID", String.valueOf(SCID)));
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
		// These checks are not exclusive. A null or NetErro result gives the listener netError
		// here and then also reaches the final else, which shows "net_error". A NetUnOpne result
		// gives netUnOpenError below and then shows "unopne_error".
		if (result == null || result.getLinkState() == RequestResult.LinkState.NetErro) {
			if (requestListener != null) {
				requestListener.onRequestComplete(ResponseStatus.netError);
			}
		}
		if (result != null && result.getLinkState() == RequestResult.LinkState.NetUnOpne) {
			if (requestListener != null) {
				requestListener.onRequestComplete(ResponseStatus.netUnOpenError);
			}
		}
		if (result != null && result.getLinkState() != RequestResult.LinkState.NetErro) {
			if (result.getLinkState() == RequestResult.LinkState.NetUnOpne) {
				RequestErrorUtil.showRequestError("unopne_error");
			} else {
				if (requestInfo != null) {
					requestInfo.result = result.getResultStr();
				}
				boolean isSuccess = false;
				if ("success".equals(result.getResultStr())) {
					isSuccess = true;
					// RequestErrorUtil.isExitFinishActivity is shared static state; it is written
					// only on success, so a failed delete leaves whatever value it already held.
					RequestErrorUtil.isExitFinishActivity = isFinishExitActivity;
				}
				if (isSuccess) {
					if (requestListener != null) {
						requestListener.onRequestComplete(ResponseStatus.success);
					}
				} else {
					// Any reply that is not exactly equal to "success", including an empty string,
					// is reported as netError even though the connection worked.
					if (requestListener != null) {
						requestListener.onRequestComplete(ResponseStatus.netError);
					}
				}
				@SuppressWarnings("unused")
				JNode jNode = new JNode(result.getResultStr());
			}
		} else {
			RequestErrorUtil.showRequestError("net_error");
		}
	}


}
