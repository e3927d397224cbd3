// Stand-in for the app's backend server: in-memory state seeded from seed.json, one handler per "Controller/Action".
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalletix.safetybox.jsonlib.JSONObject;

import standin.Web.Part;
import standin.Web.Req;

public class ApiServer {

	public static final String PATH = "/safety/index.php/";

	public static class User {
		public int id, childId, status = 1;
		public String phone, password;
	}

	public static class Child {
		public int id, parent, relationship, schoolId, classId;
		public String name = "", head = "";
	}

	public static class Note {
		public int id, userId, childId;
		public String content = "", time;
		public List<String> images = new ArrayList<String>(), videos = new ArrayList<String>();
	}

	public static class Comment {
		public int id, noteId, userId, childId;
		public String content, time;
	}

	public static class Result {
		public int id, examId, userId, childId, score, right, error;
		public String time;
		public List<Integer> wrong = new ArrayList<Integer>();
	}

	/** 文件内容和类型 */
	public static class Blob {
		public final byte[] data;
		public final String type;

		public Blob(byte[] data, String type) {
			this.data = data;
			this.type = type;
		}
	}

	abstract static class Action {
		abstract Object run(Req q) throws Exception; // String 原样返回，Map/List 写成 JSON，Blob 按类型返回，null 为 404
	}

	static final List<String> IMAGE_KEYS = Arrays.asList("Image", "Thumnail", "TypeImage", "HeadImage", "ContentImage", "OptionImage");

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final String base;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final SecureRandom random = new SecureRandom();

	public List<User> users;
	public List<Child> children;
	public List<Note> notes;
	public List<Comment> comments;
	public List<Result> results;
	public Set<String> reads; // "UserID/ChildID/FastPlayID" 已读
	public Map<String, String> codes; // 手机号 -> 最近发送的验证码
	public Map<String, Blob> files; // Files/ 之后的路径 -> 内容
	public Map<String, List<Map<String, Object>>> tables; // 种子里的静态表（地区、快播、题目、知识库、课程…）
	public Map<String, Map<String, Object>> pages; // "FastPlays/3" -> 文章（含 Body）
	public Map<String, Object> seed;
	public int newestCode;
	public String newestName;
	int seq; // 新记录的 id 从 1001 起

	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	private ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
		reset();
		addActions();
		http.createContext(PATH, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.setExecutor(pool);
		http.start();
	}

