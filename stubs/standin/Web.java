// Stand-in for the app's backend server: HTTP plumbing (form/multipart requests, JSON text, generated PNGs).
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.zalletix.safetybox.jsonlib.JSONArray;
import com.zalletix.safetybox.jsonlib.JSONException;
import com.zalletix.safetybox.jsonlib.JSONObject;

public class Web {

	static final Charset UTF8 = Charset.forName("UTF-8");

	/** 上传的文件 */
	public static class Part {
		public String field, file, type;
		public byte[] data;
	}

	/** 一次请求：文本参数（查询串、表单或 multipart 文本部分）和上传的文件 */
	public static class Req {
		public final Map<String, String> params = new HashMap<String, String>();
		public final List<Part> files = new ArrayList<Part>();
		public String rest = ""; // 静态资源路径中前缀之后的部分

		String text(String k) {
			String v = params.get(k);
			return v == null ? "" : v;
		}

		/** 缺少或不是整数时抛 NumberFormatException（服务器答 param_err） */
		int number(String k) {
			return Integer.parseInt(text(k).trim());
		}
	}

	static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		form(r, ex.getRequestURI().getRawQuery());
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bo.write(buf, 0, n);
		}
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Matcher m = Pattern.compile("(?i)multipart/.*boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
		if (m.find()) {
			multipart(r, bo.toByteArray(), m.group(1));
		} else {
			form(r, new String(bo.toByteArray(), UTF8));
		}
		return r;
	}

	static void form(Req r, String s) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				r.params.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static void multipart(Req r, byte[] b, String boundary) {
		byte[] delim = ("\r\n--" + boundary).getBytes(UTF8);
		int pos = indexOf(b, Arrays.copyOfRange(delim, 2, delim.length), 0);
		while (pos >= 0) {
			int start = pos + delim.length - 2;
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(UTF8), start);
			int next = headEnd < 0 ? -1 : indexOf(b, delim, headEnd);
			if (next < 0) {
				break; // 结束标记 --boundary--
			}
			String head = new String(b, start, headEnd - start, UTF8);
			byte[] data = Arrays.copyOfRange(b, headEnd + 4, next);
			String name = find(head, "[;\\s]name=\"([^\"]*)\""), file = find(head, "filename=\"([^\"]*)\"");
			if (file == null) {
				r.params.put(name, new String(data, UTF8));
			} else if (!file.isEmpty()) {
				Part pt = new Part();
				pt.field = name;
				pt.file = file;
				pt.type = find(head, "(?i)content-type:\\s*([^\\s;]+)");
				pt.data = data;
				r.files.add(pt);
			}
			pos = next + 2;
		}
	}

	static String find(String s, String regex) {
		Matcher m = Pattern.compile(regex).matcher(s);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] b, byte[] pat, int from) {
		outer: for (int i = from; i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (b[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** 有序 Map：map("k1", v1, "k2", v2 ...) */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** Map/Collection/String/Number/null 写成紧凑 JSON */
	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		json(sb, v);
		return sb.toString();
	}

	static void json(StringBuilder sb, Object v) {
		String sep = "";
		if (v instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				json(sb.append(sep), String.valueOf(e.getKey()));
				json(sb.append(':'), e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			for (Object o : (Collection<?>) v) {
				json(sb.append(sep), o);
				sep = ",";
			}
			sb.append(']');
		} else if (v instanceof String) {
			sb.append('"');
			for (char c : ((String) v).toCharArray()) {
				sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
			sb.append('"');
		} else {
			sb.append(v);
		}
	}

	/** 把 jsonlib 解析出的值转成 LinkedHashMap/ArrayList */
	static Object conv(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				m.put(k, conv(o.get(k)));
			}
			return m;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++) {
				l.add(conv(a.get(i)));
			}
			return l;
		}
		return v;
	}

	/** 名字决定颜色的纯色 PNG */
	static byte[] png(String name) throws IOException {
		int w = 96;
		int[] px = new int[w * w];
		Arrays.fill(px, Color.HSBtoRGB((name.hashCode() & 0xff) / 256f, 0.45f, 0.9f));
		BufferedImage img = new BufferedImage(w, w, BufferedImage.TYPE_INT_RGB);
		img.setRGB(0, 0, w, w, px, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
