/*
 * Lets the user page through the images picked for a new post and remove them. The ViewPager's
 * adapter reads the static lists in BitmapCache on every call and keeps no copy. Delete takes the
 * current page's entry out of tempSelectBitmap and tempSelectFile together and lowers max by one.
 * When nothing is left, it also re-enables video on SafeCommunityPostActivity.
 */
package com.zalletix.safetybox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalletix.safetybox.photo.BitmapCache;

/**
 * 安心社区--发帖时查看/删除已选图片。Pages through BitmapCache.tempSelectBitmap from the "ID"
 * extra; deleting the last one leaves video mode and closes the screen.
 */
public class SafeCommunityPostImageGalleryActivity extends BaseActivity {

	protected ViewPager pager;
	protected GalleryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safe_community_post_camera_gallery);

		pager = (ViewPager) findViewById(R.id.safe_community_post_camera_gallery_gallery01);
		adapter = new GalleryAdapter();
		pager.setAdapter(adapter);
		// Runs after setAdapter so the pager already knows how many pages there are when it jumps
		// to the requested one.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));

		// 视频模式下只有一项，0 号文件是 mp4
		if (BitmapCache.isVideo) {
			View video = findViewById(R.id.safe_community_post_camera_gallery_video);
			video.setVisibility(View.VISIBLE);
			video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Hands the first selected file to whatever app handles ACTION_VIEW for the
					// video/mp4 type.
					intent.setDataAndType(Uri.fromFile(BitmapCache.tempSelectFile.get(0)), "video/mp4");
					startActivity(intent);
				}
			});
		}

		findViewById(R.id.safe_community_post_camera_gallery_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page on screen gives the index, and the same index is removed from both
				// lists so bitmaps and files stay paired. Example: with three images on page 1,
				// entry 1 leaves each list, max drops by 1 and two pages remain.
				int i = pager.getCurrentItem();
				BitmapCache.tempSelectBitmap.remove(i);
				// 文件与缩略图同下标
				BitmapCache.tempSelectFile.remove(i);
				BitmapCache.max -= 1;
				// An empty list means video mode is cleared and video is allowed again on the post
				// screen before closing, since there is nothing left to show.
				if (BitmapCache.tempSelectBitmap.size() == 0) {
					BitmapCache.isVideo = false;
					SafeCommunityPostActivity.isCanVideo = true;
					activity.finish();
				} else {
					// Works with getItemPosition returning POSITION_NONE, so every page is rebuilt
					// from the shortened list.
					adapter.notifyDataSetChanged();
				}
			}
		});

		findViewById(R.id.safe_community_post_camera_gallery_finish_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	/**
	 * getCount reads the shared list each time, so any change to BitmapCache shows after the next
	 * notifyDataSetChanged.
	 */
	protected class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return BitmapCache.tempSelectBitmap.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a fresh ImageView; destroyItem takes it off the container again.
			ImageView image = new ImageView(activity);
			image.setImageBitmap(BitmapCache.tempSelectBitmap.get(position).getBitmap());
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		// 删除后重建全部页面
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

}
