/*
 * Adds a pull-to-refresh header above a ListView. The constructor inflates the header and inserts
 * it as child 0, and onFinishInflate takes child 1 as the list and listens to its touches. While
 * the list is at its top, a downward drag grows the header to half the finger's travel. Releasing
 * past mRefreshDistance sets mRefreshing, shows the progress header and calls onRefresh, and the
 * header then stays until finishRefreshing. finishRefreshing also stores the time under
 * "updated_at" plus the id from setOnRefreshListener, which showHeader reads back.
 */
package com.zalletix.safetybox.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalletix.safetybox.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新：包着一个ListView（头部之后的第二个子View）。列表在顶部时下拉显示头部，
 * 松开时拉够距离则调用onRefresh，直到finishRefreshing才收起头部。
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private View mHeader, mArrow, mProgress;
	private TextView mDescription, mUpdatedAt;
	private ListView mListView;
	private PullToRefreshListener mListener;
	private SharedPreferences mPrefs;
	private int mId;
	/** 松开即刷新的下拉距离 */
	private int mRefreshDistance;
	private float mDownY;
	/**
	 * This is the current header height in pixels. 0 means no pull is in progress, which the move,
	 * up and cancel cases test.
	 */
	private int mPull;
	private boolean mRefreshing;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// 60 dp is converted to pixels, for example 120 px at density 2.
		mRefreshDistance = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		mArrow = mHeader.findViewById(R.id.arrow);
		mProgress = mHeader.findViewById(R.id.progress_bar);
		mDescription = (TextView) mHeader.findViewById(R.id.description);
		mUpdatedAt = (TextView) mHeader.findViewById(R.id.updated_at);
		mHeader.setVisibility(GONE);
		addView(mHeader, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must declare a ListView as its first child; otherwise this cast or the next
		// call fails.
		mListView = (ListView) getChildAt(1);
		mListView.setOnTouchListener(this);
	}

	/**
	 * @param id 区分各界面的上次更新时间
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	/** 刷新结束（成功或失败），收起头部 */
	public void finishRefreshing() {
		if (mRefreshing) {
			// Only a refresh that was actually started records a time, so calling this while idle
			// just hides the header.
			mPrefs.edit().putLong("updated_at" + mId, System.currentTimeMillis()).commit();
		}
		mRefreshing = false;
		mHeader.setVisibility(GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While a refresh runs, touches go to the list as usual and no new pull can start.
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getRawY();
			mPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			View first = mListView.getChildAt(0);
			// Until a pull starts, a list scrolled away from its top keeps scrolling. Resetting
			// mDownY means a later pull is measured from the point where the list reached its top.
			if (mPull == 0 && first != null && (mListView.getFirstVisiblePosition() > 0 || first.getTop() < 0)) {
				// 列表不在顶部，正常滚动
				mDownY = event.getRawY();
				return false;
			}
			// The header gets half the finger's travel, so a 120 px drag gives a 60 px header.
			// Dragging back to or above the start hides the header and hands the touches back to
			// the list.
			int pull = Math.max(0, (int) (event.getRawY() - mDownY) / 2);
			if (pull == 0) {
				mPull = 0;
				mHeader.setVisibility(GONE);
				return false;
			}
			if (mPull == 0) {
				// 开始下拉：取消列表的按下状态
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				// The cancel clears the list's pressed row, so the pull is not later taken as a
				// click on it.
				mListView.onTouchEvent(cancel);
				cancel.recycle();
			}
			mPull = pull;
			showHeader(mPull, mPull >= mRefreshDistance ? "释放立即刷新" : "下拉可以刷新");
			mArrow.setRotation(mPull >= mRefreshDistance ? 180 : 0);
			// Consuming the move keeps the list from scrolling while the header is pulled.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPull == 0) {
				break;
			}
			// With no listener, a full pull collapses like a short one, so the view never stays in
			// the refreshing state.
			if (mPull >= mRefreshDistance && mListener != null) {
				mRefreshing = true;
				showHeader(mRefreshDistance, "正在刷新…");
				mListener.onRefresh();
			} else {
				mHeader.setVisibility(GONE);
			}
			mPull = 0;
			return true;
		}
		return false;
	}

	private void showHeader(int height, String text) {
		// The height is written into the existing layout params and applied by requestLayout. The
		// arrow and spinner swap on mRefreshing, so that flag must be set before the refreshing
		// header is shown, as the up case does.
		mHeader.getLayoutParams().height = height;
		mHeader.setVisibility(VISIBLE);
		mHeader.requestLayout();
		mArrow.setVisibility(mRefreshing ? GONE : VISIBLE);
		mProgress.setVisibility(mRefreshing ? VISIBLE : GONE);
		mDescription.setText(text);
		// A stored time of 0 means no refresh has finished yet for this id.
		long t = mPrefs.getLong("updated_at" + mId, 0);
		mUpdatedAt.setText(t == 0 ? "暂未更新过" : "上次更新于" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t)));
	}
}
