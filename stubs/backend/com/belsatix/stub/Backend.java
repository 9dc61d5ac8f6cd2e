// Replacement for the campus app's backend server (the base .../geza/ that StaticDatas names), for
// tests and local runs: a JDK HttpServer on 127.0.0.1 that answers every call from seed.json (read
// from the class path) and the request, keeping its writes in memory until reset().
package com.belsatix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Backend {

	private static final String KEY = "GezaCampusKey001";
	private static final String ADVICE_KEY = "GezaAdviceKey002";
	private static final int PAGE = 8;
	/** A call that exists but refuses the request: {"status":"error"}. */
	private static final Object REFUSED = new Object();

	private final HttpServer server;
	private JSONObject db;
	private int calls;
	/** Published poster images by file name, served with the seed's images/haibao files. */
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	private Backend(HttpServer server) {
		this.server = server;
		reset();
	}

	/** Starts on 127.0.0.1 at port, or at a free port when port is 0. */
	public static Backend start(int port) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			final Backend backend = new Backend(server);
			server.createContext("/geza/", ex -> backend.handle(ex));
			server.start();
			return backend;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(backend.base());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port() + "/geza/";
	}

	/** The data as it stands now, writes included. */
	public synchronized JSONObject data() {
		return db;
	}

	/** How many calls reached the server since the last reset. */
	public synchronized int calls() {
		return calls;
	}

	public void stop() {
		server.stop(0);
	}

	/** Reloads the seed, dropping every write; talk times become today + dayOffset at clock. */
	public synchronized void reset() {
		try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
			db = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
			JSONArray talks = db.getJSONArray("talks");
			for (int i = 0; i < talks.length(); i++) {
				JSONObject t = talks.getJSONObject(i);
				t.put("time", LocalDate.now().plusDays(t.getInt("dayOffset")) + " " + t.getString("clock"));
				t.remove("dayOffset");
				t.remove("clock");
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read /seed.json", e);
		}
		uploads.clear();
		calls = 0;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/geza/".length());
		calls++;
		try {
			if (ex.getRequestMethod().equals("GET")) {
				get(ex, path);
				return;
			}
			Map<String, String> p = form(ex);
			Object res;
			if (path.equals("advice")) {
				res = advice(p);
			} else {
				JSONObject user = auth(p);
				res = user == null ? REFUSED : call(path, user, p);
			}
			if (res == null) {
				send(ex, 404, "text/plain; charset=utf-8", "no such call".getBytes(StandardCharsets.UTF_8));
			} else if (res == REFUSED) {
				json(ex, new JSONObject().put("status", "error"));
			} else {
				json(ex, new JSONObject().put("status", "success").put("results", res));
			}
		} catch (Exception e) {
			System.out.println("backend refused " + path + ": " + e);
			json(ex, "{\"status\":\"error\"}");
		}
	}

	/** The results of a call by a known user, REFUSED when the call fails, null for no such call. */
	private Object call(String path, JSONObject user, Map<String, String> p) throws Exception {
		switch (path) {
		case "login":
			return new JSONObject().put("userTrueName", user.getString("name"))
					.put("userProfession", user.getString("profession"))
					.put("versionInfo", db.getString("versionInfo"))
					.put("downloadUrl", db.getString("downloadUrl"));
		case "qg":
			return posters("status", "1");
		case "myqg":
			return posters("userNum", user.getString("num"));
		case "setqg":
			return publish(user, p);
		case "class":
			return new JSONObject().put("StudentCourses", user.getJSONArray("courses"));
		case "grade":
			return grade(user);
		case "notice":
			return notices(user, p);
		case "notice/collect":
			return collected(user, "noticeCollect", "notices", p, false);
		case "notice/addcollect":
			return collected(user, "noticeCollect", "notices", p, true);
		case "recruit":
			return talks(user, p.get("tag"));
		case "recruit/collect":
			return collected(user, "recruitCollect", "talks", p, false);
		case "recruit/addcollect":
			return collected(user, "recruitCollect", "talks", p, true);
		case "about":
			return store("feedback", new JSONObject().put("userNum", user.getString("num"))
					.put("message", p.get("message")).put("con", p.get("con")).put("time", now()));
		default:
			return null;
		}
	}

	/** The user whose decrypted userName and userPass match, with md5 = makeMd5 of the sent values. */
	private JSONObject auth(Map<String, String> p) throws Exception {
		String name = decrypt(p.get("userName"), KEY);
		String pass = decrypt(p.get("userPass"), KEY);
		if (!md5(p.get("userName"), p.get("userPass")).equals(p.get("md5"))) {
			return null;
		}
		JSONObject user = find(db.getJSONArray("users"), "num", name);
		return user != null && user.getString("pass").equals(pass) ? user : null;
	}

	private JSONArray posters(String key, String value) throws Exception {
		JSONArray res = new JSONArray();
		for (JSONObject q : list(db.getJSONArray("posters"))) {
			if (q.getString(key).equals(value)) {
				res.put(q);
			}
		}
		return res;
	}

	/** Stores a pending poster and its JPEG; refused without a name or an image. */
	private Object publish(JSONObject user, Map<String, String> p) throws Exception {
		String name = p.getOrDefault("name", "");
		String image = p.getOrDefault("image", "");
		if (name.isEmpty() || image.isEmpty()) {
			return REFUSED;
		}
		JSONArray posters = db.getJSONArray("posters");
		int id = 0;
		for (JSONObject q : list(posters)) {
			id = Math.max(id, q.getInt("id"));
		}
		id++;
		String url = "upload" + id + ".jpg";
		uploads.put(url, Base64.getMimeDecoder().decode(image));
		JSONObject q = new JSONObject().put("id", "" + id).put("userNum", user.getString("num"))
				.put("when", now()).put("longs", p.getOrDefault("long", "1")).put("name", name)
				.put("content", p.getOrDefault("content", "")).put("phone", p.getOrDefault("phone", ""))
				.put("url", url).put("status", "0");
		posters.put(q);
		System.out.println("backend write: setqg " + q + " image " + uploads.get(url).length + " bytes");
		return q;
	}

	/** Totals over the passed courses (grade >= 60): GPA weights (grade-50)/10 by credit. */
	private JSONObject grade(JSONObject user) throws Exception {
		JSONArray grades = user.getJSONArray("grades");
		double points = 0, sum = 0, got = 0;
		int passed = 0;
		for (JSONObject g : list(grades)) {
			double score = Double.parseDouble(g.getString("grade"));
			double credit = Double.parseDouble(g.getString("credit"));
			if (score >= 60) {
				points += (score - 50) / 10 * credit;
				sum += score;
				got += credit;
				passed++;
			}
		}
		double total = user.getDouble("creditTotal");
		long days = ChronoUnit.DAYS.between(LocalDate.parse(user.getString("enrol")), LocalDate.now());
		return new JSONObject().put("StudentGPA", decimal(got == 0 ? 0 : points / got))
				.put("StudentAvarage", decimal(passed == 0 ? 0 : sum / passed))
				.put("StudentCreditGot", decimal(got)).put("StudentCreditTotle", decimal(total))
				.put("StudentDays", "" + days)
				.put("StudentPercent", String.format(Locale.ROOT, "%.2f", got / total * 100))
				.put("StudentCourseData", grades);
	}

	/** Page pg (encrypted) of the notices, newest first; type=collect keeps the user's own. */
	private Object notices(JSONObject user, Map<String, String> p) throws Exception {
		int pg = Integer.parseInt(decrypt(p.get("pg"), KEY));
		List<JSONObject> all = list(db.getJSONArray("notices"));
		if ("collect".equals(p.get("type"))) {
			all.removeIf(n -> !contains(user.optJSONArray("noticeCollect"), n.optString("id")));
		}
		all.sort(Comparator.comparing((JSONObject n) -> n.optString("time")).reversed());
		int from = (pg - 1) * PAGE;
		if (pg < 1 || from >= all.size()) {
			return REFUSED;
		}
		return byDay(all.subList(from, Math.min(from + PAGE, all.size())));
	}

	/**
	 * Talks by tag: "1" upcoming (today on, earliest first), "0" past (newest first), "3" and "2"
	 * the same for the user's collected talks.
	 */
	private Object talks(JSONObject user, String tag) throws Exception {
		int t = "0123".indexOf(tag == null || tag.length() != 1 ? "x" : tag);
		if (t < 0) {
			return REFUSED;
		}
		final boolean upcoming = t % 2 == 1;
		String today = LocalDate.now().toString();
		List<JSONObject> res = new ArrayList<JSONObject>();
		for (JSONObject talk : list(db.getJSONArray("talks"))) {
			boolean isUpcoming = talk.getString("time").compareTo(today) >= 0;
			if (isUpcoming == upcoming && (t < 2 || contains(user.getJSONArray("recruitCollect"), talk.getString("id")))) {
				res.add(talk);
			}
		}
		Comparator<JSONObject> byTime = Comparator.comparing((JSONObject n) -> n.optString("time"));
		res.sort(upcoming ? byTime : byTime.reversed());
		return byDay(res);
	}

	/**
	 * "200" when the item creditID (encrypted) is in the user's collection named key, "0" when not;
	 * toggle first adds or removes it. An id not in the items is refused.
	 */
	private Object collected(JSONObject user, String key, String items, Map<String, String> p, boolean toggle)
			throws Exception {
		String id = decrypt(p.get("creditID"), KEY);
		if (find(db.getJSONArray(items), "id", id) == null) {
			return REFUSED;
		}
		JSONArray ids = user.getJSONArray(key);
		if (toggle) {
			int at = indexOf(ids, id);
			if (at >= 0) {
				ids.remove(at);
			} else {
				ids.put(id);
			}
			System.out.println("backend write: " + key + " of " + user.getString("num") + " now " + ids);
		}
		return contains(ids, id) ? "200" : "0";
	}

	/** Advice: each field AESUtil2-encrypted, md5 = makeMd52 of the encrypted userName. */
	private Object advice(Map<String, String> p) throws Exception {
		if (!md52(p.get("userName")).equals(p.get("md5"))) {
			return REFUSED;
		}
		JSONObject a = new JSONObject().put("time", now());
		for (String k : new String[] { "userName", "name", "message", "contact" }) {
			a.put(k, decrypt(p.get(k), ADVICE_KEY));
		}
		return store("advice", a);
	}

	private Object store(String list, JSONObject entry) throws Exception {
		db.getJSONArray(list).put(entry);
		System.out.println("backend write: " + list + " " + entry);
		return entry;
	}

	/** GET: the yi and yinsi pages, poster images and avatars; anything else is 404. */
	private void get(HttpExchange ex, String path) throws Exception {
		if (path.equals("yi.html") || path.equals("yinsi.html")) {
			JSONObject page = db.getJSONObject("pages").getJSONObject(path.substring(0, path.length() - 5));
			String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page.getString("title")
					+ "</title></head><body><h2>" + page.getString("title") + "</h2><p>"
					+ page.getString("text") + "</p></body></html>";
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			return;
		}
		boolean poster = path.startsWith("images/haibao/");
		byte[] image = poster ? uploads.get(path.substring("images/haibao/".length())) : null;
		if (image == null && (poster || path.startsWith("images/head/"))) {
			InputStream in = Backend.class.getResourceAsStream("/" + path);
			image = in == null ? null : readAll(in);
		}
		if (image == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image);
		}
	}

	/** Entries sorted by time as [{time:[entry...]}], one group a day. */
	private static JSONArray byDay(List<JSONObject> entries) throws Exception {
		JSONArray res = new JSONArray();
		JSONArray day = null;
		String date = "";
		for (JSONObject e : entries) {
			if (day == null || !e.getString("time").startsWith(date)) {
				date = e.getString("time").substring(0, 10);
				day = new JSONArray();
				res.put(new JSONObject().put("time", day));
			}
			day.put(e);
		}
		return res;
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	private static String decrypt(String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	/** The app's checksums: md5 hex of the encrypted values and the salt. */
	private static String md5(String name, String pass) throws Exception {
		return hex(name + pass + "geza-salt");
	}

	private static String md52(String name) throws Exception {
		return hex(name + "geza-advice-salt");
	}

	private static String hex(String text) throws Exception {
		StringBuilder res = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			res.append(String.format("%02x", b & 0xff));
		}
		return res.toString();
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> res = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			res.add(array.optJSONObject(i));
		}
		return res;
	}

	private static JSONObject find(JSONArray array, String key, String value) {
		for (JSONObject o : list(array)) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static int indexOf(JSONArray ids, String id) {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.optString(i).equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean contains(JSONArray ids, String id) {
		return indexOf(ids, id) >= 0;
	}

	private static String decimal(double d) {
		return String.format(Locale.ROOT, "%.4f", d);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void json(HttpExchange ex, Object reply) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