	public String getBaseUrl() {
		return base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public synchronized String smsCode(String phone) {
		return codes.get(phone);
	}

	public synchronized void setNewestVersion(int code, String name) {
		newestCode = code;
		newestName = name;
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server: " + s.getBaseUrl());
	}

	// ------------------------------------------------------------------ 种子

	/** 回到种子数据 */
	@SuppressWarnings("unchecked")
	public synchronized void reset() {
		String path = System.getProperty("standin.seed", "stubs/standin/seed.json");
		try {
			seed = (Map<String, Object>) Web.conv(new JSONObject(new String(Files.readAllBytes(Paths.get(path)), Web.UTF8)));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read seed " + path, e);
		}
		users = new ArrayList<User>();
		children = new ArrayList<Child>();
		notes = new ArrayList<Note>();
		comments = new ArrayList<Comment>();
		results = new ArrayList<Result>();
		reads = new HashSet<String>((List<String>) seed.get("Reads"));
		codes = new HashMap<String, String>();
		files = new HashMap<String, Blob>();
		tables = new HashMap<String, List<Map<String, Object>>>();
		seq = 1000;
		pages = new HashMap<String, Map<String, Object>>();
		Map<String, Object> v = (Map<String, Object>) seed.get("Version");
		setNewestVersion((Integer) v.get("Code"), (String) v.get("Name"));
		// 表：第一行是键名，其余每行一条记录；图片名变成绝对 URL
		for (Map.Entry<String, Object> e : seed.entrySet()) {
			List<?> val = e.getValue() instanceof List ? (List<?>) e.getValue() : null;
			if (val == null || val.isEmpty() || !(val.get(0) instanceof List)) {
				continue;
			}
			List<List<Object>> rows = (List<List<Object>>) val;
			List<Map<String, Object>> t = new ArrayList<Map<String, Object>>();
			for (List<Object> row : rows.subList(1, rows.size())) {
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				for (int i = 0; i < rows.get(0).size(); i++) {
					String k = (String) rows.get(0).get(i);
					Object x = i < row.size() ? row.get(i) : "";
					o.put(k, IMAGE_KEYS.contains(k) && x instanceof String && !"".equals(x) ? img((String) x) : x);
				}
				if (o.containsKey("Body")) { // 文章：HtmlContent 指向本服务器的页面
					String key = e.getKey() + "/" + row.get(0);
					pages.put(key, new LinkedHashMap<String, Object>(o));
					o.remove("Body");
					o.put("HtmlContent", base + "Page/" + key);
				}
				t.add(o);
			}
			tables.put(e.getKey(), t);
		}
		for (Map<String, Object> r : tables.get("Quizzes")) { // 题目补全固定字段，选项展开为 A-D；选项可写成 [文字, 图片]
			List<Object> opts = new ArrayList<Object>();
			for (Object o : (List<?>) r.get("Options")) {
				List<?> p = o instanceof List ? (List<?>) o : Arrays.asList(o, null);
				opts.add(Web.map("QuizID", r.get("QuizID"), "Salisa", String.valueOf((char) ('A' + opts.size())), "OptionText", p.get(0),
						"OptionImage", p.get(1) == null ? "" : img((String) p.get(1))));
			}
			r.put("Options", opts);
			r.put("SingleFlag", 0);
			r.put("NewID", "");
		}
		for (Map<String, Object> r : tables.remove("Users")) { // 可变数据放进下面的列表
			User u = new User();
			u.id = number(r, "UserID");
			u.phone = (String) r.get("Phone");
			u.password = (String) r.get("Password");
			u.childId = number(r, "ChildID");
			users.add(u);
		}
		for (Map<String, Object> r : tables.remove("Children")) {
			Child c = new Child();
			c.id = number(r, "ChildID");
			c.parent = number(r, "Parent");
			c.relationship = number(r, "Relationship");
			c.name = (String) r.get("ChildName");
			c.head = (String) r.get("HeadImage");
			c.schoolId = number(r, "SchoolID");
			c.classId = number(r, "ClassID");
			children.add(c);
		}
		for (Map<String, Object> r : tables.remove("Notes")) {
			Note n = new Note();
			n.id = number(r, "SCID");
			n.userId = number(r, "UserID");
			n.childId = number(r, "ChildID");
			n.time = (String) r.get("CreateTime");
			n.content = (String) r.get("Content");
			for (Object o : (List<?>) r.get("Image")) {
				n.images.add(img((String) o));
			}
			for (Object o : (List<?>) r.get("Video")) {
				files.put((String) o, new Blob(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'}, "video/mp4"));
				n.videos.add(base + "Files/" + o);
			}
			notes.add(n);
		}
		for (Map<String, Object> r : tables.remove("Comments")) {
			Comment c = new Comment();
			c.id = number(r, "SCDID");
			c.noteId = number(r, "SCID");
			c.userId = number(r, "UserID");
			c.childId = number(r, "ChildID");
			c.time = (String) r.get("CreateTime");
			c.content = (String) r.get("Content");
			comments.add(c);
		}
		for (Map<String, Object> r : tables.remove("Results")) {
			Result x = new Result();
			x.id = number(r, "QuizResultID");
			x.examId = number(r, "ExamID");
			x.userId = number(r, "UserID");
			x.childId = number(r, "ChildID");
			x.score = number(r, "Score");
			x.right = number(r, "RightNum");
			x.error = number(r, "ErrorNum");
			x.time = (String) r.get("CreateTime");
			for (Object o : (List<?>) r.get("Wrong")) {
				x.wrong.add((Integer) o);
			}
			results.add(x);
		}
	}

	// ------------------------------------------------------------------ HTTP

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(PATH.length());
		try {
			Req q = Web.read(ex);
			Action a = actions.get(path);
			int slash = path.indexOf('/');
			if (a == null && slash > 0) { // 静态资源：Img/、Files/、Page/、Apk/
				a = actions.get(path.substring(0, slash));
				q.rest = path.substring(slash + 1);
			}
			Object out = null;
			if (a != null) {
				synchronized (this) {
					try {
						out = a.run(q);
					} catch (NumberFormatException e) {
						out = "param_err";
					}
				}
			}
			if (out == null) {
				Web.send(ex, 404, "text/plain", "not found".getBytes(Web.UTF8));
			} else if (out instanceof Blob) {
				sendBlob(ex, (Blob) out);
			} else if (out instanceof String) {
				Web.send(ex, 200, "text/plain; charset=UTF-8", ((String) out).getBytes(Web.UTF8));
			} else {
				Web.send(ex, 200, "application/json; charset=UTF-8", Web.json(out).getBytes(Web.UTF8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Web.send(ex, 500, "text/plain", "error".getBytes(Web.UTF8));
		}
	}

	/** 支持 Range（视频播放） */
	private void sendBlob(HttpExchange ex, Blob b) throws IOException {
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
		int n = b.data.length;
		if (m.matches() && Integer.parseInt(m.group(1)) < n) {
			int from = Integer.parseInt(m.group(1));
			int to = m.group(2).isEmpty() ? n - 1 : Math.min(Integer.parseInt(m.group(2)), n - 1);
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + n);
			Web.send(ex, 206, b.type, Arrays.copyOfRange(b.data, from, to + 1));
		} else {
			Web.send(ex, 200, b.type, b.data);
		}
	}

	static Blob html(String title, String body) {
		return new Blob(("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body>" + body + "</body></html>").getBytes(Web.UTF8), "text/html; charset=UTF-8");
	}

	// ------------------------------------------------------------------ 查找和输出

	String img(String name) {
		return base + "Img/" + name + ".png";
	}

	static int number(Map<String, Object> m, String k) {
		return Integer.parseInt(str(m, k));
	}

	static String str(Map<String, Object> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v == null ? "" : String.valueOf(v);
	}

	/** 表中 key 列等于 id 的记录，没有为 null */
	Map<String, Object> row(String table, String key, Object id) {
		for (Map<String, Object> r : tables.get(table)) {
			if (str(r, key).equals(String.valueOf(id))) {
				return r;
			}
		}
		return null;
	}

	List<Map<String, Object>> where(String table, String key, Object id) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : tables.get(table)) {
			if (str(r, key).equals(String.valueOf(id))) {
				l.add(r);
			}
		}
		return l;
	}

	/** 按 Start/Size 分页 */
	static <T> List<T> page(List<T> l, Req q) {
		int from = Math.min(Math.max(q.number("Start"), 0), l.size());
		return new ArrayList<T>(l.subList(from, from + Math.min(Math.max(q.number("Size"), 0), l.size() - from)));
	}

	User user(int id) {
		for (User u : users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	User userByPhone(String phone) {
		for (User u : users) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	Child child(int id) {
		for (Child c : children) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	Note note(int id) {
		for (Note n : notes) {
			if (n.id == id) {
				return n;
			}
		}
		return null;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Login 的 Children[] 元素；已删除的孩子给空名字 */
	Map<String, Object> childJson(Child c) {
		if (c == null) {
			c = new Child();
		}
		Map<String, Object> school = row("Areas", "ID", c.schoolId);
		return Web.map("ChildID", c.id, "Parent", c.parent, "Relationship", c.relationship,
				"RelationshipName", str(row("Relationships", "RelationshipID", c.relationship), "Relationship"),
				"ChildName", c.name, "HeadImage", c.head, "SchoolID", c.schoolId, "SchoolName", str(school, "Name"),
				"PushTag", "school_" + c.schoolId + ",class_" + c.classId, "ClassID", c.classId,
				"ClassName", str(row("Classes", "ClassID", c.classId), "Name"),
				"DistrictName", str(row("Areas", "ID", str(school, "Parent")), "Name"));
	}

	Map<String, Object> noteJson(Note n, int userId, boolean detail) {
		Map<String, Object> c = childJson(child(n.childId));
		int count = 0;
		for (Comment x : comments) {
			count += x.noteId == n.id ? 1 : 0;
		}
		Map<String, Object> o = Web.map("SCID", n.id, "Content", n.content, "Image", n.images, "Video", n.videos, "CommentNum", count,
				"CreateTime", n.time, "CanDelete", n.userId == userId ? 1 : 0, "HeadImage", c.get("HeadImage"), "ChildName", c.get("ChildName"));
		if (detail) {
			o.put("ClassName", c.get("ClassName"));
			o.put("SchoolName", c.get("SchoolName"));
		}
		return o;
	}

	/** 发送验证码：控制台就是短信 */
	String sms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("[SMS] " + phone + ": " + code);
		return "success";
	}

	/** 验证码错误时的错误码，正确为 null */
	String checkCode(String phone, String code) {
		if (!codes.containsKey(phone) || code.isEmpty()) {
			return "login_noidecode";
		}
		return codes.get(phone).equals(code.trim()) ? null : "login_idecode_err";
	}

	/** 把上传的文件存起来，返回它的绝对 URL */
	String store(Part p) {
		String path = (++seq) + "/" + p.file.replaceAll("[^\\w.-]", "_");
		String type = p.type == null || p.type.equals("application/octet-stream") ? URLConnection.guessContentTypeFromName(p.file) : p.type;
		files.put(path, new Blob(p.data, type == null ? "application/octet-stream" : type));
		return base + "Files/" + path;
	}

	/** 建孩子或改孩子：名字、关系、学校、班级都要有效 */
	boolean fillChild(Child c, Req q) {
		Map<String, Object> cls = row("Classes", "ClassID", q.number("ClassID"));
		if (q.text("ChildName").trim().isEmpty() || row("Relationships", "RelationshipID", q.number("Relationship")) == null
				|| cls == null || q.number("SchoolID") != number(cls, "SchoolID")) {
			return false;
		}
		c.name = q.text("ChildName").trim();
		c.relationship = q.number("Relationship");
		c.schoolId = q.number("SchoolID");
		c.classId = q.number("ClassID");
		for (Part p : q.files) {
			if (p.field.startsWith("HeadImage")) {
				c.head = store(p);
			}
		}
		return true;
	}

	List<Map<String, Object>> examQuizzes(Map<String, Object> exam) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (String id : str(exam, "QuizID").split(",")) {
			l.add(row("Quizzes", "QuizID", id.trim()));
		}
		return l;
	}

	/** 排行：每个孩子取最好成绩，分数高的在前 */
	List<Map<String, Object>> ranks(int examId) {
		Map<Integer, Result> best = new LinkedHashMap<Integer, Result>();
		for (Result r : results) {
			if (r.examId == examId && child(r.childId) != null && (!best.containsKey(r.childId) || r.score > best.get(r.childId).score)) {
				best.put(r.childId, r);
			}
		}
		List<Result> l = new ArrayList<Result>(best.values());
		Collections.sort(l, new Comparator<Result>() {
			public int compare(Result a, Result b) {
				return a.score != b.score ? b.score - a.score : a.id - b.id;
			}
		});
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Result r : l) {
			Map<String, Object> c = childJson(child(r.childId));
			out.add(Web.map("RankNum", String.valueOf(out.size() + 1), "Score", String.valueOf(r.score), "ExamID", examId, "ChildID", r.childId,
					"UserID", r.userId, "ChildName", c.get("ChildName"), "HeadImage", c.get("HeadImage"), "SchoolName", c.get("SchoolName")));
		}
		return out;
	}

	// ------------------------------------------------------------------ 动作表

	/** 列出静态表：全部记录，或 column 列等于同名参数的记录；paged 时按 Start/Size 分页 */
	private void list(String action, final String table, final String column, final boolean paged) {
		actions.put(action, new Action() {
			Object run(Req q) {
				List<Map<String, Object>> l = column == null ? tables.get(table) : where(table, column, q.number(column));
				return paged ? page(l, q) : l;
			}
		});
	}

	private void addActions() {
		// ---- User
		actions.put("User/Login", new Action() {
			Object run(Req q) {
				if (q.text("Username").isEmpty() || q.text("Password").isEmpty()) {
					return "login_nouserpwd";
				}
				User u = userByPhone(q.text("Username"));
				if (u == null) {
					return "user_notexist";
				}
				if (!u.password.equals(q.text("Password"))) {
					return "login_userpwd_err";
				}
				List<Object> l = new ArrayList<Object>();
				for (Child c : children) {
					if (c.parent == u.id) {
						l.add(childJson(c));
					}
				}
				return Web.map("User", Web.map("UserID", u.id, "Phone", u.phone, "Status", u.status, "ChildID", u.childId), "Children", l);
			}
		});
		actions.put("User/RegisterSendCode", new Action() {
			Object run(Req q) {
				return q.text("Username").isEmpty() ? "param_err" : userByPhone(q.text("Username")) != null ? "login_username_exist" : sms(q.text("Username"));
			}
		});
		actions.put("User/Register", new Action() {
			Object run(Req q) {
				String phone = q.text("Username");
				String err = userByPhone(phone) != null ? "login_username_exist" : checkCode(phone, q.text("IdeCode"));
				if (err != null) {
					return err;
				}
				User u = new User();
				u.id = ++seq;
				u.phone = phone;
				u.password = q.text("Password");
				users.add(u);
				return Web.map("UserID", u.id, "Phone", u.phone, "Status", u.status);
			}
		});
		actions.put("User/ResetPwdSendSms", new Action() {
			Object run(Req q) {
				return userByPhone(q.text("Username")) == null ? "user_notexist" : sms(q.text("Username"));
			}
		});
		actions.put("User/ResetPwd", new Action() {
			Object run(Req q) {
				User u = userByPhone(q.text("Username"));
				String err = u == null ? "user_notexist" : checkCode(u.phone, q.text("IdeCode"));
				if (err != null) {
					return err;
				}
				u.password = q.text("Password");
				return "success";
			}
		});
		actions.put("User/ModifyPwd", new Action() {
			Object run(Req q) {
				User u = user(q.number("UserID"));
				if (u == null || !u.password.equals(q.text("OldPwd"))) {
					return u == null ? "user_notexist" : "login_pwd_err";
				}
				u.password = q.text("NewPwd");
				return "success";
			}
		});
		actions.put("User/ChangePhoneSendSms", new Action() {
			Object run(Req q) {
				String phone = q.text("Phone");
				return user(q.number("UserID")) == null ? "user_notexist" : phone.isEmpty() ? "param_err"
						: userByPhone(phone) != null ? "login_username_exist" : sms(phone);
			}
		});
		actions.put("User/ChangePhone", new Action() {
			Object run(Req q) {
				User u = user(q.number("UserID"));
				String phone = q.text("Phone");
				String err = u == null ? "user_notexist" : userByPhone(phone) != null ? "login_username_exist" : checkCode(phone, q.text("IdeCode"));
				if (err != null) {
					return err;
				}
				u.phone = phone;
				return Web.map("Phone", phone);
			}
		});
		list("User/ListRelashionship", "Relationships", null, false);
		actions.put("User/ListSchools", new Action() {
			Object run(Req q) {
				List<Object> l = new ArrayList<Object>();
				for (Map<String, Object> r : where("Areas", "Parent", q.number("Parent"))) {
					l.add(Web.map("ID", r.get("ID"), "IsSchool", r.get("IsSchool"), "Name", r.get("Name")));
				}
				return l;
			}
		});
		list("User/ListClasses", "Classes", "SchoolID", false);
		actions.put("User/AddChild", new Action() {
			Object run(Req q) {
				User u = user(q.number("UserID"));
				Child c = new Child();
				if (u == null || !fillChild(c, q)) {
					return "user_add_child_fail";
				}
				c.id = ++seq;
				c.parent = u.id;
				children.add(c);
				u.childId = c.id; // 新孩子成为当前孩子
				return childJson(c);
			}
		});
		actions.put("User/EditChild", new Action() {
			Object run(Req q) {
				Child c = child(q.number("ModifyChildID"));
				return c != null && fillChild(c, q) ? childJson(c) : "failed";
			}
		});
		actions.put("User/DeleteChild", new Action() {
			Object run(Req q) {
				User u = user(q.number("UserID"));
				Child c = child(q.number("DeleteChildID"));
				if (u == null || c == null || c.parent != u.id) {
					return "failed";
				}
				children.remove(c);
				if (u.childId == c.id) {
					u.childId = 0;
					for (Child x : children) {
						if (x.parent == u.id) {
							u.childId = x.id;
							break;
						}
					}
				}
				return "success";
			}
		});
		actions.put("User/UseChild", new Action() {
			Object run(Req q) {
				User u = user(q.number("UserID"));
				Child c = child(q.number("ChildID"));
				if (u == null || c == null || c.parent != u.id) {
					return "failed";
				}
				u.childId = c.id;
				return Web.map("ChildID", c.id);
			}
		});
		actions.put("User/LoadAbout", new Action() {
			Object run(Req q) {
				return html("关于我们", (String) seed.get("About"));
			}
		});
		actions.put("User/LoadStatement", new Action() {
			Object run(Req q) {
				return html("免责声明", (String) seed.get("Statement"));
			}
		});
		// ---- Quiz
		list("Quiz/ListQuizType", "QuizTypes", null, false);
		list("Quiz/ListQuizTraining", "Quizzes", "QuizType", false);
		actions.put("Quiz/LoadQuizNotice", new Action() {
			Object run(Req q) {
				Object text = ((Map<?, ?>) seed.get("Notices")).get(q.text("NoticeType"));
				return text == null ? "param_err" : Web.map("Content", text);
			}
		});
		list("Quiz/ListQuizExams", "Exams", null, false);
		actions.put("Quiz/ListQuizs", new Action() {
			Object run(Req q) {
				Map<String, Object> exam = row("Exams", "ExamID", q.number("ExamID"));
				List<Object> l = new ArrayList<Object>();
				for (Map<String, Object> r : exam == null ? new ArrayList<Map<String, Object>>() : examQuizzes(exam)) {
					Map<String, Object> o = new LinkedHashMap<String, Object>(r);
					o.remove("Answer");
					o.remove("AnswerExplain");
					l.add(o);
				}
				return l;
			}
		});
		actions.put("Quiz/UploadQuizResult", new Action() {
			Object run(Req q) {
				// Answer 形如 {ExamID:3,Answer:[{QuizID:13,YourAnswer:"A"},{QuizID:null,YourAnswer:"null"},]}
				String a = q.text("Answer");
				String examId = Web.find(a, "ExamID:\\s*(\\d+)");
				Map<String, Object> exam = examId == null ? null : row("Exams", "ExamID", examId);
				if (exam == null) {
					return "quiz_answer_err";
				}
				Map<String, String> given = new HashMap<String, String>();
				Matcher m = Pattern.compile("QuizID:\\s*(\\w+)\\s*,\\s*YourAnswer:\\s*\"([^\"]*)\"").matcher(a);
				while (m.find()) {
					given.put(m.group(1), m.group(2).replaceAll("\\s", ""));
				}
				Result r = new Result();
				r.id = ++seq;
				r.examId = Integer.parseInt(examId);
				r.userId = q.number("UserID");
				r.childId = q.number("ChildID");
				r.time = now();
				List<Map<String, Object>> quizzes = examQuizzes(exam);
				for (Map<String, Object> z : quizzes) {
					String ans = given.get(str(z, "QuizID"));
					if (ans != null && ans.equalsIgnoreCase(str(z, "Answer"))) {
						r.right++;
					} else {
						r.wrong.add(number(z, "QuizID"));
					}
				}
				r.error = r.wrong.size();
				r.score = Math.round(100f * r.right / quizzes.size());
				results.add(r);
				int rank = 0;
				for (Map<String, Object> x : ranks(r.examId)) {
					rank = x.get("ChildID").equals(r.childId) ? number(x, "RankNum") : rank;
				}
				return Web.map("QuizResultID", r.id, "ExamID", r.examId, "UserID", r.userId, "ChildID", r.childId, "RankNum", rank,
						"Score", String.valueOf(r.score), "RightNum", String.valueOf(r.right), "ErrorNum", String.valueOf(r.error), "CreateTime", r.time);
			}
		});
		actions.put("Quiz/ListQuizRanks", new Action() {
			Object run(Req q) {
				return ranks(q.number("ExamID"));
			}
		});
		actions.put("Quiz/ListWrongExams", new Action() {
			Object run(Req q) {
				List<Object> l = new ArrayList<Object>();
				for (Result r : results) {
					if (r.id == q.number("QuizResultID")) {
						for (int id : r.wrong) {
							l.add(row("Quizzes", "QuizID", id));
						}
					}
				}
				return l;
			}
		});
		// ---- FastPlay
		actions.put("FastPlay/ListFastPlays", new Action() {
			Object run(Req q) {
				List<Object> l = new ArrayList<Object>();
				for (Map<String, Object> r : page(tables.get("FastPlays"), q)) {
					Map<String, Object> o = new LinkedHashMap<String, Object>(r);
					o.put("ReadStatus", reads.contains(q.number("UserID") + "/" + q.number("ChildID") + "/" + r.get("FastPlayID")) ? 1 : 0);
					l.add(o);
				}
				return l;
			}
		});
		actions.put("FastPlay/Read", new Action() {
			Object run(Req q) {
				reads.add(q.number("UserID") + "/" + q.number("ChildID") + "/" + q.number("FastPlayID"));
				return "success";
			}
		});
		// ---- Knowledge
		list("Knowledge/ListSafekmowleageBigType", "SafeBigTypes", null, false);
		list("Knowledge/ListSafekmowleageType", "SafeTypes", "BigTypeID", false);
		list("Knowledge/ListSafekmowleages", "Safes", "TypeID", true);
		actions.put("Knowledge/ListDomesticType", new Action() {
			Object run(Req q) {
				List<Object> l = new ArrayList<Object>();
				for (Map<String, Object> r : tables.get("DomesticTypes")) {
					List<Object> kids = new ArrayList<Object>();
					for (Map<String, Object> k : where("DomesticSmallTypes", "BigTypeID", r.get("BigTypeID"))) {
						kids.add(Web.map("SmallTypeID", k.get("SmallTypeID"), "TypeDesc", k.get("TypeDesc"), "Image", k.get("Image")));
					}
					l.add(Web.map("BigTypeID", r.get("BigTypeID"), "BigTypeDesc", r.get("BigTypeDesc"), "children", kids));
				}
				return l;
			}
		});
		list("Knowledge/ListDomestics", "Domestics", "TypeID", true);
		// ---- Practicalcourse
		list("Practicalcourse/ListPracticalcourseType", "CourseTypes", null, false);
		list("Practicalcourse/ListPracticalcourses", "Courses", "TypeID", true);
		// ---- Safecommunity
		actions.put("Safecommunity/ListNotes", new Action() {
			Object run(Req q) {
				List<Note> l = new ArrayList<Note>(notes);
				Collections.sort(l, new Comparator<Note>() { // 新的在前
					public int compare(Note a, Note b) {
						return b.id - a.id;
					}
				});
				List<Object> out = new ArrayList<Object>();
				for (Note n : page(l, q)) {
					out.add(noteJson(n, q.number("UserID"), false));
				}
				return out;
			}
		});
		actions.put("Safecommunity/LoadNoteDetail", new Action() {
			Object run(Req q) {
				Note n = note(q.number("SCID"));
				return n == null ? "null" : noteJson(n, q.number("UserID"), true);
			}
		});
		actions.put("Safecommunity/ListNoteDiscusses", new Action() {
			Object run(Req q) {
				List<Comment> l = new ArrayList<Comment>();
				for (Comment c : comments) {
					if (c.noteId == q.number("SCID")) {
						l.add(0, c); // 新的在前
					}
				}
				List<Object> out = new ArrayList<Object>();
				for (Comment c : page(l, q)) {
					Map<String, Object> w = childJson(child(c.childId));
					out.add(Web.map("SCDID", c.id, "UserID", c.userId, "ChildID", c.childId, "Content", c.content, "CreateTime", c.time,
							"ChildName", w.get("ChildName"), "ClassName", w.get("ClassName"), "SchoolName", w.get("SchoolName"), "HeadImage", w.get("HeadImage")));
				}
				return out;
			}
		});
		actions.put("Safecommunity/Discuss", new Action() {
			Object run(Req q) {
				if (note(q.number("SCID")) == null || user(q.number("UserID")) == null || q.text("Content").trim().isEmpty()) {
					return "safecommunity_discuss_failed";
				}
				Comment c = new Comment();
				c.id = ++seq;
				c.noteId = q.number("SCID");
				c.userId = q.number("UserID");
				c.childId = q.number("ChildID");
				c.content = q.text("Content");
				c.time = now();
				comments.add(c);
				return "success";
			}
		});
		actions.put("Safecommunity/DeleteNotes", new Action() {
			Object run(Req q) {
				Note n = note(q.number("SCID"));
				if (n == null || n.userId != q.number("UserID")) {
					return "failed";
				}
				notes.remove(n);
				for (Comment c : new ArrayList<Comment>(comments)) {
					if (c.noteId == n.id) {
						comments.remove(c);
					}
				}
				return "success";
			}
		});
		actions.put("Safecommunity/PublishNote", new Action() {
			Object run(Req q) {
				List<Part> images = new ArrayList<Part>(), videos = new ArrayList<Part>();
				for (Part p : q.files) {
					if (p.field.startsWith("Images")) {
						images.add(p);
					} else if (p.file.toLowerCase().endsWith(".mp4") || String.valueOf(p.type).startsWith("video/")) {
						videos.add(p);
					}
				}
				if (user(q.number("UserID")) == null || images.size() > 9 || videos.size() > 1 || images.size() * videos.size() > 0
						|| q.text("Content").trim().isEmpty() && images.size() + videos.size() == 0) {
					return "safecommunity_publish_failed";
				}
				Collections.sort(images, new Comparator<Part>() { // photo1.jpg ... photo9.jpg
					public int compare(Part a, Part b) {
						return a.file.length() != b.file.length() ? a.file.length() - b.file.length() : a.file.compareTo(b.file);
					}
				});
				Note n = new Note();
				n.id = ++seq;
				n.userId = q.number("UserID");
				n.childId = q.number("ChildID");
				n.content = q.text("Content");
				n.time = now();
				for (Part p : images) {
					n.images.add(store(p));
				}
				for (Part p : videos) {
					n.videos.add(store(p));
				}
				notes.add(n);
				return "success";
			}
		});
		// ---- Update
		actions.put("Update/Check", new Action() {
			Object run(Req q) {
				return q.number("VersionCode") < newestCode ? Web.map("NeddUpdate", "1", "DownloadUrl", base + "Apk/safetybox-" + newestCode + ".apk")
						: Web.map("NeddUpdate", "0");
			}
		});
		// ---- 静态资源
		actions.put("Img", new Action() {
			Object run(Req q) throws IOException {
				return q.rest.endsWith(".png") ? new Blob(Web.png(q.rest.substring(0, q.rest.length() - 4)), "image/png") : null;
			}
		});
		actions.put("Files", new Action() {
			Object run(Req q) {
				return files.get(q.rest);
			}
		});
		actions.put("Page", new Action() {
			Object run(Req q) {
				Map<String, Object> a = pages.get(q.rest);
				return a == null ? null : html(str(a, "Title"), "<h3>" + str(a, "Title") + "</h3><p>" + str(a, "PublishTime") + "</p><p><b>"
						+ str(a, "SubTitle") + "</b></p><p>" + str(a, "Body") + "</p>");
			}
		});
		actions.put("Apk", new Action() {
			Object run(Req q) {
				byte[] zip = new byte[22]; // 空的 zip 包（只有目录结尾记录）
				System.arraycopy(new byte[] {'P', 'K', 5, 6}, 0, zip, 0, 4);
				return q.rest.endsWith(".apk") ? new Blob(zip, "application/vnd.android.package-archive") : null;
			}
		});
	}
}
