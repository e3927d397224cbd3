/*
 * Lets any request subclass hand the current activity to RequestErrorUtil, which shows their error
 * messages.
 */
package com.zalletix.safetybox.request;

import android.app.Activity;

import com.zalletix.safetybox.util.RequestErrorUtil;

public class BaseRequest {
	public void setActivity(Activity activity){
		RequestErrorUtil.setCurrentActivity(activity);
	}
}
