package com.zalletix.safetybox.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.zalletix.safetybox.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 网络视频缩略图：后台取视频的一帧，存成 JPEG 缓存，其余同 ImageLoader。
 */
public class VedioImageLoader extends ImageLoader {

	public VedioImageLoader(Context context) {
		super(context, R.drawable.common_transparent);
	}

	@Override
	protected void fetch(String url, File f) throws Exception {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(url, new HashMap<String, String>());
			Bitmap frame = retriever.getFrameAtTime();
			OutputStream out = new FileOutputStream(f);
			try {
				frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			frame.recycle();
		} finally {
			retriever.release();
		}
	}
}
