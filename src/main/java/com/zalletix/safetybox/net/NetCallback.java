/*
 * Receives requestStart before a request runs and requestResutl with its outcome afterwards.
 */
package com.zalletix.safetybox.net;

import com.zalletix.safetybox.data.RequestResult;

public interface NetCallback {
	void requestStart();

	void requestResutl(RequestResult result);
}
