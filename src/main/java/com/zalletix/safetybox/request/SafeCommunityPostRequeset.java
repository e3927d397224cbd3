/*
 * Publishes a safety-community post as a multipart upload. Caller-supplied string fields, image
 * files and video files go to AsyncTaskHttpFileUp, with UserID and ChildID added from
 * ApplicationData. setParam must supply a mutable strParams map before doRequest, because
 * doRequest writes into it. The reply is judged only by whether it equals
 * "safecommunity_publish_failed"; every other reply on a working connection is success.
 */
package com.zalletix.safetybox.request;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.data.RequestResult;
import com.zalletix.safetybox.json.JNode;
import com.zalletix.safetybox.net.AsyncTaskHttpFileUp;
import com.zalletix.safetybox.net.NetCallback;
import com.zalletix.safetybox.util.RequestErrorUtil;

import java.io.File;
import java.util.Map;

/**
 * 给安全社区发帖
 * 
 */
public class SafeCommunityPostRequeset extends BaseRequest implements
		NetCallback {

	/**
	 * Action
	 */
	public static final String ACTION = "Safecommunity/PublishNote";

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

	protected RequestInfo requestInfo;

	private Map<String, File> imageFiles; // form图片文件
	private Map<String, File> videoFiles; // form视频文件
	private Map<String, String> strParams; // string类型参数

	/**
	 * Keeps references to the caller's maps rather than copies. doRequest later adds UserID and
	 * ChildID to strParams, so the caller sees those keys afterwards. A null strParams throws at
	 * that point.
	 */
	public void setParam(Map<String, String> strParams,
			Map<String, File> imageFiles, Map<String, File> videoFiles) {
		this.strParams = strParams;
		this.imageFiles = imageFiles;
		this.videoFiles = videoFiles;
	}

	public void doRequest() {
        requestInfo = new RequestInfo();
		// 获取一些数据信息
		ApplicationData appData = ApplicationData.getInstance();
		// 请求地址
		String url = MyApplication.BASE_URL + ACTION;
		// 请求参数
		strParams.put("UserID", String.valueOf(appData.getUserId()));
		strParams.put("ChildID", String.valueOf(appData.getChildId()));
		// Only the URL is recorded; params stays unset here because the fields are handed to the
		// upload task as maps rather than a name-value list.
		if (requestInfo != null) {
			requestInfo.url = url;
		}
		AsyncTaskHttpFileUp post = new AsyncTaskHttpFileUp(url, strParams,
				imageFiles, "Images", videoFiles, this); // 必须 formName 对应服务器Action
															// File
															// 参数的名字，否则服务器得不到文件
		post.executeFull();
	}

	@Override
	public void requestStart() {

	}

	@Override
	public void requestResutl(RequestResult result) {
		// A null or NetErro result notifies netError here and then shows "net_error" in the final
		// else. NetUnOpne notifies netUnOpenError below and then shows "unopne_error".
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
				// Only this exact failure text yields netError; an empty or any other reply is
				// reported as success.
				if ("safecommunity_publish_failed".equals(result
						.getResultStr())) {
					JNode jNode = new JNode(result.getResultStr());
					if (requestListener != null) {
						requestListener.onRequestComplete(ResponseStatus.netError);
					}
				} else {
					if (requestListener != null) {
						requestListener.onRequestComplete(ResponseStatus.success);
					}
				}
			}
		} else {
			RequestErrorUtil.showRequestError("net_error");
		}
	}

}
