/*
 * Runs a multiple-choice quiz for one exam. The exam id and title arrive in the starting Intent,
 * the questions are fetched from the server and shown one at a time, and the chosen answers are
 * uploaded. mCurrentTestIndex holds the navigation state; onBefor, onNext and the option click
 * handlers all read it, and getTestView redraws the question at that index into a single inflated
 * view reused for every question. Answers live in two arrays sized to the question count, one slot
 * per question. A successful upload opens ComprehensiveTestResultActivity with the result and
 * closes this screen.
 */
package com.zalletix.safetybox.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletix.safetybox.BaseActivity;
import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.ComrehensiveTestResultData;
import com.zalletix.safetybox.data.TestQuestionData;
import com.zalletix.safetybox.data.TestQuestionOptionsData;
import com.zalletix.safetybox.imageload.DrawableLoader;
import com.zalletix.safetybox.imageload.ImageLoader;
import com.zalletix.safetybox.request.ComprehensiveTestQuestionRequest;
import com.zalletix.safetybox.request.UploadComprehensiveTestResultRequeset;

import java.util.ArrayList;
import java.util.List;

/**
 * 综合测试
 */
public class ComprehensiveTestActivity extends BaseActivity {

	// 返回和标题
	protected TextView mTitleTextView; // 标题
	protected Button mGobackBt; // 返回按钮

	// 测试容器
	protected RelativeLayout mTestLayout;

	/**
	 * Stays 0 when the Intent has no comprehensive_test_exam extra. It is sent with both the
	 * question request and the upload request.
	 */
	protected int mExamId = 0;
	/**
	 * Inflated once on first use and refilled for every question, so each widget in it must be
	 * reset before a new question is drawn.
	 */
	protected View mTestView;							//	试题布局
	protected List<TestQuestionData> mTestQuestions = new ArrayList<TestQuestionData>();
	
	/**
	 * Both arrays are allocated only after the questions arrive and are indexed by question
	 * position. A slot stays null until an option of that question is tapped, and the arrays are
	 * uploaded as they stand.
	 */
	protected String[] mChooseAnswers;						//	选择的答案
	protected String[] mQuizIDs;							//	题目的id

	// 测试按钮
	protected Button mBeforBt; // 上一题
	protected Button mNextBt; // 下一题
	protected Button mSubBt; // 提交

	/**
	 * Zero-based position in mTestQuestions. The buttons keep it in range: previous is disabled at
	 * 0 and next is hidden at the last question.
	 */
	protected int mCurrentTestIndex = 0;					// 当前是题目

	protected ImageLoader imageLoader;	// 问题描述图片加载

