/*
 * Lays its children side by side, each exactly as wide and tall as the layout, and pages between
 * them by scrolling. A touch is intercepted only after a horizontal move beyond the touch slop, so
 * a tap still reaches a child. After that, onTouchEvent drags the scroll position, and on release
 * snapToPage picks a page, stores it in mCurPage and tells the listener. onLayout scrolls back to
 * mCurPage so the same page stays shown after a size change.
 */
package com.zalletix.safetybox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 引导页：子View一屏一页横向排列，拖动或快速滑动后停在上一页、下一页或最近的一页
 */
public class MyScrollLayout extends ViewGroup {

	public interface OnViewChangeListener {
		void OnViewChange(int position);
	}

	private OnViewChangeListener mListener;
	/**
	 * This is the index of the page shown. snapToPage keeps it within 0 to childCount - 1.
	 */
	private int mCurPage;
	private float mDownX, mLastX;
	private long mDownTime;
	private int mTouchSlop;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		scrollTo(mCurPage * w, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDownTime = ev.getEventTime();
		}
		// 横向移动超过阈值时接管触摸（最后一页的按钮仍可点击）
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int w = getWidth();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The scroll moves opposite to the finger. Clamping holds it between the first and
			// last page, so 3 pages of width 480 give a range of 0 to 960.
			int x = (int) (getScrollX() + mLastX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, (getChildCount() - 1) * w)), 0);
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = ev.getX() - mDownX;
			// 速度超过0.5像素/毫秒算快速滑动
			float v = dx / Math.max(1, ev.getEventTime() - mDownTime);
			// Without a fling the nearest page wins: scrollX 700 at width 480 gives (700 + 240) /
			// 480 = 1. A speed above 0.5 px/ms moves one page from mCurPage instead, so a 150 px
			// swipe to the right in 200 ms gives 0.75 and goes back a page. The max(1, ...) avoids
			// dividing by zero.
			int page = w == 0 ? mCurPage : (getScrollX() + w / 2) / w;
			if (v > 0.5f) {
				page = mCurPage - 1;
			} else if (v < -0.5f) {
				page = mCurPage + 1;
			}
			snapToPage(page);
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		// Clamping turns a fling past the first or last page into staying put. The listener is
		// called even when the page does not change.
		mCurPage = Math.max(0, Math.min(page, getChildCount() - 1));
		scrollTo(mCurPage * getWidth(), 0);
		if (mListener != null) {
			mListener.OnViewChange(mCurPage);
		}
	}
}
