/*
 * Stand-in for the app's API server (the real one is not reachable here): a plain JDK HTTP server with the seed data
 * stubs/server/data.json (games, categories, tasks, popups, ads, keywords, one user). The app reaches it as its HTTP
 * proxy (-Dhttp.proxyHost/-Dhttp.proxyPort), so requests arrive with absolute URIs whatever the host: API calls are
 * answered by the path after "/api/" (form-urlencoded fields or query), paths ending .png/.jpg get a one-colour
 * placeholder PNG, and /files/<packageName>.apk gets the game's package bytes (made from the package name, honouring
 * Range). Users, labels, favourites, captchas, feedback and finished tasks are kept in memory. It has no SMS: the
 * captcha it makes is written to its own log (System.out).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every API answer is built in-process from the seed data and the in-memory maps, one call at a
 * time under this object's lock. A restart therefore drops every account, label, favourite,
 * captcha, feedback entry, finished task and download count made since the last start.
 */
public class StandInServer {

	public static final String DATA = "stubs/server/data.json";
	private static final String APP = "com.solrotro.yuliang";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private interface Api {
		JsonObject answer(Map<String, String> p);
	}

	private static class User {
		String userId, phone, password, nickName, ticket = UUID.randomUUID().toString().replace("-", "");
		int score;
		final Set<String> labels = new LinkedHashSet<>(), collects = new LinkedHashSet<>(), tasks = new HashSet<>();
	}

	private final JsonObject data;
	private final String base;
	private final Map<String, JsonObject> games = new LinkedHashMap<>(), tasks = new LinkedHashMap<>();
	private final Map<String, String> categoryNames = new HashMap<>(), captchas = new HashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Set<String> verified = new HashSet<>();
	private final Map<String, JsonArray> feedback = new HashMap<>();
	private final Map<String, Integer> finished = new HashMap<>();
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();
	private final Map<String, long[]> cuts = new ConcurrentHashMap<>();
	private final Map<String, String> ranges = new ConcurrentHashMap<>();
	private final Map<String, Api> api = new HashMap<>();
	private final Random random = new Random();
	private int nextUserId = 10001;
	private HttpServer http;

