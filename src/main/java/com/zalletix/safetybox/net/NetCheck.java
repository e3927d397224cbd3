/*
 * Checks network connectivity through static methods that ask ConnectivityManager about the Wi-Fi
 * and mobile networks. setContext must be called before any check, because each check uses the
 * stored static context; if it is still null, the call throws NullPointerException.
 */
package com.zalletix.safetybox.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**网络限制监测*/
public class NetCheck {

	protected static Context context;

	/**设置context
	 */
	public static void setContext(Context context) {
		NetCheck.context = context;
	}

	/**判断网络可用性
	 * @return 网络是否可用 
	 */
	public static boolean isNetVaild() {
		// True when either network type passes its own check.
		return isWifiVaild()||isMobileVaild();
	}
	
	/**判断wifi可用性
	 * @return wifi是否可用 
	 */
	public static boolean isWifiVaild() {
		ConnectivityManager mConnMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null NetworkInfo means the device has no such network type; otherwise the network must
		// be both available and connected.
		return mWifi != null && mWifi.isAvailable() && mWifi.isConnected();
	}
	
	/**判断2G3G网络可用性
	 * @return mobile是否可用 
	 */
	public static boolean isMobileVaild() {
		ConnectivityManager mConnMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mMobile = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return mMobile != null && mMobile.isAvailable() && mMobile.isConnected();
	}
}
