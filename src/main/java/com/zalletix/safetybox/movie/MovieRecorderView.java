package com.zalletix.safetybox.movie;

import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.photo.PhotosUtil;

/**
 * 录像控件：SurfaceView上显示摄像头预览，record()把视频（MPEG-4，摄像头+麦克风）录到
 * PhotosUtil.mCurrentPhotoFile，每秒计时并走进度条，到record_max_time秒自动停止并回调。
 */
public class MovieRecorderView extends LinearLayout implements SurfaceHolder.Callback {

	public interface OnRecordFinishListener {
		void onRecordFinish();
	}

	private SurfaceView mSurfaceView;
	private ProgressBar mProgressBar;
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private OnRecordFinishListener mListener;
	private Handler mHandler = new Handler();
	private boolean mOpenCamera;
	private int mMaxTime, mWidth, mHeight;
	private int mTimeCount;

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MovieRecorderView);
		mOpenCamera = a.getBoolean(R.styleable.MovieRecorderView_is_open_camera, true);
		mMaxTime = a.getInteger(R.styleable.MovieRecorderView_record_max_time, 10);
		mWidth = a.getInteger(R.styleable.MovieRecorderView_width, 320);
		mHeight = a.getInteger(R.styleable.MovieRecorderView_height, 240);
		a.recycle();
		LayoutInflater.from(context).inflate(R.layout.movie_recorder_view, this);
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mProgressBar.setMax(mMaxTime);
		mSurfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mOpenCamera) {
			initCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
		freeCamera();
	}

	private void initCamera() {
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mSurfaceView.getHolder());
			mCamera.startPreview();
		} catch (Exception e) {
			// 没有摄像头或被占用
			e.printStackTrace();
			freeCamera();
		}
	}

	private void freeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 开始录像
	 * @param orientation 手机方向：1..4（4为竖直）
	 */
	public void record(OnRecordFinishListener listener, int orientation) {
		if (mMediaRecorder != null) {
			return;
		}
		mListener = listener;
		mTimeCount = 0;
		mProgressBar.setProgress(0);
		initCamera();
		try {
			mCamera.unlock();
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setCamera(mCamera);
			mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoSize(mWidth, mHeight);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// 后置摄像头竖直时需转90度
			mMediaRecorder.setOrientationHint((orientation + 1) * 90 % 360);
			mMediaRecorder.setOutputFile(PhotosUtil.mCurrentPhotoFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e) {
			// 无摄像头、麦克风被占用或无输出文件
			e.printStackTrace();
			stop();
			return;
		}
		mHandler.postDelayed(mTick, 1000);
	}

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			mTimeCount++;
			mProgressBar.setProgress(mTimeCount);
			if (mTimeCount >= mMaxTime) {
				stop();
				if (mListener != null) {
					mListener.onRecordFinish();
				}
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * 停止录像，可重复调用，未录像时也可调用
	 */
	public void stop() {
		mHandler.removeCallbacks(mTick);
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// 录制时间太短时stop会抛异常
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
			try {
				mCamera.lock();
			} catch (RuntimeException e) {
			}
		}
	}

	/** 已录制的秒数 */
	public int getTimeCount() {
		return mTimeCount;
	}
}
