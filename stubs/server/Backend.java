// Stand-in for the app's backend: in-memory HTTP server for the /user, /sq, /wy, /bx, /shop, /fir areas, seeded from seed.json.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
	interface Handler {
		Object handle(Req r) throws Exception;
	}

	record Reply(int status, String type, byte[] body) {
		static Reply of(int status, String type, String text) {
			return new Reply(status, type, text.getBytes(UTF_8));
		}
	}

	private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";
	private static final Set<String> TOKEN_AREAS = Set.of("user", "sq", "wy");
	private static final int TOKEN_LIFE = 24 * 3600;
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private final Map<String, Handler> routes = new HashMap<>();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final SecureRandom random = new SecureRandom();

	final JSONObject seed;
	private final Map<String, Long> tokens = new HashMap<>(); // "area token" -> expiry (ms)
	final Map<String, JSONObject> users = new LinkedHashMap<>(); // by upper-case YId
	private final List<Req.Part> media = new ArrayList<>(); // media id = index + 1
	private final Map<String, String> sms = new HashMap<>(); // phone -> last text
	final Map<String, Set<Integer>> bound = new HashMap<>(); // YId -> village ids
	final Map<String, List<Integer>> history = new HashMap<>(); // YId -> village ids, latest first
	final List<JSONObject> follows = new ArrayList<>();
	final List<JSONObject> feed = new ArrayList<>(); // home-feed rows (MSG fields + VillageId): the seed's "messages", then what users post
	public final Shop shop;
	public final Housing housing;

	private Backend(int port) throws IOException, JSONException {
		seed = loadSeed();
		for (String area : new String[] { "user", "sq", "wy", "bx" })
			on(area, "/OAuth/Token", this::token);
		on("user", "/api/SMS/SendSMS", this::sendSms);
		on("user", "/api/Login/LoginValidate", this::login);
		on("user", "/api/Login/Register", this::register);
		on("user", "/api/Login/ChangePassword", this::changePassword);
		on("user", "/api/Login/ResetPassword", this::resetPassword);
		on("user", "/api/Login/ModifyNickname", this::modifyNickname);
		on("user", "/api/Login/GetUserInfo", this::userInfo);
		on("user", "/Common/SaveImageFile.ashx", this::saveImage);
		on("user", "/Common/ImgLoad.ashx", this::loadImage);
		on("sq", "/Api/Bind/AutoBind", this::autoBind);
		on("sq", "/api/VillageAPI/Check", this::villageCheck);
		on("sq", "/api/VillageAPI/GetBangList", this::boundVillages);
		on("sq", "/api/VillageAPI/GetHistoryList", this::historyVillages);
		on("sq", "/api/Follow/List", this::followList);
		new Community(this);
		shop = new Shop(this);
		housing = new Housing(this);
		new Updates(this);
		new Posts(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		http.start();
	}

	public static Backend start(int port) throws IOException, JSONException {
		return new Backend(port);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The text of the last SMS the app asked to send to this phone, or null. */
	public synchronized String lastSms(String phone) {
		return sms.get(phone);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port);
		System.out.println("backend stand-in on http://127.0.0.1:" + port);
	}

	// ---- machinery

	void on(String area, String path, Handler h) {
		routes.put(area + path.toLowerCase(), h);
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply out;
		try {
			Req r = new Req(ex);
			Handler h = routes.get(r.area + r.path.toLowerCase());
			synchronized (this) {
				if (h == null)
					out = Reply.of(404, TEXT, "No route " + r.area + r.path);
				else if (TOKEN_AREAS.contains(r.area) && !open(r.path) && !tokenValid(r))
					out = Reply.of(400, JSON, "{\"Message\":\"Invalid access token\"}");
				else {
					Object o = h.handle(r);
					out = o instanceof Reply ? (Reply) o : Reply.of(200, JSON, o.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = Reply.of(500, TEXT, String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", out.type());
		ex.sendResponseHeaders(out.status(), out.body().length == 0 ? -1 : out.body().length);
		ex.getResponseBody().write(out.body());
		ex.close();
	}

	private static boolean open(String path) {
		String p = path.toLowerCase();
		return p.equals("/oauth/token") || p.startsWith("/common/") || p.startsWith("/home/");
	}

	private boolean tokenValid(Req r) {
		if (r.auth == null || !r.auth.startsWith("Bearer "))
			return false;
		Long expiry = tokens.get(r.area + " " + r.auth.substring(7));
		return expiry != null && expiry > System.currentTimeMillis();
	}

	private static JSONObject loadSeed() throws IOException, JSONException {
		Path p = Path.of("stubs/server/seed.json");
		if (Files.exists(p))
			return new JSONObject(Files.readString(p));
		try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
			return new JSONObject(new String(in.readAllBytes(), UTF_8));
		}
	}

	static List<JSONObject> rows(JSONObject o, String key) {
		List<JSONObject> list = new ArrayList<>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++)
			list.add(a.optJSONObject(i));
		return list;
	}

	JSONObject find(String table, String key, Object value) {
		for (JSONObject row : rows(seed, table))
			if (String.valueOf(value).equals(row.optString(key)))
				return row;
		return null;
	}

	/**
	 * A copy of the given fields. Times (fields named *Time or *Date) are stored as "yyyy-MM-dd HH:mm:ss" and go
	 * out as .NET JSON dates "/Date(ms)/", the form DateUtils.TimeStamp2Date reads.
	 */
	static JSONObject view(JSONObject row, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys)
			if (row.has(k))
				o.put(k, k.endsWith("Time") || k.endsWith("Date") ? wireTime(row.getString(k)) : row.get(k));
		return o;
	}

	private static String wireTime(String stored) throws JSONException {
		try {
			return "/Date(" + new SimpleDateFormat(TIME).parse(stored).getTime() + ")/";
		} catch (ParseException e) {
			throw new JSONException("bad time " + stored);
		}
	}

	static String now() {
		return new SimpleDateFormat(TIME).format(new java.util.Date());
	}

	/** A plain web page for the app's WebView. */
	static Reply html(String title, String body) {
		return Reply.of(200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
	}

	static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("code", 0).put("message", "成功").put("data", data);
	}

	static JSONObject fail(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	static JSONArray page(List<JSONObject> all, Req r) {
		int count = r.num("count", all.size()), from = (r.num("page", 1) - 1) * count;
		JSONArray a = new JSONArray();
		for (int i = Math.max(from, 0); i < all.size() && i < from + count; i++)
			a.put(all.get(i));
		return a;
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	JSONObject user(String yid) {
		return yid == null ? null : users.get(yid.toUpperCase());
	}

	private JSONObject userBy(String key, String value) {
		for (JSONObject u : users.values())
			if (u.optString(key).equals(value))
				return u;
		return null;
	}

	// ---- OAuth (client credentials)

	private Object token(Req r) throws JSONException {
		String[] client = r.auth == null || !r.auth.startsWith("Basic ") ? new String[0]
				: new String(Base64.getDecoder().decode(r.auth.substring(6).trim()), UTF_8).split(":", 2);
		JSONObject clients = seed.getJSONObject("clients");
		if (client.length != 2 || !client[1].equals(clients.optString(client[0], null)))
			return Reply.of(401, JSON, "{\"error\":\"invalid_client\"}");
		if (!"client_credentials".equals(r.get("grant_type")))
			return Reply.of(400, JSON, "{\"error\":\"unsupported_grant_type\"}");
		String t = randomHex(24);
		tokens.put(r.area + " " + t, System.currentTimeMillis() + TOKEN_LIFE * 1000L);
		return new JSONObject().put("access_token", t).put("token_type", "bearer").put("expires_in", TOKEN_LIFE);
	}

	// ---- user API (/user)

	private Object sendSms(Req r) throws JSONException {
		sms.put(r.get("phone"), r.get("content"));
		return ok(true);
	}

	private Object login(Req r) throws JSONException {
		JSONObject u = userBy("Phone", r.get("loginname"));
		if (u == null)
			return fail(2, "用户未注册");
		if (!u.getString("PassWord").equals(r.get("password")))
			return fail(3, "密码错误");
		u.put("Ticket", randomHex(16));
		return ok(view(u, "Id", "YId", "Avatar", "Ticket", "LoginName"));
	}

	private Object register(Req r) throws JSONException {
		if (userBy("Phone", r.get("phone")) != null)
			return fail(2, "该手机号已被注册");
		if (userBy("LoginName", r.get("regname")) != null)
			return fail(4, "该昵称已被使用");
		String yid = UUID.randomUUID().toString().toUpperCase();
		JSONObject u = new JSONObject().put("Id", users.size() + 1).put("YId", yid).put("LoginName", r.get("regname"))
				.put("Phone", r.get("phone")).put("Email", r.get("email", "")).put("PassWord", r.get("password"))
				.put("Avatar", 0).put("Source", r.get("source", "")).put("AddTime", now());
		users.put(yid, u);
		return ok(u.getInt("Id"));
	}

	private Object changePassword(Req r) throws JSONException {
		JSONObject u = user(r.get("yid"));
		if (u == null)
			return fail(5, "用户不存在");
		if (!u.getString("PassWord").equals(r.get("oldpassword")))
			return fail(3, "原密码错误");
		u.put("PassWord", r.get("newpassword"));
		return ok(true);
	}

	private Object resetPassword(Req r) throws JSONException {
		JSONObject u = userBy("Phone", r.get("phone"));
		if (u == null)
			return fail(5, "用户未注册");
		u.put("PassWord", r.get("newpassword"));
		return ok(true);
	}

	private Object modifyNickname(Req r) throws JSONException {
		JSONObject u = user(r.get("yid"));
		if (u == null)
			return fail(5, "用户不存在");
		JSONObject other = userBy("LoginName", r.get("newNickname"));
		if (other != null && other != u)
			return fail(4, "该昵称已被使用");
		u.put("LoginName", r.get("newNickname"));
		return ok(true);
	}

	private Object userInfo(Req r) throws JSONException {
		JSONObject u = user(r.get("yid"));
		if (u == null)
			return fail(5, "用户不存在");
		return ok(view(u, "Id", "YId", "LoginName", "Phone", "Email", "Avatar", "AddTime"));
	}

	Object saveImage(Req r) throws JSONException {
		if (r.files.isEmpty())
			return Reply.of(200, TEXT, "-1");
		media.add(r.files.get(0));
		int id = media.size();
		JSONObject u = user(r.get("useryid"));
		if ("1".equals(r.get("uploadtype")) && u != null)
			u.put("Avatar", id);
		return Reply.of(200, TEXT, String.valueOf(id));
	}

	Object loadImage(Req r) {
		int id = r.num("mediaid", r.num("gurl", 0));
		if (id < 1 || id > media.size())
			return Reply.of(404, TEXT, "No image " + id);
		byte[] b = media.get(id - 1).data();
		String type = b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' ? "image/png"
				: b.length > 3 && b[0] == 'G' && b[1] == 'I' ? "image/gif"
				: b.length > 3 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8 ? "image/jpeg" : "application/octet-stream";
		return new Reply(200, type, b);
	}

	// ---- login-time community calls (/sq)

	/** Binds the user to the village of every house where the operator listed the user's phone as a resident. */
	private Object autoBind(Req r) throws JSONException {
		JSONObject u = user(r.get("yid"));
		if (u == null)
			return fail(5, "用户不存在");
		Set<Integer> mine = bound.computeIfAbsent(u.getString("YId"), k -> new LinkedHashSet<>());
		int added = 0;
		for (JSONObject house : rows(seed, "houses"))
			for (JSONObject resident : rows(house, "residents"))
				if (resident.optString("CustomerPhone").equals(u.getString("Phone"))) {
					resident.put("YId", u.getString("YId"));
					if (mine.add(house.getInt("VId")))
						added++;
				}
		return ok(added);
	}

	private Object villageCheck(Req r) throws JSONException {
		JSONObject u = user(r.get("yid"));
		if (u == null)
			return fail(5, "用户不存在");
		return ok(!bound.getOrDefault(u.getString("YId"), Set.of()).isEmpty());
	}

	private Object boundVillages(Req r) throws JSONException {
		JSONObject u = user(r.get("yid"));
		return ok(page(villages(u == null ? null : bound.get(u.getString("YId"))), r));
	}

	private Object historyVillages(Req r) throws JSONException {
		JSONObject u = user(r.get("yid"));
		return ok(page(villages(u == null ? null : history.get(u.getString("YId"))), r));
	}

	private List<JSONObject> villages(Iterable<Integer> ids) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		if (ids != null)
			for (int id : ids)
				list.add(village(find("villages", "Id", id)));
		return list;
	}

	JSONObject village(JSONObject v) throws JSONException {
		JSONObject city = find("cities", "Id", v.optInt("CityId"));
		return view(v, "Id", "VName", "Vid", "Mobile", "Address", "Logo", "CityId", "Profanity", "ProcessSetting",
				"IsShow", "SQId", "AddTime").put("ZCity", city == null ? "" : city.optString("ZCity"));
	}

	/** Users the given user follows: the chat contacts. */
	private Object followList(Req r) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject f : follows)
			if (f.optString("FormYid").equalsIgnoreCase(r.get("yid", ""))) {
				JSONObject t = user(f.getString("TagetYid"));
				a.put(new JSONObject().put("Follow", view(f, "Id", "FormYid", "TagetYid", "AddTime"))
						.put("TargetUser", new JSONObject().put("Id", t.getInt("Id")).put("YId", t.getString("YId"))
								.put("Name", t.getString("LoginName")).put("Avatar", t.getInt("Avatar"))));
			}
		return ok(a);
	}
}