	protected DrawableLoader drawableLoader; // 选项按钮图片加载

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_comprehensive);
		activity = this;
		initView();
		// receiveData runs after initView because it writes the title view. It runs before getData
		// so that mExamId is set when the question request is built.
		receiveData();
		getData();
	}

	/**
	 * 初始化界面
	 * */

	private void initView() {
		mTitleTextView = (TextView) findViewById(R.id.common_title_name);
		RelativeLayout goBackLayout = (RelativeLayout) findViewById(R.id.common_title_goback_layout);
		goBackLayout.setVisibility(View.VISIBLE);
		mGobackBt = (Button) findViewById(R.id.common_title_goback_bt);

		mTestLayout = (RelativeLayout) findViewById(R.id.test_comprehensive_test_layout);

		mBeforBt = (Button) findViewById(R.id.test_comprehensive_befor_bt);
		mNextBt = (Button) findViewById(R.id.test_comprehensive_next_bt);
		mSubBt = (Button) findViewById(R.id.test_comprehensive_sub_bt);

		drawableLoader = new DrawableLoader(activity.getApplicationContext());
		imageLoader = new ImageLoader(activity.getApplicationContext(),
				R.drawable.common_transparent);

		setBeforBtEnabel(false);

		setClickListener();
	}

	/**
	 * 设置上一题按钮状态
	 * @param isEnable 是否可用
	 * */
	private void setBeforBtEnabel(boolean isEnable) {
		mBeforBt.setEnabled(isEnable);
		if (isEnable) {
			mBeforBt.setBackgroundResource(R.drawable.test_button);
		} else {
			mBeforBt.setBackgroundResource(R.drawable.test_button_cannot);
		}
	}

	/**
	 * 设置下一题按钮是否可见
	 * @param isVisibel 是否可见
	 * */
	private void setNextVibile(boolean isVisibel) {
		if (isVisibel) {
			mNextBt.setVisibility(View.VISIBLE);
		} else {
			mNextBt.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置提交按钮是否可见
	 * @param isVisible 是否可见
	 * */
	private void setSubVisible(boolean isVisible) {
		if (isVisible) {
			mSubBt.setVisibility(View.VISIBLE);
		} else {
			mSubBt.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置提交按钮的状态
	 * @param isEnabel 是否可用
	 * */
	private void setSubEnable(boolean isEnabel) {
		mSubBt.setEnabled(isEnabel);
		if (isEnabel) {
			mSubBt.setBackgroundResource(R.drawable.test_button);
		} else {
			mSubBt.setBackgroundResource(R.drawable.test_button_cannot);
		}
	}

	/**
	 * 设置界面操作事件监听
	 * */
	private void setClickListener() {
		mGobackBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 返回操作
				activity.finish();
			}
		});

		mBeforBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				onBefor();
			}
		});

		mNextBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				onNext();
			}
		});

		mSubBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				onSub();
			}
		});
	}

	/**
	 * 上一题
	 * */
	private void onBefor() {
		// Decrements first, then disables previous on reaching the first question. Next becomes
		// visible again, while a submit button that was already shown stays shown.
		mCurrentTestIndex--;
		if (mCurrentTestIndex == 0) {
			setBeforBtEnabel(false);
		}

		setNextVibile(true);

		mTestLayout.removeAllViews();
		View view = getTestView();
		if (view != null) {
			mTestLayout.addView(view);
		}
	}

	/**
	 * 下一题
	 * */
	private void onNext() {
		setBeforBtEnabel(true);

		mCurrentTestIndex++;
		// Reaching the last index swaps next for submit. For example, with 5 questions, moving
		// from index 3 to 4 hides next and shows submit.
		if (mCurrentTestIndex == mTestQuestions.size() - 1) {
			setNextVibile(false);
			setSubVisible(true);
		}

		mTestLayout.removeAllViews();
		View view = getTestView();
		if (view != null) {
			mTestLayout.addView(view);
		}
	}

	/**
	 * 提交按钮 
	 * 调用请求发布综合测试结果到服务器
	 * 请求成功后：跳转到综合测试结果的Activity 
	 * 并讲统计数据传过去
	 */
	private void onSub() {

		// The dialog stays up until the upload callback fires. On a failed status it is dismissed
		// and the screen stays on the current question.
		if (loadingDialog != null) {
			loadingDialog.showDialog();
		}

		UploadComprehensiveTestResultRequeset uctrrq = new UploadComprehensiveTestResultRequeset();
		uctrrq.setActivity(activity);
		uctrrq.setParam(mExamId, mChooseAnswers, mQuizIDs);
		uctrrq.setActivity(activity);
		uctrrq.setRequestListener(new UploadComprehensiveTestResultRequeset.RequestListener() {

			@Override
			public void onRequestComplete(UploadComprehensiveTestResultRequeset.ResponseStatus status,
					ComrehensiveTestResultData data) {

				if (status == UploadComprehensiveTestResultRequeset.ResponseStatus.success) {
					Intent intent = new Intent();
					intent.setClass(activity,
							ComprehensiveTestResultActivity.class);
					// The result screen reads the title and the result object back under these two
					// extra keys; finishing afterwards keeps the answered quiz out of the back
					// stack.
					intent.putExtra("comprehensive_text_result_title",
							mTitleTextView.getText().toString());
					Bundle bundle = new Bundle();
					bundle.putSerializable("comprehensive_text_result", data);
					intent.putExtras(bundle);
					activity.startActivity(intent);
					activity.finish();
				}

				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}
			}

		});
		uctrrq.doRequest();
	}

	/**
	 * 获取试题 调用获取试题的请求，获取到数据后显示当前试题
	 */
	private void getData() {
		// Clears old questions and views before fetching. If the request fails, the list stays
		// empty and the test layout stays blank.
		mTestQuestions.clear();
		mTestLayout.removeAllViews();
		if (loadingDialog != null) {
			loadingDialog.showDialog();
		}

		ComprehensiveTestQuestionRequest ctqrq = new ComprehensiveTestQuestionRequest();
		ctqrq.setActivity(activity);
		ctqrq.setParam(mExamId);
		ctqrq.setRequestListener(new ComprehensiveTestQuestionRequest.RequestListener() {

			@Override
			public void onRequestComplete(ComprehensiveTestQuestionRequest.ResponseStatus status,
					List<TestQuestionData> datas) {
				if (status == ComprehensiveTestQuestionRequest.ResponseStatus.success) {
					// The request's list replaces the field, and both answer arrays take its size;
					// for example, 10 questions give two arrays of length 10.
					mTestQuestions = datas;
					mChooseAnswers = new String[mTestQuestions.size()];
					mQuizIDs = new String[mTestQuestions.size()];
					View view = getTestView();
					if (view != null) {
						mTestLayout.addView(view);
					}

					// With no questions, submit is shown but disabled and next is hidden. With
					// exactly one question, next is hidden and submit is available at once.
					if (mTestQuestions.size() <= 0) {
						setSubVisible(true);
						setSubEnable(false);
						setNextVibile(false);

					} else if (mTestQuestions.size() < 2) {
						setNextVibile(false);
						setSubVisible(true);
					}

				}
				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}
			}
		});
		ctqrq.doRequest();
	}

	/**
	 * 获取当前试题View
	 * @return View或null
	 */
	@SuppressLint("InflateParams")
	private View getTestView() {
		// Returns null when the index is past the list, as with an empty question list, so callers
		// add the view only when it is non-null.
		if (mCurrentTestIndex < mTestQuestions.size()) {
			final TestQuestionData data = mTestQuestions.get(mCurrentTestIndex);
			if (mTestView == null) {
				mTestView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.test, null);
			}

			// 获取界面元素
			TextView number = (TextView) mTestView.findViewById(R.id.test_number);
			TextView question = (TextView) mTestView
					.findViewById(R.id.test_question);
			final ImageView questionPicture = (ImageView) mTestView
					.findViewById(R.id.test_question_picture);
			// Hidden first so that a picture from the previous question never lingers on the
			// reused view. An empty image string keeps it hidden.
			questionPicture.setVisibility(View.GONE);

			if (!"".equals(data.getContentImage())) {
				questionPicture.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(data.getContentImage(),
						questionPicture);
				imageLoader.setImageLoaderLinstener(new ImageLoader.ImageLoaderLinstener() {

					@Override
					public void loaderFinish(ImageView view, Bitmap bitmap) {

						float bHeight = bitmap.getHeight();
						float bWidth = bitmap.getWidth();

						float imageViewWidth = bWidth;
						float imageViewHeight = bHeight;

						// 设置图片的高度
						RelativeLayout.LayoutParams para;
						para = (RelativeLayout.LayoutParams) view.getLayoutParams();
						DisplayMetrics dm = new DisplayMetrics();
						activity.getWindowManager().getDefaultDisplay()
								.getMetrics(dm);
						int displayWidth = dm.widthPixels;
						// Sizes the picture to half the screen width and keeps the bitmap's aspect
						// ratio. For example, on a 1080-pixel-wide display a 400x300 bitmap
						// becomes 540 wide and 540*300/400 = 405 high.
						int width = displayWidth / 2;
						para.width = width;
						para.height = (int) (width * imageViewHeight / imageViewWidth);
						view.setLayoutParams(para);
					}
				});

			} else {
				questionPicture.setVisibility(View.GONE);
			}

			// The number, text and options are filled in only when getSingleFlag() is 0. The
			// layout offers four radio buttons for A to D.
			if (data.getSingleFlag() == 0) {

				RelativeLayout radioLayout = (RelativeLayout) mTestView
						.findViewById(R.id.test_radio_chooseLayout);
				radioLayout.setVisibility(View.VISIBLE);
				final RadioGroup mRG = (RadioGroup) mTestView
						.findViewById(R.id.test_radio_radioGroup);
				final RadioButton[] mRB = new RadioButton[4];
				mRB[0] = (RadioButton) mTestView.findViewById(R.id.test_radio_mA);
				mRB[1] = (RadioButton) mTestView.findViewById(R.id.test_radio_mB);
				mRB[2] = (RadioButton) mTestView.findViewById(R.id.test_radio_mC);
				mRB[3] = (RadioButton) mTestView.findViewById(R.id.test_radio_mD);

				// All four buttons start hidden and each listed option shows one again, so a
				// question with three options leaves the fourth hidden.
				for (int i = 0; i < mRB.length; i++) {
					mRB[i].setVisibility(View.GONE);
				}

				// The addition happens before the string join, so index 0 shows as "1.".
				number.setText(mCurrentTestIndex + 1 + "" + ".");
				question.setText(data.getQuizContent());

				String mAn = mChooseAnswers[mCurrentTestIndex];
				// 'Z' marks that no answer is saved: 'Z' - 65 is 25, which matches no option
				// index. A saved 'B' gives 66 - 65 = 1 and rechecks the second button.
				char chosenLetter = 'Z';
				if (mAn != null && !mAn.equals("")) {
					chosenLetter = mAn.toCharArray()[0];
				}
				// Drops the previous question's selection from the reused group before this
				// question's saved answer is rechecked.
				mRG.clearCheck();

				for (int i = 0; i < data.getOptioanlContent().size(); i++) {

					TestQuestionOptionsData optionData = data
							.getOptioanlContent().get(i);
					mRB[i].setVisibility(View.VISIBLE);
					mRB[i].setText(optionData.getSalisa()
							+ ") " + optionData.getOptionText());
					// Removes any option image left from the previous question. The drawableLoader
					// then sets this option's image only when it has one.
					mRB[i].setCompoundDrawables(null, null, null, null);
					// 选项字母 A 对应下标 0
					if (i == chosenLetter - 65) {
						mRB[i].setChecked(true);

					}

					mRB[i].setCompoundDrawables(null, null, null, null);

					if (!"".equals(optionData.getOptionImage())) {
						drawableLoader.DisplayImage(
								optionData.getOptionImage(), mRB[i]);
					}
				}

				// The handlers are set again on every redraw and replace the earlier ones, so the
				// captured data is always the question now shown. Each tap stores the option's
				// letter and quiz ID in the slot for mCurrentTestIndex.
				mRB[0].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						TestQuestionOptionsData optionData = data
								.getOptioanlContent().get(0);
						mChooseAnswers[mCurrentTestIndex] = optionData
								.getSalisa();
						mQuizIDs[mCurrentTestIndex] = optionData.getQuizID()
								+ "";
					}
				});
				mRB[1].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						TestQuestionOptionsData optionData = data
								.getOptioanlContent().get(1);
						mChooseAnswers[mCurrentTestIndex] = optionData
								.getSalisa();
						mQuizIDs[mCurrentTestIndex] = optionData.getQuizID()
								+ "";
					}
				});
				mRB[2].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						TestQuestionOptionsData optionData = data
								.getOptioanlContent().get(2);
						mChooseAnswers[mCurrentTestIndex] = optionData
								.getSalisa();
						mQuizIDs[mCurrentTestIndex] = optionData.getQuizID()
								+ "";
					}
				});
				mRB[3].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						TestQuestionOptionsData optionData = data
								.getOptioanlContent().get(3);
						mChooseAnswers[mCurrentTestIndex] = optionData
								.getSalisa();
						mQuizIDs[mCurrentTestIndex] = optionData.getQuizID()
								+ "";
					}
				});
			}

			return mTestView;

		} else {
			return null;
		}
	}

	/**
	 * 上个界面激活当前界面并传递一些选择的信息
	 * 将传递的标题和考试ID进行保存
	 */
	private void receiveData() {

		Intent intent = this.getIntent();
		String title = intent.getStringExtra("comprehensive_test_title");
		mExamId = intent.getIntExtra("comprehensive_test_exam", 0);
		if (title != null) {
			mTitleTextView.setText(title);
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing both caches runs on a new thread, so it is kept off the main thread during
		// destroy.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				drawableLoader.clearCache();
				imageLoader.clearCache();
			}
		}).start();
		super.onDestroy();
	}

}
