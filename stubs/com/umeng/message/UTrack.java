// Stand-in for the Umeng push SDK: click tracking, which reports nowhere here.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static UTrack sUTrack;

	public static synchronized UTrack getInstance(Context context) {
		if (sUTrack == null) {
			sUTrack = new UTrack();
		}
		return sUTrack;
	}

	/**
	 * Empty; the SDK reports the click.
	 */
	public void trackMsgClick(UMessage message) {
	}
}
