/*
 * Shows a received push message as a one-button alert on the activity registered through
 * setCurrentActivity. The registration is cleared after one alert, so later messages are ignored
 * until an activity registers again. Pressing the button records the click with UTrack and
 * broadcasts the "update_fastplay" action.
 */
package com.zalletix.safetybox.util;

import android.app.Activity;
import android.content.Intent;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.AlertInfo;
import com.zalletix.safetybox.view.MyAlertDialog;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class ShowPuchMassageUtil {
	/**
	 * Host for the next message alert; null means messages are not shown in-app.
	 */
	protected static Activity currentActivity;
	
	public static void setCurrentActivity(Activity activity){
		ShowPuchMassageUtil.currentActivity = activity;
	}
	
	public static void showMassage(final UMessage message){
		if(currentActivity!=null){
			AlertInfo alertInfo = new AlertInfo();
			alertInfo.setTitle(message.title);
			alertInfo.setContent(message.text);
			AlertInfo.AlertButtonInfo buttonInfo1 = new AlertInfo.AlertButtonInfo();
			buttonInfo1.setName(currentActivity.getString(R.string.alter_sure_bt));
			List<AlertInfo.AlertButtonInfo> events = new ArrayList<AlertInfo.AlertButtonInfo>();
			events.add(buttonInfo1);
			alertInfo.setEvents(events);
			MyAlertDialog ald = new MyAlertDialog(currentActivity, alertInfo);
			ald.showDialog();
			// Attached after showDialog; this works because MyAlertDialog reads the listener only
			// when a button is released.
			ald.setButtonClickListener(new MyAlertDialog.ButtonClickListener() {
				@Override
				public void onSecondButtonClick(Activity pActivity) {
					
				}
				
				@Override
				public void onFirstButtonClick(Activity pActivity) {
					// Runs after the dialog has already dismissed itself, since MyAlertDialog
					// dismisses before calling the listener. pActivity is the activity the dialog
					// was built with.
					UTrack.getInstance(pActivity.getApplicationContext()).trackMsgClick(message);
					Intent mIntent = new Intent("update_fastplay");
					pActivity.sendBroadcast(mIntent);
				}
			});
			currentActivity = null;
		}
	}
}
