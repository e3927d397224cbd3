package com.zalletix.safetybox.net;

import com.zalletix.safetybox.data.RequestResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 明文表单POST请求
 */
public class HttpRequest {

	/**
	 * Posts the pairs as a UTF-8 form. NetUnOpne when no network is up, Success with the body on
	 * HTTP 200, NetErro otherwise.
	 */
	public static RequestResult getUnencryptPostRequest(String url, List<NameValuePair> params) {
		RequestResult result = new RequestResult();
		if (!NetCheck.isNetVaild()) {
			result.setLinkState(RequestResult.LinkState.NetUnOpne);
			return result;
		}
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			byte[] body = form.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				result.setResultStr(readAll(conn.getInputStream()));
				result.setLinkState(RequestResult.LinkState.Success);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	public static String readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
