/*
 * Uses ImageLoader's cache and download path, but shows the bitmap as the bottom compound drawable
 * of a TextView. Passing stub id 0 means no stub is ever set.
 */
package com.zalletix.safetybox.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

/**
 * 选项图片：按 ImageLoader 的方式加载，放在 TextView（单选按钮）文字下方。
 */
public class DrawableLoader extends ImageLoader {

	public DrawableLoader(Context context) {
		super(context, 0);
	}

	public void DisplayImage(String url, TextView textView) {
		load(url, textView);
	}

	@Override
	protected void show(View view, Bitmap bitmap) {
		// 宽不超过屏幕的三分之一，保持宽高比
		int max = context.getResources().getDisplayMetrics().widthPixels / 3;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w > max) {
			// Example: a 1080px-wide screen gives max 360, so a 720x480 image is drawn at 360x240.
			h = h * max / w;
			w = max;
		}
		BitmapDrawable d = new BitmapDrawable(context.getResources(), bitmap);
		d.setBounds(0, 0, w, h);
		((TextView) view).setCompoundDrawables(null, null, null, d);
	}
}
