package com.zalletix.safetybox.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapUtil {

	// 发帖时生成的缩略图，发帖成功后统一回收
	private static List<Bitmap> bitmaps = new ArrayList<Bitmap>();

	public static synchronized void addBitmap(Bitmap bitmap) {
		bitmaps.add(bitmap);
	}

	public static synchronized void recycleBitmap() {
		for (Bitmap b : bitmaps) {
			if (!b.isRecycled()) {
				b.recycle();
			}
		}
		bitmaps.clear();
	}

	/** 存成 JPEG，必要时建上级目录；失败返回 false */
	public static boolean saveBitmap2file(Bitmap bmp, String path) {
		try {
			File f = new File(path);
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			try {
				return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 本地视频缩略图，失败返回 null */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		try {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
			if (bitmap == null) {
				return null;
			}
			return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
