package com.zalletix.safetybox.util;

import com.zalletix.safetybox.net.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data 上传：文字、图片（字段名 imagesParamName）、视频（字段名 Video），
 * 文件名取 map 的键。HTTP 200 返回响应内容，否则或出错返回 null。
 */
public class HttpFileUpTool {

	private static final String CRLF = "\r\n";

	public static String post(String url, Map<String, String> strParams, Map<String, File> imagesParams,
			String imagesParamName, Map<String, File> videosParams) {
		String boundary = "----SafetyBoxBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			// 各段依次为 byte[] 或 File，先算出总长度
			List<Object> parts = new ArrayList<Object>();
			if (strParams != null) {
				for (Map.Entry<String, String> e : strParams.entrySet()) {
					parts.add(bytes("--" + boundary + CRLF
							+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF
							+ "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
							+ e.getValue() + CRLF));
				}
			}
			addFiles(parts, boundary, imagesParamName, imagesParams, "image/jpeg");
			addFiles(parts, boundary, "Video", videosParams, "video/mp4");
			parts.add(bytes("--" + boundary + "--" + CRLF));
			long length = 0;
			for (Object p : parts) {
				length += p instanceof File ? ((File) p).length() : ((byte[]) p).length;
			}

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setFixedLengthStreamingMode(length);
			OutputStream out = conn.getOutputStream();
			byte[] buf = new byte[8192];
			for (Object p : parts) {
				if (p instanceof File) {
					InputStream in = new FileInputStream((File) p);
					try {
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
				} else {
					out.write((byte[]) p);
				}
			}
			out.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return HttpRequest.readAll(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void addFiles(List<Object> parts, String boundary, String name, Map<String, File> files,
			String type) throws IOException {
		if (files == null) {
			return;
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			parts.add(bytes("--" + boundary + CRLF
					+ "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + e.getKey() + "\"" + CRLF
					+ "Content-Type: " + type + CRLF + CRLF));
			parts.add(e.getValue());
			parts.add(bytes(CRLF));
		}
	}

	private static byte[] bytes(String s) throws IOException {
		return s.getBytes("UTF-8");
	}
}
