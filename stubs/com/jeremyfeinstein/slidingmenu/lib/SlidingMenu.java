// Stand-in for the SlidingMenu library's SlidingMenu: a menu view behind the content, shown by moving the content right.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 菜单在下、内容在上。打开时内容右移，只留左侧behindOffset宽的一条；点这条内容即关闭。
 * 打开/关闭都是立即完成，没有动画。
 */
public class SlidingMenu extends FrameLayout {
	/** 在内容任意位置横滑即可打开 */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private View mMenu, mContent;
	private Drawable mShadow;
	private int mShadowWidth, mOffset, mTouchMode, mShift;
	private boolean mOpen, mEnabled = true;
	private float mDownX, mDownY;
	private int mSlop;

	public SlidingMenu(Context context) {
		super(context);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Each call adds the view, so a second call leaves two content views; the SlidingMenu
	 * library's setContent removes the old one first.
	 */
	public void setContent(View view) {
		mContent = view;
		addView(view);
		setOpen(mOpen);
	}

	public void setMenu(View view) {
		mMenu = view;
		addView(view, 0);
		setOpen(mOpen);
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	/** 打开时内容露出的宽度 */
	public void setBehindOffsetRes(int resId) {
		mOffset = getResources().getDimensionPixelSize(resId);
		setOpen(mOpen);
	}

	public void setFadeDegree(float degree) {
		// 没有滑动过程，静止时菜单不淡化
	}

	public void setSlidingEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return mOpen;
	}

	public void toggle() {
		setOpen(!mOpen);
	}

	public void showContent() {
		setOpen(false);
	}

	private void setOpen(boolean open) {
		mOpen = open;
		mShift = open ? Math.max(0, getWidth() - mOffset) : 0;
		if (mMenu != null) {
			mMenu.setVisibility(open ? VISIBLE : INVISIBLE);
		}
		if (mContent != null) {
			mContent.setTranslationX(mShift);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setOpen(mOpen);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOpen && mShadow != null) {
			mShadow.setBounds(mShift - mShadowWidth, 0, mShift, getHeight());
			mShadow.draw(canvas);
		}
	}

	/** 横滑：关闭时向右滑打开（FULLSCREEN模式），打开时向左滑关闭 */
	private boolean isSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		// Outside FULLSCREEN a swipe never opens the menu; the library's default margin mode opens
		// it from a strip at the edge.
		return mEnabled && Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
				&& (mOpen ? dx < 0 : dx > 0 && mTouchMode == TOUCHMODE_FULLSCREEN);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			// 打开时点到露出的内容：交给自己处理（关闭）
			return mOpen && ev.getX() >= mShift;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && isSwipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (isSwipe(ev)) {
				toggle();
			} else if (mOpen && ev.getX() >= mShift && Math.abs(ev.getX() - mDownX) <= mSlop) {
				showContent();
			}
		}
		return true;
	}
}
