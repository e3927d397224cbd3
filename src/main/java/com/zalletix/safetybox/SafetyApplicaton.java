/*
 * Does process-wide set-up when the application starts: it gives the application context to
 * NetCheck, Storage, RequestErrorUtil and the ApplicationData singleton, then has UmengPushUtil
 * handle notifications.
 */
package com.zalletix.safetybox;

import android.app.Application;

import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.net.NetCheck;
import com.zalletix.safetybox.util.RequestErrorUtil;
import com.zalletix.safetybox.util.Storage;
import com.zalletix.safetybox.util.UmengPushUtil;

/**
 * 自定义的Application类
 */
public class SafetyApplicaton extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		NetCheck.setContext(this);
		Storage.setContext(this);
		RequestErrorUtil.setContext(this);	//设置错误发生信息上下文
		ApplicationData.getInstance().setContext(this);		//设置数据共享的上下文
		UmengPushUtil.getInstance().dealWithNotification(this);		//处理通知的方法
	}
	
}
