// Stand-in for the SlidingMenu library's SlidingActivityHelper: Back handling and on/off switch of the activity's menu.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.KeyEvent;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {
	private SlidingMenu mSlidingMenu;

	/**
	 * Takes the menu itself; the library's helper is built from the activity.
	 */
	SlidingActivityHelper(SlidingMenu menu) {
		mSlidingMenu = menu;
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingMenu.setSlidingEnabled(enabled);
	}

	/** 菜单打开时按返回键关闭菜单并返回true，否则返回false */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
			return true;
		}
		return false;
	}
}
