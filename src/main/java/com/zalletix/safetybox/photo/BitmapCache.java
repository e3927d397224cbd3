package com.zalletix.safetybox.photo;

import com.zalletix.safetybox.util.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发帖时已选的缩略图和待上传文件（下标一一对应；视频模式下 0 号是 mp4）。
 */
public class BitmapCache {

	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
	public static List<File> tempSelectFile = new ArrayList<File>();
	public static boolean isVideo = false;
	// 九宫格的加载计数
	public static int max = 0;

	/** 清空选择；位图由 BitmapUtil.recycleBitmap 另行回收 */
	public static void reSetBitmapCache() {
		tempSelectBitmap.clear();
		tempSelectFile.clear();
		max = 0;
		isVideo = false;
	}
}
