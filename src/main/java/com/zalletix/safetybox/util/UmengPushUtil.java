/*
 * Sets up Umeng push around a lazily created singleton that holds the PushAgent.
 * dealWithNotification must run before init or any tag call, because it is what assigns
 * mPushAgent. It installs a handler that also shows every notification in-app through
 * ShowPuchMassageUtil, and it builds a custom layout for builder_id 1. init enables push, reports
 * app start and registers tags. Tag add, delete and reset each run in their own AsyncTask, and
 * their results are discarded.
 */
package com.zalletix.safetybox.util;

import android.app.Notification;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.zalletix.safetybox.R;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

public class UmengPushUtil {
	protected static UmengPushUtil sUmengPushUtil;
	
	/**
	 * Lazy creation without synchronization, so it is meant to be called from one thread.
	 */
	public static UmengPushUtil getInstance(){
		if(sUmengPushUtil==null){
			sUmengPushUtil = new UmengPushUtil();
		}
		return sUmengPushUtil;
	}
	
	/**
	 * Null until dealWithNotification runs.
	 */
	public PushAgent mPushAgent;
	
	/**
	 * pushTag is a comma-separated list passed on to addPushTag.
	 */
	public void init(String pushTag) {
		mPushAgent.enable();
		mPushAgent.onAppStart();
		addPushTag(pushTag);
	}
	
	public void dealWithNotification(Context context){
		mPushAgent = PushAgent.getInstance(context);
		//设置为true,允许在集成Push SDK的时候，在LogCat 打印出调试信息
        mPushAgent.setDebugMode(true);
        
		UmengMessageHandler messageHandler = new UmengMessageHandler(){
			@Override
			public void dealWithNotificationMessage(Context context, final UMessage msg) {
				// The default handling runs first; the in-app alert appears only if an activity is
				// registered with ShowPuchMassageUtil.
				super.dealWithNotificationMessage(context, msg);
				ShowPuchMassageUtil.showMassage(msg);
			}
			
		    @Override
		    public Notification getNotification(Context context, UMessage msg) {
		    	Notification mNotification;
		        // builder_id comes from the message; 1 selects the custom RemoteViews layout, and
		        // any other value falls back to the SDK's default notification.
		        switch (msg.builder_id) {
			        case 1:
				        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), 
				        		R.layout.umeng_push_notification_view);
				        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
				        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
				        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, 
				        		getLargeIcon(context, msg));
				        myNotificationView.setImageViewResource(R.id.notification_small_icon, 
				        		getSmallIconId(context, msg));
				        builder.setContent(myNotificationView);
				        // The title, text and ticker are also set on the builder, alongside the
				        // custom view, and auto-cancel removes the notification when tapped.
				        builder.setContentTitle(msg.title).setContentText(msg.text).setTicker(msg.ticker).setAutoCancel(true);
				        mNotification = builder.build();
				        // The custom view is assigned straight onto the built Notification as its
				        // content view.
				        mNotification.contentView = myNotificationView;
			        break;
			        default:
		        	    //其他builder_id使用默认通知样式
			        	mNotification = super.getNotification(context, msg); 
		        }
		        return mNotification;
		    }
		};
		mPushAgent.setMessageHandler(messageHandler);
	}
	
	/**
	 * The tag is split on commas in the task, so "a,b" registers the tags "a" and "b".
	 */
	public void addPushTag(String pushTag){
		new AddTagTask(pushTag).execute();
	}
	
	public void deletePushTag(String pushTag){
		new DeletTagTask(pushTag).execute();
	}
	
	public void resetPushTag(){
		new DeletAllTagTask().execute();
	}
	
	/**
	 * Splits the tags up front, then calls TagManager.add on a background thread. Its result,
	 * either the Result text or "Fail" after an exception, goes to an empty onPostExecute.
	 */
	class AddTagTask extends AsyncTask<Void, Void, String> {
		String tagString;
		String[] tags;
		public AddTagTask(String tag){
			this.tagString = tag;
			this.tags = tagString.split(",");
		}
		@Override
		protected String doInBackground(Void... params) {
			String s = null;
			try {
			//通过TagManager添加tag列表
				TagManager.Result result = mPushAgent.getTagManager().add(tags);
				s = result.toString();
			} catch (Exception e) {
				e.printStackTrace();
				s = "Fail";
			}
			return s;
		}
		@Override
		protected void onPostExecute(String s) {
		}
	}
	
	/**
	 * Same shape as AddTagTask but removes the listed tags.
	 */
	class DeletTagTask extends AsyncTask<Void, Void, String> {
		String tagString;
		String[] tags;
		public DeletTagTask(String tag){
			this.tagString = tag;
			this.tags = tagString.split(",");
		}
		@Override
		protected String doInBackground(Void... params) {
		    String s = null;
			try {
			//通过TagManager删除tag列表
			    TagManager.Result result = mPushAgent.getTagManager().delete(tags);
			    s = result.toString();
			} catch (Exception e) {
			    e.printStackTrace();
			    s = "Fail";
			}
			return s;
		}
		@Override
		protected void onPostExecute(String s) {
		}
	}
	
	/**
	 * Calls TagManager.reset to clear every tag for this device on a background thread; the
	 * outcome is discarded.
	 */
	class DeletAllTagTask extends AsyncTask<Void, Void, String> {
		public DeletAllTagTask(){
		}
		@Override
		protected String doInBackground(Void... params) {
		    String s = null;
			try {
			//通过TagManager重置tag列表
			    TagManager.Result result = mPushAgent.getTagManager().reset();
			    s = result.toString();
			} catch (Exception e) {
			    e.printStackTrace();
			    s = "Fail";
			}
			return s;
		}
		@Override
		protected void onPostExecute(String s) {
		}
	}
}
