package com.zalletix.safetybox.util;

import android.graphics.Bitmap;

/**
 * 发帖九宫格里的一张缩略图。
 */
public class ImageItem {

	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
