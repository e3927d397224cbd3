/*
 * Shows one community post, picked by an int id from the launching intent: its author, time, text,
 * up to nine images or one image sized to the screen, an optional looping video, and a paged
 * comment list. onCreate binds the views, reads the id, then getData starts the post request and
 * the first page of comments at the same time. Comments go into mDatas, a list the adapter shares.
 * Posting a comment empties the list and reloads it from offset 0, and dragging up past the bottom
 * fetches the next page at offset mDatas.size(). Deleting the post is offered only when the server
 * marks it deletable.
 */
package com.zalletix.safetybox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletix.safetybox.adapter.SafeCommunityCommentListViewAdatper;
import com.zalletix.safetybox.data.AlertInfo;
import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.SafeCommunityCommentData;
import com.zalletix.safetybox.data.SafeCommunityNotesContextData;
import com.zalletix.safetybox.imageload.ImageLoader;
import com.zalletix.safetybox.request.SafeCommunityCommentListRequeset;
import com.zalletix.safetybox.request.SafeCommunityNotesContextRequeset;
import com.zalletix.safetybox.request.SafeCommunityNotesDeleteRequeset;
import com.zalletix.safetybox.request.SendOutSafeCommunityCommentRequeset;
import com.zalletix.safetybox.view.CircleImageView;
import com.zalletix.safetybox.view.CustomVideoView;
import com.zalletix.safetybox.view.ListViewForScrollView;
import com.zalletix.safetybox.view.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class SafeCommunityContextActivity extends BaseActivity {

	protected ScrollView mScrollView;

	protected LinearLayout imageLayout1;
	protected LinearLayout imageLayout2;
	protected LinearLayout imageLayout3;
	protected RelativeLayout imageLayout;
	/**
	 * Nine slots filled in image order, laid out as three rows of three held by imageLayout1 to
	 * imageLayout3.
	 */
	protected ImageView[] imageView;
	protected ImageView oneImageView;
	protected CustomVideoView videoView;
	protected ImageView showPlayerLoading;

	protected Button goBackBt;
	protected CircleImageView headImage;
	protected TextView nameText;
	protected TextView timeText;
	protected TextView contextText;
	protected Button deleteBt;

	protected ListViewForScrollView commentList;
	RelativeLayout commentNoticeLayout;
	RelativeLayout noCommentNoticeLayout;
	protected EditText commentInput;
	protected Button commentPost;
	/**
	 * The adapter is given this same list instance, and its size is the offset for the next
	 * comment page. So it is only ever appended to or cleared, never replaced.
	 */
	protected List<SafeCommunityCommentData> mDatas = new ArrayList<SafeCommunityCommentData>();
	protected SafeCommunityCommentListViewAdatper mAdapter = new SafeCommunityCommentListViewAdatper();

	public ImageLoader imageLoader;

	/**
	 * Post id from the intent, 0 when the extra is missing. It keys the post, comment-list,
	 * comment-post and delete requests.
	 */
	protected int SCID;
	/**
	 * Static so other screens can read it. It is set after a comment is sent or after the
	 * deleted-post alert is closed, and nothing here resets it.
	 */
	public static boolean isPostComment = false;

	/**
	 * Set during a finger move that reaches the bottom of the scroll view, and consumed on the
	 * following ACTION_UP.
	 */
	protected boolean isMoveBottom = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safe_community_context);
		activity = this;
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Views must be bound before getData, because its callbacks write into them; receiveData
		// must set SCID before any request is built.
		initView();

		receiveData();

		getData();
	}

	private void initView() {
		((TextView) findViewById(R.id.common_title_name))
				.setVisibility(View.INVISIBLE);

		((RelativeLayout) findViewById(R.id.common_title_goback_layout))
				.setVisibility(View.VISIBLE);
		goBackBt = (Button) findViewById(R.id.common_title_goback_bt);

		mScrollView = (ScrollView) findViewById(R.id.safe_community_context_scrollview);
		// Starts the page at the top.
		mScrollView.smoothScrollTo(0, 0);
		// The listener watches drags to trigger loading of further comment pages.
		mScrollView.setOnTouchListener(new TouchListenerImpl());

		headImage = (CircleImageView) findViewById(R.id.safe_community_context_head);
		nameText = (TextView) findViewById(R.id.safe_community_context_name);
		contextText = (TextView) findViewById(R.id.safe_community_context_context);
		commentNoticeLayout = (RelativeLayout) findViewById(R.id.safe_community_context_comment_notice_layout);
		noCommentNoticeLayout = (RelativeLayout) findViewById(R.id.safe_community_context_comment_no_content_layout);
		imageLayout = (RelativeLayout) findViewById(R.id.safe_community_context_image_more_layout);
		imageLayout1 = (LinearLayout) findViewById(R.id.common_safe_community_comment_image_layout1);
		imageLayout2 = (LinearLayout) findViewById(R.id.common_safe_community_comment_image_layout2);
		imageLayout3 = (LinearLayout) findViewById(R.id.common_safe_community_comment_image_layout3);
		imageView = new ImageView[9];
		imageView[0] = (ImageView) findViewById(R.id.common_safe_community_comment_image_image_1);
		imageView[1] = (ImageView) findViewById(R.id.common_safe_community_comment_image_image_2);
		imageView[2] = (ImageView) findViewById(R.id.common_safe_community_comment_image_image_3);
		imageView[3] = (ImageView) findViewById(R.id.common_safe_community_comment_image_image_4);
		imageView[4] = (ImageView) findViewById(R.id.common_safe_community_comment_image_image_5);
		imageView[5] = (ImageView) findViewById(R.id.common_safe_community_comment_image_image_6);
		imageView[6] = (ImageView) findViewById(R.id.common_safe_community_comment_image_image_7);
		imageView[7] = (ImageView) findViewById(R.id.common_safe_community_comment_image_image_8);
		imageView[8] = (ImageView) findViewById(R.id.common_safe_community_comment_image_image_9);
		oneImageView = (ImageView) findViewById(R.id.safe_community_context_image_one_image);
		// Loader for post images with a transparent placeholder. The author's head image uses the
		// shared loader from ApplicationData instead.
		imageLoader = new ImageLoader(activity.getApplicationContext(),
				R.drawable.common_transparent);

		videoView = (CustomVideoView) findViewById(R.id.safe_community_context_video_view);
		showPlayerLoading = (ImageView) findViewById(R.id.safe_community_context_video_loading);

		timeText = (TextView) findViewById(R.id.safe_community_context_time);
		deleteBt = (Button) findViewById(R.id.safe_community_context_delete_bt);

		commentList = (ListViewForScrollView) findViewById(R.id.safe_community_context_comment_context_list);
		// Binding mDatas here means later addAll or clear calls only need notifyDataSetChanged.
		mAdapter.setInfos(activity, mDatas);
		commentList.setAdapter(mAdapter);
		commentInput = (EditText) findViewById(R.id.safe_community_context_comment_post_edit);
		commentPost = (Button) findViewById(R.id.safe_community_context_comment_post_bt);

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		inputMethodManager.showSoftInput(commentInput, 0);

		setClickListener();
	}

	private void setClickListener() {
		goBackBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
		commentPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Spaces are stripped only to test for emptiness: "   " becomes "" and shows the
				// toast, while " hi " is sent unchanged, because setParam reads the text again.
				String userString = commentInput.getText().toString()
						.replaceAll(" ", "");
				if ("".equals(userString)) {
					Toast.makeText(activity, "评论内容为空", Toast.LENGTH_LONG).show();
					return;
				}
				SendOutSafeCommunityCommentRequeset sosccrq = new SendOutSafeCommunityCommentRequeset();
				sosccrq.setActivity(activity);
				sosccrq.setParam(SCID, commentInput.getText().toString());
				sosccrq.setRequestListener(new SendOutSafeCommunityCommentRequeset.RequestListener() {

					@Override
					public void onRequestComplete(SendOutSafeCommunityCommentRequeset.ResponseStatus status) {
						if (status == SendOutSafeCommunityCommentRequeset.ResponseStatus.success) {
							// Emptying the list first makes the reload's start of 0 equal
							// mDatas.size(), so the fresh page is accepted and replaces the old
							// rows. Passing true keeps the no-comment notice from appearing.
							mDatas.clear();
							mAdapter.notifyDataSetChanged();
							getCommentList(0, true);
						}
					}
				});
				sosccrq.doRequest();
				// The box is cleared as soon as the request is sent, not on success; the text has
				// already been handed to setParam.
				commentInput.setText("");

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
				// Set whether or not the send later succeeds.
				isPostComment = true;
			}
		});
		
		deleteBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Two-button confirm dialog: the first button (sure) sends the delete, the second
				// (cancel) does nothing.
				AlertInfo ai = new AlertInfo();
				ai.setTitle(getString(R.string.exercise_test_alter_title));
				ai.setContent("是否删除该帖子?");
				AlertInfo.AlertButtonInfo bbi1 = new AlertInfo.AlertButtonInfo();
				bbi1.setName(getString(R.string.alter_sure_bt));
				AlertInfo.AlertButtonInfo bbi2 = new AlertInfo.AlertButtonInfo();
				bbi2.setName(getString(R.string.alter_cancel_bt));
				List<AlertInfo.AlertButtonInfo> abis = new ArrayList<AlertInfo.AlertButtonInfo>();
				abis.add(bbi1);
				abis.add(bbi2);
				ai.setEvents(abis);
				MyAlertDialog ald = new MyAlertDialog(activity, ai);
				ald.showDialog();
				ald.setButtonClickListener(new MyAlertDialog.ButtonClickListener() {
					
					@Override
					public void onSecondButtonClick(Activity pActivity) {
					}
					
					@Override
					public void onFirstButtonClick(Activity pActivity) {
						SafeCommunityNotesDeleteRequeset scndrq = new SafeCommunityNotesDeleteRequeset();
						scndrq.setParam(SCID, true);
						scndrq.setActivity(activity);
						scndrq.setRequestListener(new SafeCommunityNotesDeleteRequeset.RequestListener() {

							@Override
							public void onRequestComplete(
									SafeCommunityNotesDeleteRequeset.ResponseStatus status) {
								if (status == SafeCommunityNotesDeleteRequeset.ResponseStatus.success) {
									// On success the list is flagged for a reload; the success alert then
									// closes this screen.
									SafeCommunityPostActivity.isUpdate = true;
								}
							}
						});
						scndrq.doRequest();
					}
				});
			}
		});
	}

	private void showContext(SafeCommunityNotesContextData data) {
		// A null result leaves every view as the layout defined it.
		if (data != null) {
			// An empty head URL falls back to the built-in portrait drawable.
			if (!"".equals(data.getHead())) {
				ApplicationData.getInstance().getHeadImageLoader()
						.DisplayImage(data.getHead(), headImage);
			} else {
				headImage.setImageResource(R.drawable.common_head_portrait_ouside);
			}
			nameText.setText(data.getChildName());

			if (!"".equals(data.getContent())) {
				contextText.setText(data.getContent());
				contextText.setVisibility(View.VISIBLE);
			}else{
				contextText.setVisibility(View.GONE);
			}
			
			// Capped at nine slots. Exactly one image uses the large single view; two to nine use
			// the grid.
			int count = data.getImage().size() > 9 ? 9 : data.getImage().size();
			if (count > 0) {
				if (count == 1) {
					imageLayout.setVisibility(View.GONE);
					oneImageView.setVisibility(View.VISIBLE);
					imageLoader.DisplayImage(data.getImage().get(0),
							oneImageView);
					// When the bitmap arrives the view is resized to the screen width, keeping the
					// aspect ratio. With a 1080-pixel-wide screen: 800x600 gives 1080x810, 600x800
					// gives 810x1080, and a square gives 1080x1080.
					imageLoader
							.setImageLoaderLinstener(new ImageLoader.ImageLoaderLinstener() {

								@Override
								public void loaderFinish(ImageView view,
										Bitmap bp) {
									float height = bp.getHeight();
									float width = bp.getWidth();
									RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) view
											.getLayoutParams();
									DisplayMetrics dm = new DisplayMetrics();
									activity.getWindowManager()
											.getDefaultDisplay().getMetrics(dm);
									int losWidth = dm.widthPixels;
									if (width > height) {
										para.width = losWidth;
										para.height = (int) (((float) losWidth
												* height / width));
										view.setLayoutParams(para);
									} else if (width < height) {
										para.height = losWidth;
										para.width = (int) (((float) losWidth
												* width / height));
										view.setLayoutParams(para);
									} else {
										para.height = losWidth;
										para.width = losWidth;
										view.setLayoutParams(para);
									}
								}
							});
				} else {
					imageLayout.setVisibility(View.VISIBLE);
					oneImageView.setVisibility(View.GONE);
					// All nine slots are reset first, so slots past count show nothing left over
					// from a bitmap.
					for (int i = 0; i < 9; i++) {
						imageView[i].setImageResource(R.drawable.common_transparent);
					}
					for (int i = 0; i < count; i++) {
						imageLoader.DisplayImage(data.getImage().get(i),
								imageView[i]);
					}
					// Rows are hidden, then shown by count. Two or three images show row one, four
					// to six show rows one and two, and seven to nine show all three. With five
					// images, slot six stays transparent in row two.
					imageLayout1.setVisibility(View.GONE);
					imageLayout2.setVisibility(View.GONE);
					imageLayout3.setVisibility(View.GONE);

					if (count < 4) {
						imageLayout1.setVisibility(View.VISIBLE);
					} else if (count < 7) {
						imageLayout1.setVisibility(View.VISIBLE);
						imageLayout2.setVisibility(View.VISIBLE);
					} else {
						imageLayout1.setVisibility(View.VISIBLE);
						imageLayout2.setVisibility(View.VISIBLE);
						imageLayout3.setVisibility(View.VISIBLE);
					}
				}
			} else {
				imageLayout.setVisibility(View.GONE);
				oneImageView.setVisibility(View.GONE);
			}
			// Only the first video URL is played.
			if (data.getVideo().size() > 0) {
				videoView.setVisibility(View.VISIBLE);
				Uri uri = Uri.parse(data.getVideo().get(0));
				MediaController mediaCtrl = new MediaController(this);
				mediaCtrl.setAnchorView(videoView);// 与VideoView进行绑定
				mediaCtrl.setMediaPlayer(videoView);
				videoView.setMediaController(mediaCtrl);// 设置VideoView使用的MediaController
				videoView.setVideoURI(uri);// 设置视频路径
				videoView.requestFocus(); // 初始化焦点

				// A rotating spinner is shown until the player reports it is prepared.
				Animation operatingAnim = AnimationUtils.loadAnimation(
						activity, R.anim.loading_anim);
				LinearInterpolator lin = new LinearInterpolator();
				operatingAnim.setInterpolator(lin);
				showPlayerLoading.startAnimation(operatingAnim);
				showPlayerLoading.setVisibility(View.VISIBLE);

				videoView
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (videoView != null) {
									showPlayerLoading.setVisibility(View.GONE);
									videoView.start();
								}
							}
						});

				videoView
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								// Hiding the spinner is posted to the UI thread because it touches
								// views.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										showPlayerLoading.clearAnimation();
										showPlayerLoading
												.setVisibility(View.GONE);
									}
								});
								mp.start(); // 播放
								mp.setLooping(true); // 循环播放
								int videoHeight = mp.getVideoHeight();
								int videoWidth = mp.getVideoWidth();
								LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) videoView
										.getLayoutParams();
								DisplayMetrics dm = new DisplayMetrics();
								activity.getWindowManager().getDefaultDisplay()
										.getMetrics(dm);
								int mWidth = dm.widthPixels;

								// The video is 7/8 of the screen width and keeps its aspect ratio
								// with integer math. A 1080-pixel screen gives 945, and a 1280x720
								// video gives a height of 945*720/1280 = 531.
								lp.width = mWidth * 7 / 8;
								lp.height = lp.width * videoHeight / videoWidth;
								videoView.setLayoutParams(lp);
							}
						});
			}
			timeText.setText(data.getCreateTime());
			// The button appears only when the server returns 1; otherwise its layout visibility
			// is left as is.
			if(data.getCanDelete() == 1){
				deleteBt.setVisibility(View.VISIBLE);
			}
		}
	}

	private void receiveData() {
		SCID = getIntent().getIntExtra("safecommunity_context_id", 0);
	}

	private void getData() {
		// loadingDialog is inherited and may be null, so both showing and dismissing it are
		// guarded.
		if (loadingDialog != null) {
			loadingDialog.showDialog();
		}
		SafeCommunityNotesContextRequeset scncrq = new SafeCommunityNotesContextRequeset();
		scncrq.setActivity(activity);
		scncrq.setParam(SCID);
		scncrq.setRequestListener(new SafeCommunityNotesContextRequeset.RequestListener() {

			@Override
			public void onRequestComplete(SafeCommunityNotesContextRequeset.ResponseStatus status,
					SafeCommunityNotesContextData data) {
				if (status == SafeCommunityNotesContextRequeset.ResponseStatus.success) {
					showContext(data);
				}else if (status == SafeCommunityNotesContextRequeset.ResponseStatus.notesDele) {
					AlertInfo ai = new AlertInfo();
					ai.setTitle(activity.getString(R.string.exercise_test_alter_title));
					ai.setContent("帖子已删除");
					AlertInfo.AlertButtonInfo bbi1 = new AlertInfo.AlertButtonInfo();
					bbi1.setName(activity.getString(R.string.alter_sure_bt));
					List<AlertInfo.AlertButtonInfo> abis = new ArrayList<AlertInfo.AlertButtonInfo>();
					abis.add(bbi1);
					ai.setEvents(abis);
					MyAlertDialog ald = new MyAlertDialog(activity, ai);
					ald.setIsResponseBackKey(false);
					ald.setButtonClickListener(new MyAlertDialog.ButtonClickListener() {
						
						@Override
						public void onSecondButtonClick(Activity activity) {
						}
						
						@Override
						public void onFirstButtonClick(Activity activity) {
							activity.finish();
							isPostComment = true;
						}
					});
					ald.showDialog();
				}
				// Runs for every status, so the spinner closes on failure too.
				if (loadingDialog != null) {
					loadingDialog.dismissDialog();
				}
			}
		});
		scncrq.doRequest();
		// The first comment page is requested without waiting for the post itself. Passing false
		// lets an empty result show the no-comment notice.
		getCommentList(0, false);
	}

	/**
	 * Requests ten comments starting at offset start. isRefreshable is false only for the first
	 * load, and only that load may switch to the no-comment notice when nothing comes back.
	 */
	private void getCommentList(final int start, final boolean isRefreshable) {
		SafeCommunityCommentListRequeset scclrq = new SafeCommunityCommentListRequeset();
		scclrq.setActivity(activity);
		scclrq.setParam(SCID, start, 10);
		scclrq.setRequestListener(new SafeCommunityCommentListRequeset.RequestListener() {

			@Override
			public void onRequestComplete(SafeCommunityCommentListRequeset.ResponseStatus status,
					List<SafeCommunityCommentData> datas) {
				// A page is appended only where the list ends, so a second drag before the first
				// answer, or a page that arrives after a reload, adds nothing twice.
				if (status == SafeCommunityCommentListRequeset.ResponseStatus.success && start == mDatas.size()) {
					mDatas.addAll(datas);
					// An empty page while paging or reloading leaves both notices as they were.
					if (datas.size() > 0) {
						mAdapter.notifyDataSetChanged();
						commentNoticeLayout.setVisibility(View.VISIBLE);
						noCommentNoticeLayout.setVisibility(View.GONE);
					} else {
						if (!isRefreshable) {
							commentNoticeLayout.setVisibility(View.GONE);
							noCommentNoticeLayout.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
		scclrq.doRequest();
	}

	/**
	 * Raw screen Y of the last ACTION_DOWN, used as the origin for move distances.
	 */
	private float yDown;

	/**
	 * Turns an upward drag at the bottom of the scroll view into a request for the next comment
	 * page. The flag is set while moving, and the load happens on release.
	 */
	private class TouchListenerImpl implements View.OnTouchListener {

		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yDown = motionEvent.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float yMove = motionEvent.getRawY();
				// Negative means the finger moved up. For example, a touch down at 900 that moves
				// to 820 gives -80, which passes the 50-pixel threshold.
				int distance = (int) (yMove - yDown);
				// 手指向上滑动，并且ScrollView已滚动到底部时，标记需要加载更多评论
				if (distance < 0 && distance < -50) {
					int scrollY = view.getScrollY(); // 获取ScrolView纵向滚过的距离
					int height = view.getHeight();
					int childHeight = mScrollView.getChildAt(0).getMeasuredHeight(); // 获取ScrollView Child 的全部高度
					// Bottom is reached when the scrolled distance plus the visible height exactly
					// equals the child's measured height.
					if (scrollY + height == childHeight) {
						isMoveBottom = true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isMoveBottom) {
					isMoveBottom = false;
					// The next offset is the current row count, so with 20 comments loaded the
					// request starts at 20.
					getCommentList(mDatas.size(), true);
				}
				break;
			}
			// Returning false lets the ScrollView handle the event and keep scrolling normally.
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		// The image cache is cleared on a separate thread, and video playback is stopped before
		// the Activity is torn down.
		new Thread(new Runnable() {

			@Override
			public void run() {
				imageLoader.clearCache();
			}
		}).start();
		if (videoView != null) {
			videoView.stopPlayback();
		}
		super.onDestroy();
	}
}
