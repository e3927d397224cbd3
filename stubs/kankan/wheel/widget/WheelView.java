// Stand-in for the kankan Android wheel widget's WheelView.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalletix.safetybox.R;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

/**
 * 竖直显示当前项及上下各两项，当前项居中并以wheel_val标出。上下拖动每40dp换一项，快速滑动多换几项。
 * 当前项改变（拖动或setCurrentItem）时通知所有OnWheelChangedListener。
 */
public class WheelView extends LinearLayout {
	private static final int ROWS = 5;

	private WheelViewAdapter mAdapter;
	private List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();
	private int mCurrent;
	private int mRowHeight;
	private float mDrag;
	private GestureDetector mGesture;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundResource(R.drawable.wheel_bg);
		mRowHeight = (int) (40 * getResources().getDisplayMetrics().density);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mDrag = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// 手指上移，后面的项移到中间
				mDrag += distanceY;
				int rows = (int) (mDrag / mRowHeight);
				mDrag -= rows * mRowHeight;
				move(rows);
				return true;
			}

			// Jumps at once; the library scrolls there with animation.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// 每秒1000像素多转一项
				move((int) (-velocityY / 1000));
				return true;
			}
		});
		showItems();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		showItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mListeners.add(listener);
	}

	/** 无适配器、无数据、越界或与当前项相同时不做任何事 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || index < 0 || index >= mAdapter.getItemsCount() || index == mCurrent) {
			return;
		}
		int old = mCurrent;
		mCurrent = index;
		showItems();
		for (OnWheelChangedListener listener : mListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private void move(int rows) {
		if (rows != 0 && mAdapter != null) {
			setCurrentItem(Math.max(0, Math.min(mAdapter.getItemsCount() - 1, mCurrent + rows)));
		}
	}

	/**
	 * Rows are rebuilt only on a new adapter or item; nothing watches the adapter's data, unlike
	 * kankan's wheel.
	 */
	private void showItems() {
		removeAllViews();
		for (int i = mCurrent - ROWS / 2; i <= mCurrent + ROWS / 2; i++) {
			View row = mAdapter == null ? null : mAdapter.getItem(i, null, this);
			if (row == null) {
				row = new View(getContext());
			}
			if (i == mCurrent) {
				row.setBackgroundResource(R.drawable.wheel_val);
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, mRowHeight));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}
}
