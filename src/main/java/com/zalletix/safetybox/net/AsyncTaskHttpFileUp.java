/*
 * Uploads text fields, image files and video files to one URL through HttpFileUpTool on a
 * background thread. It reports to a NetCallback on the UI thread: requestStart before the upload
 * and requestResutl with the outcome after it.
 */
package com.zalletix.safetybox.net;

import android.os.AsyncTask;

import com.zalletix.safetybox.data.RequestResult;
import com.zalletix.safetybox.util.HttpFileUpTool;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步网络请求
 *
 */
public class AsyncTaskHttpFileUp extends AsyncTask<String, Integer, RequestResult> {
	static ExecutorService s = Executors.newCachedThreadPool();

	private String hoemUrl;
	private Map<String, String> strParams;
	private Map<String, File> imagesParams;
	private Map<String, File> videosParams;
	private String imagesParamName;
	private NetCallback netCallback;

	/**
	 * 网络连接回调
	 * @param hoemUrl 网络地址
	 * @param strParams 文字参数
	 * @param imagesParams 照片
	 * @param videosParams 视频
	 * @param callback 回调*/
	public AsyncTaskHttpFileUp(String hoemUrl, Map<String, String> strParams, Map<String, File> imagesParams,String imagesParamName, Map<String, File> videosParams,
			NetCallback callback) {
		super();
		this.hoemUrl = hoemUrl;
		this.strParams = strParams;
		this.imagesParams = imagesParams;
		this.netCallback = callback;
		this.imagesParamName = imagesParamName;
		this.videosParams = videosParams;
	}

	@Override
	protected RequestResult doInBackground(String... params) {
		// The result keeps its default link state unless the tool returns a response string; a
		// null response is still delivered to the callback, just not marked Success.
		RequestResult reResult = new RequestResult();
		String reusltStr = HttpFileUpTool.post(hoemUrl, strParams, imagesParams,imagesParamName, videosParams);
		
		if (reusltStr != null) {
			reResult.setResultStr(reusltStr);
			reResult.setLinkState(RequestResult.LinkState.Success);
		}
		return reResult;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		netCallback.requestResutl(result);
	}

	/**
	 * Passes the varargs through to execute; doInBackground reads none of them, since all request
	 * data comes from the constructor.
	 */
	public AsyncTask<String, Integer, RequestResult> executeFull(String... params) {
		return execute(params);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground starts.
		netCallback.requestStart();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}
}
