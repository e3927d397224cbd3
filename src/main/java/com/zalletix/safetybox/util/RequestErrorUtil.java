/*
 * Shows a server result code as a one-button alert whose text is the localized message for that
 * code. setContext supplies the strings and setCurrentActivity the host, and both must be called
 * before showRequestError. The alert appears only while an activity is registered, and the
 * registration is cleared right after showing, so each registration yields at most one alert. The
 * static isExitFinishActivity flag is handed to the dialog, which finishes the activity on
 * dismissal and resets the flag.
 */
package com.zalletix.safetybox.util;

import android.app.Activity;
import android.content.Context;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.AlertInfo;
import com.zalletix.safetybox.view.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class RequestErrorUtil {
	/**
	 * Used only for string lookups in showRequestError and getNoticeInfo, so it must be set before
	 * the first alert.
	 */
	protected static Context context;
	/**
	 * Host for the next alert; null means alerts are silently skipped.
	 */
	protected static Activity currentActivity;
	/**
	 * Read when an alert is built and reset to false by MyAlertDialog when an alert that carried
	 * it is dismissed.
	 */
	public static boolean isExitFinishActivity = false;
	
	public static void setContext(Context context){
		RequestErrorUtil.context = context;
	}
	
	public static void setCurrentActivity(Activity activity){
		RequestErrorUtil.currentActivity = activity;
	}
	
	public static void showRequestError(String info){
		if(currentActivity!=null){
			AlertInfo alertInfo = new AlertInfo();
			alertInfo.setTitle(context.getString(R.string.exercise_test_alter_title));
			alertInfo.setContent(getNoticeInfo(info));
			AlertInfo.AlertButtonInfo buttonInfo1 = new AlertInfo.AlertButtonInfo();
			buttonInfo1.setName(context.getString(R.string.alter_sure_bt));
			List<AlertInfo.AlertButtonInfo> events = new ArrayList<AlertInfo.AlertButtonInfo>();
			events.add(buttonInfo1);
			alertInfo.setEvents(events);
			MyAlertDialog ald = new MyAlertDialog(currentActivity, alertInfo);
			ald.showDialog();
			// Set after showing, which still works because the dialog reads the flag only when it
			// is dismissed.
			ald.setIsExitFinishActivity(isExitFinishActivity);
			// Consumes the registration so a burst of failing requests produces one alert, not a
			// stack of them.
			currentActivity = null;
		}
	}
	
	/**
	 * Compares info against each known code in turn and returns the string of the first match. For
	 * example, "net_error" yields R.string.net_error. Any other value, including null, falls
	 * through to the unknown-error text.
	 */
	private static String getNoticeInfo(String info){
		          return "param_err".equals(info)?context.getString(R.string.param_err):
				"success".equals(info)?context.getString(R.string.success):
				"failed".equals(info)?context.getString(R.string.failed):
				"need_login".equals(info)?context.getString(R.string.need_login):
				"login_nouserpwd".equals(info)?context.getString(R.string.login_nouserpwd):
				"login_userpwd_err".equals(info)?context.getString(R.string.login_userpwd_err):
				"login_failed".equals(info)?context.getString(R.string.login_failed):
				"login_username_exist".equals(info)?context.getString(R.string.login_username_exist):
				"login_timeout".equals(info)?context.getString(R.string.login_timeout):
				"login_user_freeze".equals(info)?context.getString(R.string.login_user_freeze):
				"user_notexist".equals(info)?context.getString(R.string.user_notexist):
				"user_add_child_fail".equals(info)?context.getString(R.string.user_add_child_fail):
				"quiz_answer_err".equals(info)?context.getString(R.string.quiz_answer_err):
				"safecommunity_publish_failed".equals(info)?context.getString(R.string.safecommunity_publish_failed):
				"safecommunity_discuss_failed".equals(info)?context.getString(R.string.safecommunity_discuss_failed):
				"net_error".equals(info)?context.getString(R.string.net_error):
				"unopne_error".equals(info)?context.getString(R.string.unopne_error):
				"login_userisphone".equals(info)?context.getString(R.string.login_userisphone):
				"login_pwd_err".equals(info)?context.getString(R.string.login_pwd_err):
				"login_noidecode".equals(info)?context.getString(R.string.login_noidecode):
				"login_idecode_err".equals(info)?context.getString(R.string.login_idecode_err):
				context.getString(R.string.unkonw_error); 
	}
}
