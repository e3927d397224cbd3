/*
 * Small helpers: a time-based click debounce and app version lookups through PackageManager.
 */
package com.zalletix.safetybox.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Util {
	private static long lastClickTime;
	/**
	 * Returns true for a call within 500 ms of the last accepted call; only accepted calls move
	 * the timestamp. Calls at 0, 300 and 600 ms give false, true, false, because 600 is measured
	 * against 0. The state is shared app-wide, so any two guarded clicks debounce each other.
	 */
	public synchronized static boolean isFastClick() {
	    long time = System.currentTimeMillis();   
	    if ( time - lastClickTime < 500) {  
	        return true;   
	    }   
	    lastClickTime = time;
	    return false;
	}
	
	public static String getVersionCode(Activity activity){
		// versionCode is turned into a string by concatenating it with "".
		return getPackageInfo(activity).versionCode+"";
	}
	
	public static String getVersionName(Activity activity){
		return getPackageInfo(activity).versionName;
	}
	
	/**
	 * Returns null if the lookup throws, after printing the stack trace.
	 */
	private static PackageInfo getPackageInfo(Activity activity) {
		PackageInfo pi = null;

		try {
			PackageManager pm = activity.getPackageManager();
			pi = pm.getPackageInfo(activity.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);

			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pi;
	}
}
