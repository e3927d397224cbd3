// Stand-in for the SlidingMenu library's SlidingFragmentActivity: a support-v4 FragmentActivity with a sliding menu behind its content.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 窗口内容是一个SlidingMenu，setContentView的布局放在上层，setBehindContentView的布局放在下层，
 * 两者都在窗口里，所以findViewById和Fragment容器id都能找到菜单里的View。
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;
	private SlidingActivityHelper mHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		mHelper = new SlidingActivityHelper(mSlidingMenu);
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Only this overload goes into the menu; setContentView(View) replaces the whole window,
		// unlike the library.
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	/** 菜单布局，用本Activity作Context加载（android:onClick指向本Activity） */
	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public SlidingActivityHelper getHelper() {
		return mHelper;
	}

	public void toggle() {
		mSlidingMenu.toggle();
	}
}
