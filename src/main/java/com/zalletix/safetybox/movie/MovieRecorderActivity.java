/*
 * Records a video while the shoot button is held down, then returns RESULT_OK to the calling
 * activity. An orientation listener keeps a code from 1 to 4 up to date, and that code is passed
 * to MovieRecorderView.record when recording starts. Both the recorder's finish callback and a
 * long enough release post to the handler, which calls finishActivity. The isFinish flag stops
 * that finish once the instance state has been saved.
 */
package com.zalletix.safetybox.movie;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zalletix.safetybox.BaseActivity;
import com.zalletix.safetybox.R;
import com.zalletix.safetybox.SafeCommunityPostActivity;

/**
 * Desc:录像
 */
public class MovieRecorderActivity extends BaseActivity {
	private MovieRecorderView mRecorderView;
	private Button mShootBtn;
	/**
	 * Gates finishActivity: it is set true in onResume and false in onSaveInstanceState.
	 */
	private boolean isFinish = true;
	/**
	 * Orientation code handed to record(): 1, 2 or 3 for the listener's quarter turns, and 4 for
	 * upright or unknown; it starts at 4 until the listener reports.
	 */
	protected int orientation = 4;
	protected OrientationEventListener mScreenOrientationEventListener;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			finishActivity();

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movie_recorder_activity);
		mRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
		mShootBtn = (Button) findViewById(R.id.shoot_button);

		mShootBtn.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Pressing starts recording with the orientation code current at that moment.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					mRecorderView
							.record(new MovieRecorderView.OnRecordFinishListener() {
								@Override
								public void onRecordFinish() {

									handler.sendEmptyMessage(1);

								}
							},orientation);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					// On release, a time count above 1 finishes the screen; a count of 0 or 1
					// stops the recorder, shows a "too short" toast and leaves the activity open.
					if (mRecorderView.getTimeCount() > 1) {
						handler.sendEmptyMessage(1);
					} else {
						mRecorderView.stop();
						Toast.makeText(activity, "视频录制时间太短", Toast.LENGTH_SHORT)
								.show();
					}
				}
				// Consuming every event, including ACTION_DOWN, is what lets this listener receive
				// the later ACTION_UP.
				return true;
			}
		});
		
		mScreenOrientationEventListener = new OrientationEventListener(
				activity) {
			public void onOrientationChanged(int degrees) {
				// Example: 90 degrees gives 1, 180 gives 2, 270 gives 3, and 10, 330 or the
				// unknown value -1 all fall through to 4.
				if (45 <= degrees && 135 > degrees) {
					orientation = 1;
				} else if (135 <= degrees && 225 > degrees) {
					orientation = 2;
				} else if (225 <= degrees && 315 > degrees) {
					orientation = 3;
				} else {
					orientation = 4;
				}
			}
		};
		
		mScreenOrientationEventListener.enable();
	}

	@Override
	public void onResume() {
		super.onResume();
		isFinish = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// After the state is saved, a late finish message no longer calls finish, and any
		// recording in progress is stopped.
		isFinish = false;
		mRecorderView.stop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mScreenOrientationEventListener.disable();
		super.onDestroy();
	}

	/**
	 * 录像结束后finish
	 */
	private void finishActivity() {
		// When isFinish is false this does nothing, so no result is set.
		if (isFinish) {
			mRecorderView.stop();
			Intent intent = new Intent(activity,
					SafeCommunityPostActivity.class);
			activity.setResult(RESULT_OK, intent);
			activity.finish();
		}
	}
}
