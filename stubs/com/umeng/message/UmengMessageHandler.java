// Stand-in for the Umeng push SDK: the handler that turns an arriving message into a notification.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public void dealWithNotificationMessage(Context context, UMessage msg) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify((int) System.currentTimeMillis(), getNotification(context, msg));
	}

	public Notification getNotification(Context context, UMessage msg) {
		return new NotificationCompat.Builder(context).setSmallIcon(getSmallIconId(context, msg))
				.setLargeIcon(getLargeIcon(context, msg)).setContentTitle(msg.title)
				.setContentText(msg.text).setTicker(msg.ticker).setAutoCancel(true).build();
	}

	public Bitmap getLargeIcon(Context context, UMessage msg) {
		return BitmapFactory.decodeResource(context.getResources(), getSmallIconId(context, msg));
	}

	public int getSmallIconId(Context context, UMessage msg) {
		return context.getApplicationInfo().icon;
	}
}
