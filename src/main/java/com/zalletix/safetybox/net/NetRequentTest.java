/*
 * Sends a fixed sample request with three parameters through AsyncTaskNetRequest. The response
 * string is logged only when the result's link state is Success; failures are dropped without a
 * message.
 */
package com.zalletix.safetybox.net;

import android.util.Log;

import com.zalletix.safetybox.data.RequestResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NetRequentTest {
	public static void unEncryptionRequest() {
		List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
		paramlist.add(new BasicNameValuePair("UserID", "1"));
		paramlist.add(new BasicNameValuePair("ChildID", "1"));
		paramlist.add(new BasicNameValuePair("QuizType", "1"));
		AsyncTaskNetRequest request = new AsyncTaskNetRequest(
				"http://203.0.113.5/safety/index.php/Quiz/ListQuizTraining",
				paramlist, new NetCallback() {

					@Override
					public void requestStart() {

					}

					@Override
					public void requestResutl(RequestResult result) {
						if (result.getLinkState() == RequestResult.LinkState.Success) {
							Log.e("******************", result.getResultStr());
						}
					}
				});
		// Like any AsyncTask, this must be started from the UI thread.
		request.executeFull();
	}
}
