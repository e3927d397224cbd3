package com.zalletix.safetybox.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalletix.safetybox.FastPlayContentActivity;
import com.zalletix.safetybox.R;
import com.zalletix.safetybox.data.ApplicationData;
import com.zalletix.safetybox.data.MyApplication;
import com.zalletix.safetybox.request.VersionCheckRequeset;
import com.zalletix.safetybox.view.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 界面相关的公共方法：网页显示、内容页跳转、版本更新
 */
public class ViewUtil {

	/**
	 * Loads url into the WebView with the given id; the loading dialog shows until the page
	 * finishes.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static WebView showWebView(Activity activity, int webViewId, String url, final LoadingDialog dialog) {
		WebView webView = (WebView) activity.findViewById(webViewId);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				dialog.showDialog();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dialog.dismissDialog();
			}
		});
		dialog.showDialog();
		webView.loadUrl(url);
		return webView;
	}

	/**
	 * Opens an article page; it has no title image.
	 */
	public static void showContextActivity(Activity activity, String url) {
		Intent intent = new Intent(activity, FastPlayContentActivity.class);
		intent.putExtra("fastplayContentUrl", url);
		activity.startActivity(intent);
	}

	/**
	 * Asks the server once per run whether a newer version exists, and offers to download it.
	 */
	public static void checkUpdate(final Activity activity) {
		ApplicationData appData = ApplicationData.getInstance();
		if (appData.isCheckUpdate) {
			return;
		}
		appData.isCheckUpdate = true;
		VersionCheckRequeset request = new VersionCheckRequeset();
		request.setParam(Util.getVersionCode(activity), Util.getVersionName(activity));
		request.setRequestListener(new VersionCheckRequeset.RequestListener() {
			@Override
			public void onRequestComplete(VersionCheckRequeset.ResponseStatus status, String des) {
				if (status == VersionCheckRequeset.ResponseStatus.success && !activity.isFinishing()) {
					showUpdateDialog(activity, des);
				}
			}
		});
		request.doRequest();
	}

	private static void showUpdateDialog(final Activity activity, final String downloadUrl) {
		final Dialog dlg = new Dialog(activity, R.style.dialog);
		final Window window = dlg.getWindow();
		window.setContentView(R.layout.common_update_alter_dialog);
		((TextView) window.findViewById(R.id.update_alter_dialog_title)).setText("发现新版本");
		((TextView) window.findViewById(R.id.update_alter_dialog_info)).setText("有新版本可以下载，是否现在更新？");
		final Button updateBt = (Button) window.findViewById(R.id.update_alter_dialog_button1);
		final Button laterBt = (Button) window.findViewById(R.id.update_alter_dialog_button2);
		updateBt.setText("立即更新");
		laterBt.setText("以后再说");
		laterBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		updateBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateBt.setVisibility(View.GONE);
				laterBt.setVisibility(View.GONE);
				window.findViewById(R.id.update_alter_dialog_download_layout).setVisibility(View.VISIBLE);
				new DownloadTask(activity, dlg).execute(downloadUrl);
			}
		});
		dlg.show();
	}

	/**
	 * Downloads the apk into MyApplication.apkPath, showing its progress, then opens the installer.
	 */
	static class DownloadTask extends AsyncTask<String, Integer, File> {
		private Activity activity;
		private Dialog dlg;

		DownloadTask(Activity activity, Dialog dlg) {
			this.activity = activity;
			this.dlg = dlg;
		}

		@Override
		protected File doInBackground(String... urls) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
				int total = conn.getContentLength();
				File dir = new File(MyApplication.apkPath);
				dir.mkdirs();
				File file = new File(dir, urls[0].substring(urls[0].lastIndexOf('/') + 1));
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n, done = 0;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					publishProgress(total > 0 ? done * 100 / total : 0);
				}
				out.close();
				in.close();
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			((ProgressBar) dlg.findViewById(R.id.update_alter_dialog_progress)).setProgress(values[0]);
			((TextView) dlg.findViewById(R.id.update_alter_dialog_download_number)).setText(values[0] + "%");
		}

		@Override
		protected void onPostExecute(File file) {
			dlg.dismiss();
			if (file == null) {
				RequestErrorUtil.setCurrentActivity(activity);
				RequestErrorUtil.showRequestError("net_error");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			activity.startActivity(intent);
		}
	}
}