	public static StandInServer start(int port, String dataPath) {
		try {
			StandInServer s = new StandInServer(dataPath);
			// Binds to the loopback address only, so only clients on the same machine can reach
			// it.
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.http.createContext("/", s::handle);
			s.http.setExecutor(Executors.newCachedThreadPool());
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Starts on the port given (default 8080), optionally with another data file, and keeps running. */
	public static void main(String[] args) {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : DATA);
		System.out.println("[stand-in server] listening on 127.0.0.1:" + s.port());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** For tests: the next answer for this package's file is refused (bytes < 0: HTTP 503) or ends after that many bytes. */
	public void cutOff(String pkg, long bytes) {
		cuts.put(pkg, new long[]{bytes, -1});
	}

	/** For tests: the next answer for this package's file stops for holdMs after that many bytes, then goes on. */
	public void hold(String pkg, long bytes, long holdMs) {
		cuts.put(pkg, new long[]{bytes, holdMs});
	}

	/** The Range header of the last request for this package's file ("" for none). */
	public String lastRange(String pkg) {
		return ranges.getOrDefault(pkg, "");
	}

	/** The captcha last made for this phone (the server's own log shows it too), or null. */
	public synchronized String captchaFor(String phone) {
		return captchas.get(phone);
	}

	private StandInServer(String dataPath) throws IOException {
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(dataPath), UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		base = data.get("base").getAsString();
		for (JsonElement e : data.getAsJsonArray("games")) games.put(str(e.getAsJsonObject(), "packageName"), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("tasks")) tasks.put(str(e.getAsJsonObject(), "packageName"), e.getAsJsonObject());
		for (String group : new String[]{"themes", "types"})
			for (JsonElement e : data.getAsJsonArray(group)) categoryNames.put(str(e.getAsJsonObject(), "id"), str(e.getAsJsonObject(), "name"));
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.userId = str(o, "userId");
			u.phone = str(o, "phone");
			u.password = str(o, "password");
			u.nickName = str(o, "nickName");
			u.score = o.get("score").getAsInt();
			users.put(u.phone, u);
			nextUserId = Math.max(nextUserId, Integer.parseInt(u.userId) + 1);
		}

		api.put("app/recommend/list", p -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : data.getAsJsonArray("recommend")) l.add(games.get(e.getAsString()));
			return paged(l, p);
		});
		api.put("app/category/init/list", p -> paged(new ArrayList<>(games.values()), p));
		api.put("app/getPopup/list", p -> {
			JsonArray a = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("popups"))
				if ("1".equals(str(e.getAsJsonObject(), "flag"))) a.add(withUrls(e.getAsJsonObject(), "icon"));
			return ok(a);
		});
		api.put("app/advertisementList", p -> {
			JsonArray a = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("ads")) a.add(withUrls(e.getAsJsonObject(), "ad_img"));
			return ok(a);
		});
		api.put("app/category/list", p -> {
			JsonArray a = new JsonArray();
			for (String group : new String[]{"themes", "types"})
				a.add(obj("size", String.valueOf(data.getAsJsonArray(group).size()), "categoryList", data.getAsJsonArray(group)));
			return ok(a);
		});
		api.put("app/category/extraInfo", p -> {
			String id = p.getOrDefault("categoryId", "");
			if (!categoryNames.containsKey(id)) return fail("分类不存在");
			List<JsonObject> l = inCategories(Collections.singleton(id));
			JsonArray hot = new JsonArray(), banners = new JsonArray(), topics = new JsonArray();
			for (JsonObject g : sorted(l, "downloads")) {
				hot.add(item(g));
				if (banners.size() < 3) banners.add(url(str(g, "banner")));
			}
			for (JsonElement e : data.getAsJsonArray("topics")) topics.add(withUrls(e.getAsJsonObject(), "imgUrl"));
			return ok(obj("newInfos", items(sorted(l, "onlineTime")), "hotInfos", hot, "topicInfos", topics, "bannerInfos", banners));
		});
		api.put("account/categoryApp/list", p -> {
			User u = byTicket(p);
			return u == null ? fail("请先登录") : paged(inCategories(u.labels), p);
		});
		api.put("account/category/list", p -> {
			User u = byTicket(p);
			if (u == null) return fail("请先登录");
			JsonArray a = new JsonArray();
			for (String id : u.labels) a.add(obj("id", id, "name", categoryNames.get(id)));
			return ok(a);
		});
		api.put("account/category/add", p -> label(p, true));
		api.put("account/category/delete", p -> label(p, false));
		api.put("app/detail", p -> {
			JsonObject g = games.get(p.get("packageName"));
			if (g == null) return fail("游戏不存在");
			User u = byTicket(p);
			JsonObject o = item(g);
			JsonArray five = new JsonArray(), snaps = new JsonArray();
			for (int i = 0; i < g.getAsJsonArray("fiveEvaluates").size(); i++)
				five.add(obj("name", data.getAsJsonArray("evaluateNames").get(i).getAsString(), "score", g.getAsJsonArray("fiveEvaluates").get(i).getAsString()));
			for (JsonElement e : g.getAsJsonArray("snapShots")) snaps.add(url(e.getAsString()));
			for (String k : new String[]{"language", "description", "evaluateInfo", "advise", "onlineTime", "downloads"}) o.add(k, g.get(k));
			o.add("fiveEvaluates", five);
			o.add("snapShots", snaps);
			o.addProperty("snapShotSize", "240*400");
			o.addProperty("isCollect", u != null && u.collects.contains(str(g, "packageName")) ? "1" : "0");
			return ok(o);
		});
		api.put("app/related/list", p -> {
			JsonObject g = games.get(p.get("packageName"));
			if (g == null) return fail("游戏不存在");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : sorted(new ArrayList<>(games.values()), "downloads")) if (o != g && shared(g, o) > 0) l.add(o);
			l.sort(Comparator.comparingInt(o -> -shared(g, o)));
			return ok(items(l));
		});
		api.put("app/same/developer/list", p -> {
			JsonObject g = games.get(p.get("packageName"));
			if (g == null) return fail("游戏不存在");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : games.values()) if (str(o, "developer").equals(str(g, "developer"))) l.add(o);
			return paged(l, p);
		});
		api.put("app/collect/add", p -> collect(p, true));
		api.put("app/collect/delete", p -> collect(p, false));
		api.put("account/appcollect/list", p -> {
			User u = byTicket(p);
			if (u == null) return fail("请先登录");
			List<JsonObject> l = new ArrayList<>();
			for (String pkg : u.collects) l.add(0, games.get(pkg));
			return paged(l, p);
		});
		api.put("app/recommendPackage/list", p -> {
			List<JsonObject> l = sorted(new ArrayList<>(games.values()), "downloads");
			return ok(items(l.subList(0, Math.min(8, l.size()))));
		});
		api.put("app/keyword/list", p -> {
			JsonArray a = new JsonArray(), k = data.getAsJsonArray("keywords");
			for (int i = 0; i < k.size(); i++) a.add(obj("id", String.valueOf(i + 1), "keyword", k.get(i).getAsString()));
			return ok(a);
		});
		api.put("app/getPackage/list", p -> {
			String name = p.getOrDefault("name", "").trim().toLowerCase();
			JsonArray a = new JsonArray();
			for (JsonObject g : games.values()) {
				if (name.isEmpty() || !(str(g, "name") + "\n" + str(g, "enName")).toLowerCase().contains(name)) continue;
				JsonObject o = new JsonObject();
				for (String k : new String[]{"name", "enName", "packageName", "description", "shortDescription", "advise", "evaluateInfo", "language", "developer", "filesize", "onlineTime"})
					o.addProperty(k, str(g, k));
				o.addProperty("icon", url(str(g, "icon")));
				o.addProperty("banner", url(str(g, "banner")));
				List<String> snaps = new ArrayList<>();
				for (JsonElement e : g.getAsJsonArray("snapShots")) snaps.add(url(e.getAsString()));
				o.addProperty("snapShots", String.join(",", snaps));
				a.add(o);
			}
			return ok(a);
		});
		api.put("app/task/selectByActivityList", p -> {
			List<JsonObject> l = new ArrayList<>(tasks.values());
			l.sort(Comparator.comparingInt(t -> Integer.parseInt(str(t, "sort"))));
			int offset = Math.max(0, num(p, "offset", 0)), end = Math.min(l.size(), offset + num(p, "limit", 10));
			JsonArray a = new JsonArray();
			for (int i = offset; i < end; i++) a.add(task(l.get(i)));
			return obj("code", "0", "message", "成功", "total", String.valueOf(l.size()), "banner", url(data.get("taskBanner").getAsString()), "data", a);
		});
		api.put("app/task/selectByActivity", p -> {
			JsonObject t = tasks.get(p.get("packageName"));
			if (t == null) return obj("code", "-1", "message", "任务不存在");
			User u = byId(p.get("user_id"));
			return obj("code", "0", "message", u != null && u.tasks.contains(str(t, "packageName")) ? "1" : "0", "data", task(t));
		});
		api.put("app/task/schedule", p -> {
			User u = byId(p.get("user_id"));
			JsonObject t = tasks.get(p.get("packageName"));
			if (u == null) return fail("请先登录");
			if (t == null) return fail("任务不存在");
			if (u.tasks.contains(str(t, "packageName"))) return res("0", "任务已完成", null);
			if (left(t) <= 0) return fail("任务名额已满");
			u.tasks.add(str(t, "packageName"));
			u.score += Integer.parseInt(str(t, "score"));
			finished.merge(str(t, "packageName"), 1, Integer::sum);
			return res("0", "任务完成，获得" + str(t, "score") + "粮票", null);
		});
		api.put("app/account/selectByUserId", p -> {
			User u = byId(p.get("user_id"));
			JsonArray a = new JsonArray();
			if (u != null) a.add(obj("score", String.valueOf(u.score)));
			return u == null ? fail("请先登录") : ok(a);
		});
		api.put("account/captcha/create", p -> {
			String phone = p.getOrDefault("receiver", "");
			if (!phone.matches("1\\d{10}")) return fail("请输入正确手机号");
			if ("0".equals(p.get("type")) && users.containsKey(phone)) return fail("该手机号已注册");
			String code = String.format("%06d", random.nextInt(1000000));
			captchas.put(phone, code);
			System.out.println("[stand-in server] 验证码 " + phone + ": " + code);
			return res("0", "验证码已发送", null);
		});
		api.put("account/captcha/verify", p -> {
			String phone = p.getOrDefault("receiver", ""), code = captchas.get(phone);
			if (code == null || !code.equals(p.get("code"))) return fail("验证码错误");
			verified.add(phone);
			return res("0", "验证成功", null);
		});
		api.put("account/phone/register", p -> {
			String phone = p.getOrDefault("phone", ""), password = p.getOrDefault("password", "");
			if (users.containsKey(phone)) return fail("该手机号已注册");
			if (!verified.remove(phone)) return fail("请先验证手机号");
			if (password.isEmpty()) return fail("请输入密码");
			User u = new User();
			u.userId = String.valueOf(nextUserId++);
			u.phone = phone;
			u.password = password;
			u.nickName = "用户" + phone.substring(phone.length() - 4);
			users.put(phone, u);
			return res("0", "注册成功", account(u));
		});
		api.put("account/phone/login", p -> {
			User u = users.get(p.getOrDefault("phone", ""));
			if (u == null) return fail("该手机号未注册");
			if (!u.password.equals(p.get("password"))) return fail("密码错误");
			return res("0", "登录成功", account(u));
		});
		api.put("account/callback/list", p -> ok(feedback.getOrDefault(p.getOrDefault("deviceId", ""), new JsonArray())));
		api.put("account/callback/send", p -> {
			String message = p.getOrDefault("message", "").trim();
			if (message.isEmpty()) return fail("请输入反馈内容");
			feedback.computeIfAbsent(p.getOrDefault("deviceId", ""), k -> new JsonArray())
					.add(obj("message", message, "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			return res("0", "感谢您的反馈", null);
		});
		api.put("self/version", p -> {
			JsonObject v = data.getAsJsonObject("version").deepCopy();
			v.addProperty("downloadUrl", apkUrl(APP));
			return ok(v);
		});
		api.put("app/download", p -> {
			JsonObject g = games.get(p.get("packageName"));
			if (g == null) return fail("游戏不存在");
			// The count is raised on the seed game object itself, so lists sorted by downloads can
			// change order within one run, and the raised count is lost on restart.
			g.addProperty("downloads", g.get("downloads").getAsLong() + 1);
			return ok(null);
		});
	}

	// ---- answers ----

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	private static JsonObject res(String code, String message, Object data) {
		return obj("code", code, "message", message, "data", data);
	}

	private static JsonObject ok(Object data) {
		return res("0", "成功", data);
	}

	private static JsonObject fail(String message) {
		return res("1", message, null);
	}

	private static String str(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsString() : "";
	}

	private static int num(Map<String, String> p, String k, int d) {
		try {
			return Integer.parseInt(p.get(k));
		} catch (RuntimeException e) {
			return d;
		}
	}

	private String url(String path) {
		return path.startsWith("/") ? base + path : path;
	}

	private String apkUrl(String pkg) {
		return base + "/files/" + pkg + ".apk";
	}

	private JsonObject withUrls(JsonObject o, String key) {
		JsonObject c = o.deepCopy();
		c.addProperty(key, url(str(o, key)));
		return c;
	}

	/** A game as the lists read it (Tuijianyouxi / TuijianYeBean). */
	private JsonObject item(JsonObject g) {
		JsonObject o = new JsonObject();
		for (String k : new String[]{"id", "packageName", "name", "enName", "shortDescription", "score", "developer"}) o.add(k, g.get(k));
		o.addProperty("icon", url(str(g, "icon")));
		o.addProperty("banner", url(str(g, "banner")));
		JsonArray cats = new JsonArray();
		for (JsonElement c : g.getAsJsonArray("categorys")) cats.add(obj("id", c.getAsString(), "name", categoryNames.get(c.getAsString())));
		o.add("categorys", cats);
		o.add("application", obj("downloadUrl", apkUrl(str(g, "packageName")), "filesize", str(g, "filesize"),
				"versionName", str(g, "versionName"), "versionCode", str(g, "versionCode")));
		return o;
	}

	private JsonArray items(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject g : l) a.add(item(g));
		return a;
	}

	private JsonObject paged(List<JsonObject> l, Map<String, String> p) {
		int start = Math.max(0, num(p, "start", 0)), end = Math.min(l.size(), start + num(p, "size", 10));
		return ok(obj("list", items(l.subList(Math.min(start, end), end)), "nextStart", Math.max(start, end), "size", l.size()));
	}

	/** Newest / most downloaded first. */
	private static List<JsonObject> sorted(List<JsonObject> l, String k) {
		l.sort((a, b) -> a.get(k).getAsJsonPrimitive().isNumber() ? Double.compare(b.get(k).getAsDouble(), a.get(k).getAsDouble())
				: b.get(k).getAsString().compareTo(a.get(k).getAsString()));
		return l;
	}

	private List<JsonObject> inCategories(Collection<String> ids) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject g : games.values())
			for (JsonElement c : g.getAsJsonArray("categorys"))
				if (ids.contains(c.getAsString())) {
					l.add(g);
					break;
				}
		return l;
	}

	private static int shared(JsonObject a, JsonObject b) {
		int n = 0;
		for (JsonElement c : a.getAsJsonArray("categorys")) if (b.getAsJsonArray("categorys").contains(c)) n++;
		return n;
	}

	private int left(JsonObject t) {
		return Integer.parseInt(str(t, "activity_num")) - finished.getOrDefault(str(t, "packageName"), 0);
	}

	/** A task as ReuwuBean / RenWuXiangQingBean read it, with its game's name, pictures, size and package URL. */
	private JsonObject task(JsonObject t) {
		JsonObject g = games.get(str(t, "packageName")), o = t.deepCopy();
		o.addProperty("activity_num", String.valueOf(Math.max(0, left(t))));
		o.addProperty("number", String.valueOf(finished.getOrDefault(str(t, "packageName"), 0)));
		o.addProperty("name", str(g, "name"));
		o.addProperty("icon", url(str(g, "icon")));
		o.addProperty("banner", url(str(g, "banner")));
		o.addProperty("filesize", str(g, "filesize"));
		o.addProperty("updateTime", str(g, "onlineTime"));
		o.addProperty("downloadUrl", apkUrl(str(g, "packageName")));
		return o;
	}

	private User byTicket(Map<String, String> p) {
		for (User u : users.values()) if (u.ticket.equals(p.get("ticket"))) return u;
		return null;
	}

	private User byId(String id) {
		for (User u : users.values()) if (u.userId.equals(id)) return u;
		return null;
	}

	private JsonObject account(User u) {
		return obj("userId", u.userId, "phone", u.phone, "nickName", u.nickName, "email", "",
				"profileImageUrl", url("/images/avatar" + u.userId + ".png"), "ticket", u.ticket);
	}

	private JsonObject label(Map<String, String> p, boolean add) {
		User u = byTicket(p);
		String id = p.getOrDefault("categoryId", "");
		if (u == null) return fail("请先登录");
		if (!categoryNames.containsKey(id)) return fail("分类不存在");
		if (add) u.labels.add(id);
		else u.labels.remove(id);
		return res("0", add ? "关注成功" : "已取消关注", null);
	}

	private JsonObject collect(Map<String, String> p, boolean add) {
		User u = byTicket(p);
		String pkg = p.getOrDefault("packageName", "");
		if (u == null) return fail("请先登录");
		if (!games.containsKey(pkg)) return fail("游戏不存在");
		if (add) u.collects.add(pkg);
		else u.collects.remove(pkg);
		return res("0", add ? "收藏成功" : "已取消收藏", null);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			int at = path.indexOf("/api/");
			if (at >= 0) {
				Api a = api.get(path.substring(at + 5));
				Map<String, String> p = params(ex);
				JsonObject r;
				synchronized (this) {
					r = a == null ? res("404", "没有这个接口", null) : a.answer(p);
				}
				send(ex, a == null ? 404 : 200, "application/json;charset=utf-8", GSON.toJson(r).getBytes(UTF_8));
			} else if (path.startsWith("/files/") && path.endsWith(".apk")) {
				apk(ex, path.substring(7, path.length() - 4));
			} else if (path.endsWith(".png") || path.endsWith(".jpg")) {
				send(ex, 200, "image/png", images.computeIfAbsent(path, StandInServer::png));
			} else {
				send(ex, 404, "text/plain;charset=utf-8", "没有这个文件".getBytes(UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery(), body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		for (String s : ((q == null ? "" : q) + "&" + body).split("&")) {
			int i = s.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(s.substring(0, i), UTF_8), URLDecoder.decode(s.substring(i + 1), UTF_8));
		}
		return p;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** The package of a game (or of the app itself): filesize/apkScale bytes, the same every time. */
	private void apk(HttpExchange ex, String pkg) throws IOException {
		JsonObject g = games.get(pkg);
		long scale = data.get("apkScale").getAsLong();
		// The served length is the listed filesize divided by apkScale, so when apkScale is above
		// 1 the received length differs from the filesize the lists show. For example, filesize
		// 52428800 with apkScale 1024 gives a 51200-byte body.
		long size = g != null ? g.get("filesize").getAsLong() / scale
				: APP.equals(pkg) ? data.getAsJsonObject("version").get("fileSize").getAsLong() / scale : -1;
		if (size < 0) {
			send(ex, 404, "text/plain;charset=utf-8", "没有这个文件".getBytes(UTF_8));
			return;
		}
		byte[] bytes = new byte[(int) size];
		// Seeding with the package name's hash gives the same bytes on every request, so resumed
		// ranges join up. They are random data, though, and not an installable package.
		new Random(pkg.hashCode()).nextBytes(bytes);
		long from = 0, to = size - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		ranges.put(pkg, range == null ? "" : range);
		long[] cut = cuts.remove(pkg);
		if (cut != null && cut[0] < 0) {
			send(ex, 503, "text/plain;charset=utf-8", "服务器繁忙".getBytes(UTF_8));
			return;
		}
		// Only the single forms "bytes=N-" and "bytes=N-M" are honoured. A suffix range such as
		// "bytes=-500" or a list of ranges, which HTTP also allows, fails the match, and the whole
		// file goes out with 200.
		Matcher m = RANGE.matcher(range == null ? "" : range.trim());
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (m.matches()) {
			from = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		}
		byte[] body = Arrays.copyOfRange(bytes, (int) from, (int) to + 1);
		if (cut == null) {
			send(ex, code, "application/vnd.android.package-archive", body);
			return;
		}
		ex.sendResponseHeaders(code, body.length);
		int part = (int) Math.min(cut[0], body.length);
		ex.getResponseBody().write(body, 0, part);
		ex.getResponseBody().flush();
		if (cut[1] < 0) return;
		try {
			Thread.sleep(cut[1]);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		ex.getResponseBody().write(body, part, body.length - part);
	}

	/** A one-colour PNG, its colour taken from the path: square for icons and popups, tall for screenshots, else wide. */
	private static byte[] png(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int w = name.matches("(icon|avatar|pop).*") ? 96 : name.matches("s\\d.*") ? 240 : 320;
		int h = name.matches("(icon|avatar|pop).*") ? 96 : name.matches("s\\d.*") ? 400 : 160;
		int rgb = path.hashCode() & 0x7f7f7f | 0x606060;
		byte[] row = new byte[1 + w * 3];
		for (int x = 0; x < w; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		try {
			ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				for (int y = 0; y < h; y++) d.write(row);
			}
			out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(UTF_8));
		crc.update(body);
		d.writeInt(body.length);
		d.writeBytes(type);
		d.write(body);
		d.writeInt((int) crc.getValue());
	}
}
