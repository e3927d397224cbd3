/*
 * Binds community posts to list rows: author head and name, optional text, time, up to nine
 * images, a video preview, a comment count and a delete action. setInfos must run first; it stores
 * the data, creates the two image loaders and the video loader, and records half the screen width
 * used to size single images. A lone image is loaded through imageLoader and resized by its load
 * listener, while two or more go through imageLoader2 into a grid of up to three rows. Confirming
 * a delete sends a delete request and, on success, broadcasts an intent with action "del_comment".
 */
package com.zalletix.safetybox.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.AlertInfo;
import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.SafeCommunityNotesData;
import com.zalletix.safetybox.imageload.BaseViewHolder;
import com.zalletix.safetybox.imageload.ImageLoader;
import com.zalletix.safetybox.imageload.VedioImageLoader;
import com.zalletix.safetybox.request.SafeCommunityNotesDeleteRequeset;
import com.zalletix.safetybox.view.CircleImageView;
import com.zalletix.safetybox.view.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class SafeCommunityNotesListAdapter extends BaseAdapter {
	/**
	 * Static: shared by every instance and replaced on each setInfos call.
	 */
	private static LayoutInflater inflater = null;
	protected Activity activity;
	protected List<SafeCommunityNotesData> datas;
	public ImageLoader imageLoader;
	public ImageLoader imageLoader2;
	public VedioImageLoader vedioImageLoader;
	/**
	 * Half the display width in pixels, the longest side allowed for a single image; for a
	 * 1080-pixel-wide screen it is 540. Zero until setInfos runs.
	 */
	protected int max = 0;

	public void setInfos(Activity pActivity, List<SafeCommunityNotesData> pDatas) {
		activity = pActivity;
		datas = pDatas;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// imageLoader carries the single-image resize listener set in getView, so the grid uses
		// the separate imageLoader2.
		imageLoader = new ImageLoader(activity.getApplicationContext(),
				R.drawable.common_transparent);
		imageLoader2 = new ImageLoader(activity.getApplicationContext(),
				R.drawable.common_transparent);
		vedioImageLoader = new VedioImageLoader(activity.getApplicationContext());
		
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		max = dm.widthPixels/2;
	}

	/**
	 * 获取列表的条数
	 */
	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	/**
	 * 获取指定位置的数据
	 */
	@Override
	public SafeCommunityNotesData getItem(int position) {
		// Returns null past the end; getView dereferences it without a check.
		return (datas != null && position < datas.size()) ? datas.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row view is reused when convertView is given, so every field below is set on each
		// bind rather than left from a prior post.
		View vi = convertView;

		if (convertView == null) {
			vi = inflater.inflate(R.layout.safe_community_listview_item, null);
		}
		// Final so the delete listeners below act on this row's post.
		final SafeCommunityNotesData data = getItem(position);
		CircleImageView head = (CircleImageView) BaseViewHolder.get(vi,
				R.id.safe_community_listview_item_head);
		// An empty head image falls back to the default portrait; the head loader comes from the
		// ApplicationData singleton.
		if (!"".equals(data.getHeadImage())) {
			ApplicationData.getInstance().getHeadImageLoader()
					.DisplayImage(data.getHeadImage(), head);
		} else {
			head.setImageResource(R.drawable.common_head_portrait_ouside);
		}
		TextView name = (TextView) BaseViewHolder.get(vi,
				R.id.safe_community_listview_item_name);
		name.setText(data.getChildName());
		TextView content = (TextView) BaseViewHolder.get(vi,
				R.id.safe_community_listview_item_title);
		// Posts with empty text collapse the text view entirely.
		if (!"".equals(data.getContent())) {
			content.setVisibility(View.VISIBLE);
			content.setText(data.getContent());
		} else {
			content.setVisibility(View.GONE);
		}
		TextView time = (TextView) BaseViewHolder.get(vi,
				R.id.safe_community_listview_item_time);
		time.setText(data.getCreateTime());

		RelativeLayout imageLayout = (RelativeLayout) BaseViewHolder.get(vi,
				R.id.safe_community_listview_item_image_layout);
		LinearLayout imageLayout1 = (LinearLayout) BaseViewHolder.get(vi,
				R.id.common_safe_community_comment_image_layout1);
		LinearLayout imageLayout2 = (LinearLayout) BaseViewHolder.get(vi,
				R.id.common_safe_community_comment_image_layout2);
		LinearLayout imageLayout3 = (LinearLayout) BaseViewHolder.get(vi,
				R.id.common_safe_community_comment_image_layout3);
		ImageView[] imageView = {
				(ImageView) BaseViewHolder.get(vi,
						R.id.common_safe_community_comment_image_image_1),
				(ImageView) BaseViewHolder.get(vi,
						R.id.common_safe_community_comment_image_image_2),
				(ImageView) BaseViewHolder.get(vi,
						R.id.common_safe_community_comment_image_image_3),
				(ImageView) BaseViewHolder.get(vi,
						R.id.common_safe_community_comment_image_image_4),
				(ImageView) BaseViewHolder.get(vi,
						R.id.common_safe_community_comment_image_image_5),
				(ImageView) BaseViewHolder.get(vi,
						R.id.common_safe_community_comment_image_image_6),
				(ImageView) BaseViewHolder.get(vi,
						R.id.common_safe_community_comment_image_image_7),
				(ImageView) BaseViewHolder.get(vi,
						R.id.common_safe_community_comment_image_image_8),
				(ImageView) BaseViewHolder.get(vi,
						R.id.common_safe_community_comment_image_image_9) };
		final ImageView oneImageView = (ImageView) BaseViewHolder.get(vi,
				R.id.safe_community_listview_item_one_image);

		// At most nine images are shown and extra entries are ignored; getImage() and getVideo()
		// must not return null.
		int imageCount = data.getImage().size() > 9 ? 9 : data.getImage()
				.size();

		if (imageCount > 0) {
			if (imageCount == 1) {
				imageLayout.setVisibility(View.GONE);
				oneImageView.setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(data.getImage().get(0), oneImageView);
				// 单张图片按宽高比缩放，长边为屏幕宽度的一半
				imageLoader
						.setImageLoaderLinstener(new ImageLoader.ImageLoaderLinstener() {
							@Override
							public void loaderFinish(ImageView view, Bitmap bitmap) {
								// With max 540, a 800x400 bitmap gets width 540 and height
								// 540*400/800 = 270; a 300x600 one gets height 540 and width 270;
								// a square one is 540 by 540.
								float bHeight = bitmap.getHeight();
								float bWidth = bitmap.getWidth();
								// The cast requires the single image view's parent to be a
								// RelativeLayout.
								RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) view
										.getLayoutParams();

								if (bWidth > bHeight) {
									para.width = max;
									para.height = (int) (max * bHeight / bWidth);
									view.setLayoutParams(para);
								} else if (bWidth < bHeight) {
									para.height = max;
									para.width = (int) (max * bWidth / bHeight);
									view.setLayoutParams(para);
								} else {
									para.height = max;
									para.width = max;
									view.setLayoutParams(para);
								}
							}
						});
			} else {
				imageLayout.setVisibility(View.VISIBLE);
				oneImageView.setVisibility(View.GONE);
				// All nine slots are blanked first, since a recycled row may still show a previous
				// post's images in slots this post leaves empty.
				for (int i = 0; i < 9; i++) {
					imageView[i].setImageResource(R.drawable.common_transparent);
				}

				for (int i = 0; i < imageCount; i++) {
					imageLoader2.DisplayImage(data.getImage().get(i),
							imageView[i]);
				}
				// Hide every grid row, then show only those needed, so a recycled row that showed
				// more rows shrinks correctly.
				imageLayout1.setVisibility(View.GONE);
				imageLayout2.setVisibility(View.GONE);
				imageLayout3.setVisibility(View.GONE);

				// Three images per row: 2 or 3 images show row one, 4 to 6 rows one and two, 7 to
				// 9 all three. For 5 images, slots 0 to 4 are loaded and rows one and two appear.
				if (imageCount < 4) {
					imageLayout1.setVisibility(View.VISIBLE);
				} else if (imageCount < 7) {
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

		RelativeLayout rideoImageLayou = (RelativeLayout) BaseViewHolder.get(vi,R.id.safe_community_listview_item_videoimage_layout);
		// Only the first video gets a preview.
		if (data.getVideo().size() > 0) {
			rideoImageLayou.setVisibility(View.VISIBLE);
			ImageView rideoImageView = (ImageView) BaseViewHolder.get(vi, R.id.safe_community_listview_item_videoimage);
			vedioImageLoader.DisplayImage(data.getVideo().get(0), rideoImageView);
		} else {
			rideoImageLayou.setVisibility(View.GONE);
		}

		TextView commentnumText = (TextView) BaseViewHolder.get(vi,
				R.id.safe_community_listview_item_commentnum_text);
		if (data.getCommentNum() > 0) {
			commentnumText.setVisibility(View.VISIBLE);
			// Concatenating with an empty string turns the int count into text; passing the int
			// alone to setText would be read as a string resource id.
			commentnumText.setText("" + data.getCommentNum());
		} else {
			// INVISIBLE rather than GONE keeps the count's space in the layout when there are no
			// comments.
			commentnumText.setVisibility(View.INVISIBLE);
		}

		TextView delText = (TextView) BaseViewHolder.get(vi,
				R.id.safe_community_listview_item_del);
		// A value of exactly 1 enables deletion; any other value hides the button while keeping
		// its space.
		if (data.getCanDelete() == 1) {
			delText.setVisibility(View.VISIBLE);
			delText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AlertInfo alertInfo = new AlertInfo();
					alertInfo.setTitle(activity
							.getString(R.string.exercise_test_alter_title));
					alertInfo.setContent("是否删除该帖子?");
					AlertInfo.AlertButtonInfo buttonInfo1 = new AlertInfo.AlertButtonInfo();
					buttonInfo1.setName(activity
							.getString(R.string.alter_sure_bt));
					AlertInfo.AlertButtonInfo buttonInfo2 = new AlertInfo.AlertButtonInfo();
					buttonInfo2.setName(activity
							.getString(R.string.alter_cancel_bt));
					List<AlertInfo.AlertButtonInfo> events = new ArrayList<AlertInfo.AlertButtonInfo>();
					events.add(buttonInfo1);
					events.add(buttonInfo2);
					alertInfo.setEvents(events);
					// The first button confirms; the second cancels and does nothing.
					MyAlertDialog ald = new MyAlertDialog(activity, alertInfo);
					ald.showDialog();
					ald.setButtonClickListener(new MyAlertDialog.ButtonClickListener() {

						@Override
						public void onSecondButtonClick(Activity pActivity) {
						}

						@Override
						public void onFirstButtonClick(Activity pActivity) {
							// On success the adapter only sends the del_comment broadcast and
							// never removes the post from datas itself, so any refresh of the list
							// is left to receivers of that broadcast.
							SafeCommunityNotesDeleteRequeset scndrq = new SafeCommunityNotesDeleteRequeset();
							scndrq.setParam(data.getSCID(), false);
							scndrq.setActivity(activity);
							scndrq.setRequestListener(new SafeCommunityNotesDeleteRequeset.RequestListener() {
								@Override
								public void onRequestComplete(SafeCommunityNotesDeleteRequeset.ResponseStatus status) {
									// Failure statuses are ignored, with nothing shown to the
									// user.
									if (status == SafeCommunityNotesDeleteRequeset.ResponseStatus.success) {
										Intent mIntent = new Intent(
												"del_comment");
										activity.sendBroadcast(mIntent);
									}
								}
							});
							scndrq.doRequest();
						}

					});

				}
			});
		} else {
			delText.setVisibility(View.INVISIBLE);
		}

		return vi;
	}
}
