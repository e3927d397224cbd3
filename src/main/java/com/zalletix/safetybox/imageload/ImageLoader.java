/*
 * load records the latest URL for each view before any work starts. A Loader on the pool does the
 * disk and network work and decodes the image. A Displayer posted to the main thread then acts
 * only if the view still maps to that URL, which keeps recycled list rows from showing stale
 * images. Only bitmaps that decode are kept in memory, so a failed URL is tried again on its next
 * load.
 */
package com.zalletix.safetybox.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.zalletix.safetybox.data.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 列表图片懒加载：内存缓存 → 文件缓存（MyApplication.imageCachePath）→ 网络。
 * 加载中、失败或地址为空时显示 stub；图片和回调都在 UI 线程设置。
 * DrawableLoader、VedioImageLoader 通过 show/fetch 复用这里的流程。
 */
public class ImageLoader {

	public interface ImageLoaderLinstener {
		void loaderFinish(ImageView view, Bitmap bitmap);
	}

	// 所有加载器共用的小线程池
	private static final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	// 最多占可用内存的 1/8
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	// 每个视图当前要显示的地址，复用的视图不会拿到旧地址的图片
	private final Map<View, String> views = Collections.synchronizedMap(new WeakHashMap<View, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	protected final Context context;
	private final int stubId;
	private ImageLoaderLinstener listener;

	public ImageLoader(Context context, int stubResId) {
		this.context = context;
		stubId = stubResId;
	}

	public void setImageLoaderLinstener(ImageLoaderLinstener listener) {
		this.listener = listener;
	}

	public void DisplayImage(String url, ImageView imageView) {
		load(url, imageView);
	}

	/**
	 * Recording the URL first makes any Loader or Displayer still running for an older URL on this
	 * view see the mismatch and stop.
	 */
	protected void load(String url, View view) {
		views.put(view, url);
		// With a null or empty URL, the view now maps to that value, so a pending load for its
		// previous URL is dropped and only the stub shows.
		if (url == null || url.length() == 0) {
			showStub(view);
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			show(view, bitmap);
			// 调用方在 DisplayImage 之后才设监听，回调稍后在 UI 线程执行
			handler.post(new Displayer(url, view, bitmap, true));
		} else {
			showStub(view);
			pool.execute(new Loader(url, view));
		}
	}

	/** 把图片放到视图上 */
	protected void show(View view, Bitmap bitmap) {
		((ImageView) view).setImageBitmap(bitmap);
	}

	private void showStub(View view) {
		if (stubId != 0) {
			((ImageView) view).setImageResource(stubId);
		}
	}

	/** 把 url 的内容写进缓存文件 f */
	protected void fetch(String url, File f) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(f);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			out.close();
			in.close();
			conn.disconnect();
		}
	}

	private Bitmap getBitmap(String url) {
		// String.hashCode is fixed by the language, so a URL maps to the same file name on every
		// run and in every instance.
		File f = new File(MyApplication.imageCachePath, String.valueOf(url.hashCode()));
		// 先写临时文件再改名，别的线程不会读到半个文件
		File tmp = new File(f.getPath() + "." + Thread.currentThread().getId());
		try {
			if (!f.exists()) {
				f.getParentFile().mkdirs();
				fetch(url, tmp);
				tmp.renameTo(f);
			}
			Bitmap b = decode(f);
			// A file that cannot be decoded is removed, so the next request downloads it again
			// instead of failing on it every time.
			if (b == null) {
				f.delete();
			}
			return b;
		} catch (Throwable e) {
			e.printStackTrace();
			tmp.delete();
			return null;
		}
	}

	// 按屏幕尺寸缩小解码
	private Bitmap decode(File f) throws IOException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		decode(f, o);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int max = Math.max(dm.widthPixels, dm.heightPixels);
		int scale = 1;
		// Doubles the sample size until both sides fit within the larger screen side. Example: max
		// 1920 and a 4000x3000 image give 4000 > 1920 → 2, 2000 > 1920 → 4, then 1000 and 750 fit,
		// so it decodes at 1000x750.
		while (o.outWidth / scale > max || o.outHeight / scale > max) {
			scale *= 2;
		}
		o.inJustDecodeBounds = false;
		o.inSampleSize = scale;
		return decode(f, o);
	}

	private static Bitmap decode(File f, BitmapFactory.Options o) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			return BitmapFactory.decodeStream(in, null, o);
		} finally {
			in.close();
		}
	}

	private boolean reused(View view, String url) {
		// True when the view has since been given another URL or has left the map. url is never
		// null here, because load returns before queueing a null URL.
		return !url.equals(views.get(view));
	}

	private class Loader implements Runnable {
		String url;
		View view;

		Loader(String url, View view) {
			this.url = url;
			this.view = view;
		}

		@Override
		public void run() {
			if (reused(view, url)) {
				return;
			}
			Bitmap bitmap = getBitmap(url);
			if (bitmap != null) {
				// Only non-null bitmaps are cached, so a failed URL is fetched again on its next
				// load.
				memoryCache.put(url, bitmap);
			}
			handler.post(new Displayer(url, view, bitmap, false));
		}
	}

	private class Displayer implements Runnable {
		String url;
		View view;
		Bitmap bitmap;
		/**
		 * True when load already drew the bitmap from the memory cache, so only the listener call
		 * remains.
		 */
		boolean shown;

		Displayer(String url, View view, Bitmap bitmap, boolean shown) {
			this.url = url;
			this.view = view;
			this.bitmap = bitmap;
			this.shown = shown;
		}

		@Override
		public void run() {
			if (reused(view, url)) {
				return;
			}
			if (bitmap == null) {
				showStub(view);
				return;
			}
			if (!shown) {
				show(view, bitmap);
			}
			// The listener only hears about ImageView targets, so a DrawableLoader's TextView
			// never triggers it.
			if (listener != null && view instanceof ImageView) {
				listener.loaderFinish((ImageView) view, bitmap);
			}
		}
	}

	/** 清空内存缓存和缓存目录（多在后台线程调用） */
	public void clearCache() {
		// Files are deleted one by one. A null listing, as for a missing directory, is skipped.
		memoryCache.evictAll();
		File[] files = new File(MyApplication.imageCachePath).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
