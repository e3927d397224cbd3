/*
 * Sends a POST of name-value pairs to a URL on a background thread and reports to a NetCallback on
 * the UI thread. requestStart comes before the request, and requestResutl after it with the
 * result.
 */
package com.zalletix.safetybox.net;

import android.os.AsyncTask;

import com.zalletix.safetybox.data.RequestResult;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

/**
 * 异步网络请求
 *
 */
public class AsyncTaskNetRequest extends AsyncTask<String, Integer, RequestResult> {
	static ExecutorService s = Executors.newCachedThreadPool();

	private String hoemUrl;
	private List<NameValuePair> paramlist;
	private NetCallback netCallback;

	public AsyncTaskNetRequest(String hoemUrl, List<NameValuePair> paramlist, NetCallback callback) {
		super();
		this.hoemUrl = hoemUrl;
		this.paramlist = paramlist;
		this.netCallback = callback;
	}

	@Override
	protected RequestResult doInBackground(String... params) {
		// Whatever RequestResult the helper returns goes to the callback unchanged.
		return HttpRequest.getUnencryptPostRequest(hoemUrl, paramlist);
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		netCallback.requestResutl(result);
	}

	/**
	 * The varargs reach doInBackground but are never read there.
	 */
	public AsyncTask<String, Integer, RequestResult> executeFull(String... params) {
		return execute(params);
	}

	@Override
	protected void onPreExecute() {
		netCallback.requestStart();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	}
}
