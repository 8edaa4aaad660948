/*
 * Stand-in for the GamePlus platform server (the one Config.DOMAIN and Config.WEB_DOMAIN name), which
 * can't be had here. It keeps games (id and secret), users, sessions, profiles and counters, friends,
 * invites, mail, achievements and unlocks, leaderboards and scores, tasks and their state, push config,
 * ads and notices, game updates, Weibo bindings, the guide state and what it is told (activations, crash
 * reports, login logs, failed logins, posts, orders) in memory, seeded from seed.json beside it, and
 * answers from what it holds and what it is sent, on 127.0.0.1 at a free port. Both hosts can point at
 * start()'s base URL: the API and the web pages have different paths.
 *
 * API requests must carry the signed headers (AuthConstants): the game of "gameid" must be registered and
 * "gameskey" must be md5(md5(secret + gameseed)) in lower-case hex, else code 00000001. The session is the
 * "sid" header (or the sid parameter). Replies are {"code":"10000000","message":...,"data":...} and, for
 * RequestRunnable, the same reply also carries "ret" (0 on success, else the code as a number) and
 * "response" (data as JSON text); autologin.php encrypts "response" and sets "encrypted": AES/CBC/PKCS5
 * under the key AESDecoder shares (AES_KEY), a random IV before the cipher text, Base64. Refusals:
 * 00000001 signature, 00000002 no session, 00000003 missing or wrong parameter, 00000004 not found,
 * 00000008 refused with a message to show (wrong password, name taken, invalid sign-in session...).
 * Sign-in sessions are checked by the rules the sign-in stand-ins make them with (see OpenAPI, UCGameSDK):
 * woa hex(account) + "-" + md5("woa:" + account); UC base64url(account) + "." + hex CRC32("uc:" + account).
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformServer implements HttpHandler {
	/** The key com.nornetia.gameplus.util.AESDecoder shares with this server. */
	static final String AES_KEY = "GamePlus-AES-Key";
	private static final String SIGN = "00000001", LOGIN = "00000002", BAD = "00000003", NOT_FOUND = "00000004",
			REFUSED = "00000008";
	private static final String[] RECORDS = { "activations", "crashes", "loginlogs", "thirdlogs", "weibos", "ucorders",
			"payorders", "delivered" };
	private static HttpServer server;
	private static String base;
	private static JSONObject db;
	private static final Map<String, String> sessions = new HashMap<String, String>();
	private static final Map<String, Integer> adTurns = new HashMap<String, Integer>();

	/** Starts the server once, seeded afresh; returns its base URL. */
	public static synchronized String start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				base = "http://127.0.0.1:" + server.getAddress().getPort();
				String seed = new String(Files.readAllBytes(Paths.get("stubs/servers/platformserver/seed.json")), StandardCharsets.UTF_8);
				db = new JSONObject(seed.replace("{base}", base));
				for (String table : RECORDS) {
					db.put(table, new JSONArray());
				}
				sessions.clear();
				adTurns.clear();
				server.createContext("/", new PlatformServer());
				server.start();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return base;
	}

	/** Stops outside the lock: a request still being answered needs it to finish. */
	public static void stop() {
		HttpServer running;
		synchronized (PlatformServer.class) {
			running = server;
			server = null;
		}
		if (running != null) {
			running.stop(0);
		}
	}

	/**
	 * A copy of what the server holds in a table: one of seed.json's lists, or what it was told
	 * (activations, crashes, loginlogs, thirdlogs, weibos, ucorders, payorders, delivered).
	 */
	public static synchronized JSONArray records(String table) {
		try {
			return new JSONArray(db.getJSONArray(table).toString());
		} catch (Exception e) {
			throw new IllegalArgumentException(table, e);
		}
	}

	static class Fail extends Exception {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	@Override
	public void handle(HttpExchange ex) {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		synchronized (PlatformServer.class) {
			String path = ex.getRequestURI().getPath();
			boolean web = path.equals("/index.php") || path.equals("/moregame.php") || path.equals("/ad.php")
					|| path.equals("/weibo_login.php");
			try {
				Call call = new Call(ex);
				if (path.startsWith("/img/") && path.endsWith(".png")) {
					type = "image/png";
					out = png(path);
				} else if (path.startsWith("/apk/") || path.equals("/client/download.cgi")) {
					type = "application/vnd.android.package-archive";
					out = apk(path);
				} else if (web) {
					type = "text/html; charset=utf-8";
					out = call.web().getBytes(StandardCharsets.UTF_8);
				} else {
					sign(call.header("gameid"), call.header("gameseed"), call.header("gameskey"));
					Object data = call.api();
					out = reply("10000000", call.message, data, call.encrypt);
				}
			} catch (Fail f) {
				status = "00000404".equals(f.code) ? 404 : 200;
				out = (web ? html("出错了", "", "<p>" + esc(f.getMessage()) + "</p>").getBytes(StandardCharsets.UTF_8)
						: reply(f.code, f.getMessage(), null, false));
			} catch (Exception e) {
				e.printStackTrace();
				status = 500;
				out = reply("00000500", String.valueOf(e), null, false);
			}
		}
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static byte[] reply(String code, String message, Object data, boolean encrypt) {
		try {
			String text = data == null ? "" : data.toString();
			JSONObject o = new JSONObject().put("code", code).put("message", message).put("data", data == null ? "" : data)
					.put("ret", code.startsWith("100") ? 0 : Integer.parseInt(code))
					.put("response", encrypt ? encrypt(text) : text);
			if (encrypt) {
				o.put("encrypted", true);
			}
			if (!code.startsWith("100")) {
				o.put("title", "提示");
			}
			return o.toString().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** One request: its parameters (query and form; a repeated key's second value under key + "#2"). */
	private static final class Call {
		final HttpExchange ex;
		final String path;
		final Map<String, String> p = new HashMap<String, String>();
		String message = "ok";
		boolean encrypt;

		Call(HttpExchange ex) throws Exception {
			this.ex = ex;
			this.path = ex.getRequestURI().getPath();
			parse(ex.getRequestURI().getRawQuery());
			try (InputStream in = ex.getRequestBody()) {
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				byte[] body = in.readAllBytes();
				if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
					parse(new String(body, StandardCharsets.UTF_8));
				}
			}
		}

		private void parse(String query) {
			if (query == null) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.isEmpty()) {
					continue;
				}
				String k = decode(eq < 0 ? pair : pair.substring(0, eq));
				String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
				p.put(p.containsKey(k) ? k + "#2" : k, v);
			}
		}

		String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}

		String p(String key) {
			return p.get(key);
		}

		String need(String key) throws Fail {
			String v = p.get(key);
			if (v == null || v.trim().isEmpty()) {
				throw new Fail(BAD, "缺少参数 " + key);
			}
			return v.trim();
		}

		String sid() {
			String sid = header("sid");
			return sid == null || sid.isEmpty() || sid.equals("null") ? p.get("sid") : sid;
		}

		/** The session's user, or null. */
		JSONObject session() throws Exception {
			String uid = sid() == null ? null : sessions.get(sid());
			return uid == null ? null : user(uid);
		}

		JSONObject me() throws Exception {
			JSONObject u = session();
			if (u == null) {
				throw new Fail(LOGIN, "请先登录");
			}
			return u;
		}

		/** The user named by the parameter, or the session's user without it. */
		String uid(String key) throws Exception {
			return p(key) == null || p(key).isEmpty() ? me().getString("userid") : user(p(key)).getString("userid");
		}

		/** The id of the session's user, after checking that the request names that user. */
		String self() throws Exception {
			String me = me().getString("userid");
			if (!me.equals(need("userid"))) {
				throw new Fail(REFUSED, "只能为自己提交");
			}
			return me;
		}

		Object api() throws Exception {
			String action = p("action");
			switch (path + (action == null ? "" : "?" + action)) {
			case "/hz.php?active":
				add("activations", row("gameid", need("gameid"), "phoneid", p("phoneid"), "channelid", p("channelid"), "dtime", now()));
				return "";
			case "/logout.php":
				if (sid() == null || sessions.remove(sid()) == null) {
					throw new Fail(LOGIN, "未登录");
				}
				return "";
			case "/autologin.php": {
				String account = woaAccount(need("oa_sessionid"));
				if (account == null) {
					throw new Fail(REFUSED, "登录验证失败，请重新登录");
				}
				encrypt = true;
				return login(userBy("woa", account), account, header("gameid"));
			}
			case "/uclogin.php": {
				String account = ucAccount(need("ucsid"));
				if (account == null) {
					throw new Fail(REFUSED, "UC登录验证失败，请重新登录");
				}
				return login(userBy("ucid", account), account, header("gameid")).put("ucid", account).put("ucnickname", account);
			}
			case "/lewanreg.php": {
				String name = need("username");
				need("password");
				if (find("users", "loginname", name) != null) {
					throw new Fail(REFUSED, "用户名已被注册");
				}
				JSONObject u = newUser(name).put("loginname", name).put("password", p("password")).put("email", p("email"))
						.put("mobile", p("mobilenumber"));
				message = "注册成功";
				return row("userid", u.getString("userid"));
			}
			case "/lewanlogin.php": {
				JSONObject u = find("users", "loginname", need("username"));
				if (u == null || !u.optString("password").equals(p("password"))) {
					throw new Fail(REFUSED, "用户名或密码错误");
				}
				return login(u, u.getString("loginname"), header("gameid"));
			}
			case "/user.php?profile":
				return profile(user(uid("userid")), "1".equals(p("needmsgcount")));
			case "/user.php?datanum":
				return counts(user(need("userid")), new JSONObject());
			case "/user.php?setfinishguide":
				me().put("startguide", "0");
				return "";
			case "/user.php?sendweibo":
				if (me().optString("weibo").isEmpty()) {
					throw new Fail(REFUSED, "尚未绑定新浪微博");
				}
				return post("sina");
			case "/weibo.php?sendweibo":
				return post("community");
			case "/friend.php?friendlist":
				return users(friendIds(uid("userid")));
			case "/friend.php?guanzhulist":
			case "/activity.php?getuserlist":
				return users("2".equals(p("type")) ? strangers(me().getString("userid")) : friendIds(me().getString("userid")));
			case "/friend.php?sendinvite": {
				String me = me().getString("userid"), f = user(need("f_userid")).getString("userid");
				if (me.equals(f) || friendIds(me).contains(f)) {
					throw new Fail(REFUSED, "你们已经是好友");
				}
				if (invite(me, f) == null) {
					add("invites", row("from", me, "to", f, "status", "0"));
				}
				message = "邀请已发送";
				return "";
			}
			case "/usergame.php?gamelist": {
				JSONArray out = new JSONArray(), ids = user(uid("userid")).getJSONArray("games");
				for (int i = 0; i < ids.length(); i++) {
					out.put(game(ids.getString(i)));
				}
				return out;
			}
			case "/game.php?gameinfo": {
				JSONArray out = new JSONArray();
				for (String id : need("gameid").split(",")) {
					if (find("games", "gameid", id.trim()) != null) {
						out.put(game(id.trim()));
					}
				}
				return out;
			}
			case "/usergame.php?playuserfriend": {
				List<String> ids = new ArrayList<String>();
				for (String f : friendIds(user(need("userid")).getString("userid"))) {
					if (plays(f, need("gameid"))) {
						ids.add(f);
					}
				}
				return users(ids);
			}
			case "/game.php?playuser": {
				String gid = need("gameid"), me = "1".equals(p("type")) || "2".equals(p("type")) ? me().getString("userid") : null;
				List<String> ids = new ArrayList<String>();
				for (JSONObject u : rows("users")) {
					String id = u.getString("userid");
					if (plays(id, gid) && (me == null || !me.equals(id) && friendIds(me).contains(id) == "1".equals(p("type")))) {
						ids.add(id);
					}
				}
				return page(users(ids), p("page"), p("pagenum"));
			}
			case "/game.php?achconfig": {
				JSONArray out = new JSONArray();
				for (JSONObject a : rows("achievements")) {
					if (a.getString("gameid").equals(need("gameid")) && (p("achid") == null || a.getString("achid").equals(p("achid")))) {
						out.put(pick(a, "achid", "gameid", "name", "intro", "icon", "needpoints"));
					}
				}
				return out;
			}
			case "/usergame.php?gameachlist": {
				String uid = user(need("userid")).getString("userid"), gid = need("gameid");
				JSONArray out = new JSONArray();
				for (JSONObject a : rows("achievements")) {
					JSONObject unlock = unlock(uid, gid, a.getString("achid"));
					if (a.getString("gameid").equals(gid) && (unlock != null || !"1".equals(p("unlock")))) {
						out.put(pick(a, "achid", "gameid", "name", "intro", "icon", "needpoints").put("userid", uid)
								.put("status", unlock == null ? "0" : "1").put("dtime", unlock == null ? "" : unlock.getString("dtime")));
					}
				}
				return out;
			}
			case "/usergame.php?getgameach": {
				String uid = self(), gid = need("gameid"), achid = need("acheid");
				JSONObject a = null;
				for (JSONObject x : rows("achievements")) {
					if (x.getString("gameid").equals(gid) && x.getString("achid").equals(achid)) {
						a = x;
					}
				}
				if (a == null) {
					throw new Fail(NOT_FOUND, "成就不存在");
				}
				if (unlock(uid, gid, achid) == null) {
					add("unlocks", row("userid", uid, "gameid", gid, "achid", achid, "dtime", now()));
					addPoints(user(uid), num(a.getString("needpoints"), 0));
				} else {
					message = "成就已解锁";
				}
				return "";
			}
			case "/rank.php?gameconfig": {
				JSONArray out = new JSONArray();
				for (JSONObject b : rows("leaderboards")) {
					if (b.getString("gameid").equals(need("gameid"))) {
						out.put(pick(b, "rankconfigid", "gameid", "name", "icon", "ordertype"));
					}
				}
				return out;
			}
			case "/rank.php?myfrienddata": {
				String uid = user(need("userid")).getString("userid");
				Set<String> only = new HashSet<String>(friendIds(uid));
				only.add(uid);
				return ranking(board(), only);
			}
			case "/rank.php?rankdata":
				return page(ranking(board(), null), p("page"), p("pagenum"));
			case "/rank.php?addrankdata": {
				String uid = self();
				JSONObject b = board();
				double val;
				try {
					val = Double.parseDouble(need("val"));
				} catch (NumberFormatException e) {
					throw new Fail(BAD, "成绩无效");
				}
				JSONObject score = null;
				for (JSONObject s : rows("scores")) {
					if (s.getString("configid").equals(b.getString("rankconfigid")) && s.getString("userid").equals(uid)) {
						score = s;
					}
				}
				if (score == null) {
					add("scores", row("configid", b.getString("rankconfigid"), "userid", uid, "points", need("val"), "dtime", now()));
				} else if ("asc".equals(b.optString("ordertype")) ? val < num(score.getString("points")) : val > num(score.getString("points"))) {
					score.put("points", need("val")).put("dtime", now());
				} else {
					message = "未超过最好成绩";
				}
				return "";
			}
			case "/game.php?gameupdate": {
				String gid = need("gameid"), version = need("version");
				JSONObject u = db.getJSONObject("updates").optJSONObject(gid);
				boolean needed = u != null && compare(version, u.getString("version")) < 0;
				return row("string1", needed ? "needupdate" : "noupdate", "string2", needed ? u.getString("url") : "",
						"string3", u == null ? version : u.getString("version"),
						"string4", needed && compare(version, u.optString("force_below")) < 0 ? "force" : "");
			}
			case "/push.php?pushconfig":
				return pick(config(need("gameid")), "ad_login_show", "ad_login_page", "ad_logout_show", "ad_logout_page",
						"ad_interval", "ad_showtime", "show_essence");
			case "/push.php?pushadv": {
				List<JSONObject> ads = new ArrayList<JSONObject>();
				for (JSONObject a : rows("ads")) {
					if (a.getString("gameid").equals(need("gameid"))) {
						ads.add(a);
					}
				}
				if (ads.isEmpty()) {
					return row("url", "");
				}
				int turn = adTurns.merge(need("gameid"), 1, Integer::sum);
				return row("url", base + "/ad.php?id=" + ads.get((turn - 1) % ads.size()).getString("id"));
			}
			case "/open/getpushmessage.php": {
				String uid = user(need("userid")).getString("userid"), gid = need("gameid");
				JSONArray notices = new JSONArray();
				for (JSONObject n : rows("notices")) {
					String key = uid + "|" + p("deviceid") + "|" + n.getString("id");
					if (n.getString("gameid").equals(gid) && find("delivered", "key", key) == null) {
						add("delivered", row("key", key, "dtime", now()));
						notices.put(pick(n, "type", "target", "packageName", "versionCode", "versionName", "gameName", "callback",
								"title", "message"));
					}
				}
				return row("interval", config(gid).optString("push_interval", "3600"), "notices", notices);
			}
			case "/activity.php?fetchnew": {
				JSONObject u = me();
				JSONArray out = new JSONArray();
				for (JSONObject t : rows("tasks")) {
					if (t.getString("gameid").equals(header("gameid")) && open(u, t)) {
						JSONObject task = new JSONObject(t.toString());
						task.remove("gameid");
						out.put(task);
					}
				}
				return out;
			}
			case "/activity.php?setfinish":
			case "/activity.php?setreject": {
				JSONObject u = me(), t = find("tasks", "id", need("taskid"));
				if (t == null || !t.getString("gameid").equals(header("gameid"))) {
					throw new Fail(NOT_FOUND, "任务不存在");
				}
				if (!open(u, t)) {
					throw new Fail(REFUSED, "任务已结束");
				}
				boolean finish = action.equals("setfinish");
				if (!u.has("taskstate")) {
					u.put("taskstate", new JSONObject());
				}
				u.getJSONObject("taskstate").put(t.getString("id"), (finish ? "finished:" : "rejected:") + LocalDate.now());
				if (finish) {
					addPoints(u, "login".equals(t.getString("identifier"))
							? num(db.getJSONArray("loginbonus").getString(loginDay(u) - 1), 0) : num(t.getString("bonus"), 0));
				}
				return "";
			}
			case "/activity.php?getloginbonus": {
				JSONArray bonus = db.getJSONArray("loginbonus");
				JSONObject out = row("cur_day", String.valueOf(loginDay(me())));
				for (int i = 0; i < bonus.length(); i++) {
					out.put("bonus" + (i + 1), bonus.getString(i));
				}
				return out;
			}
			case "/message.php?replylist": {
				String me = me().getString("userid"), f = user(need("f_userid")).getString("userid");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (JSONObject m : rows("messages")) {
					String from = m.getString("from"), to = m.getString("to");
					if ((from.equals(me) && to.equals(f) || from.equals(f) && to.equals(me)) && !deleted(m, me)) {
						list.add(m);
					}
				}
				list.sort(Comparator.comparingLong((JSONObject m) -> num(m.optString("dtime"))).thenComparingLong(m -> num(m.optString("messageid"))));
				JSONArray out = new JSONArray();
				for (JSONObject m : list) {
					JSONObject sender = user(m.getString("from"));
					out.put(pick(m, "messageid", "content", "type", "data_id", "dtime").put("f_userid", m.getString("from"))
							.put("nickname", sender.optString("nickname")).put("avatar", sender.optString("avatar"))
							.put("sex", sender.optString("sex")).put("points", sender.optString("points")).put("status", m.optString("read"))
							.put("isonline", "0"));
					if (m.getString("to").equals(me)) {
						m.put("read", "1");
					}
				}
				return out;
			}
			case "/message.php?sendmsg":
				return send(me().getString("userid"), "0", "");
			case "/message.php?sendpushgame":
				return send(me().getString("userid"), "1", game(need("gameid")).getString("gameid"));
			case "/message.php?delmsg": {
				String me = me().getString("userid");
				Set<String> ids = new HashSet<String>(List.of(need("id").split(",")));
				int n = 0;
				for (JSONObject m : rows("messages")) {
					if (ids.contains(m.getString("messageid")) && (m.getString("from").equals(me) || m.getString("to").equals(me))
							&& !deleted(m, me)) {
						if (!m.has("del")) {
							m.put("del", new JSONArray());
						}
						m.getJSONArray("del").put(me);
						n++;
					}
				}
				if (n == 0) {
					throw new Fail(NOT_FOUND, "消息不存在");
				}
				return "";
			}
			case "/misc.php?thirdlog":
				add("thirdlogs", row("account", p("account"), "type", p("type"), "remark", p("remark"), "gameid", header("gameid"), "dtime", now()));
				return "";
			case "/misc.php?log_login":
				add("loginlogs", row("userid", need("userid"), "loginfailed", p("loginfailed"), "logintime", p("logintime"),
						"gameid", header("gameid"), "dtime", now()));
				return "";
			case "/misc.php?client_exception":
				add("crashes", row("phone_identifier", p("phone_identifier"), "error_content", need("error_content"), "phone_os_type",
						p("phone_os_type"), "client_version", p("client_version"), "gameid", header("gameid"), "dtime", now()));
				return "";
			case "/misc.php?openbindstatus": {
				String weibo = "1".equals(p("id")) ? me().optString("weibo") : "";
				return row("string1", weibo.isEmpty() ? "no" : "ok", "string2", weibo);
			}
			case "/ucweborder.php":
				add("ucorders", row("ordersn", need("ordersn"), "userid", me().getString("userid"), "gameid", p("gameid"), "gamenotify",
						p("gamenotify"), "game_ordersn", p("game_ordersn"), "rate", p("rate"), "dtime", now()));
				return "";
			default:
				throw new Fail("00000404", "no such request: " + path + " " + action);
			}
		}

		/** A Weibo post (community one or Sina share) of the session's user. */
		private Object post(String kind) throws Exception {
			add("weibos", row("userid", me().getString("userid"), "kind", kind, "gameid", p("gameid") == null ? header("gameid") : p("gameid"),
					"content", need("content"), "sendadmin", "1".equals(p("sendadmin")) ? "1" : "0", "dtime", now()));
			return "";
		}

		/** Mail from me to each id of f_userid ("a,b,"). */
		private Object send(String me, String type, String dataId) throws Exception {
			String content = need("content");
			int n = 0;
			for (String id : need("f_userid").split(",")) {
				if (!id.trim().isEmpty()) {
					add("messages", row("messageid", nextId("messages", "messageid"), "from", me, "to", user(id.trim()).getString("userid"),
							"type", type, "data_id", dataId, "content", content, "dtime", now(), "read", "0"));
					n++;
				}
			}
			if (n == 0) {
				throw new Fail(BAD, "缺少收件人");
			}
			return "";
		}

		private JSONObject board() throws Exception {
			for (JSONObject b : rows("leaderboards")) {
				if (b.getString("gameid").equals(need("gameid")) && b.getString("rankconfigid").equals(need("configid"))) {
					return b;
				}
			}
			throw new Fail(NOT_FOUND, "排行榜不存在");
		}

		String web() throws Exception {
			switch (path) {
			case "/index.php":
				switch (String.valueOf(p("c"))) {
				case "setheader":
					sign(p("gameid"), p("gameseed"), p("gameskey"));
					return community(p("callback") == null || p("callback").isEmpty() ? "home" : p("callback"));
				case "page":
					return community(need("name"));
				case "pay":
				case "newrechargegame":
					return pay();
				default:
					throw new Fail("00000404", "页面不存在");
				}
			case "/moregame.php": {
				StringBuilder sb = new StringBuilder("<ul>");
				for (JSONObject g : rows("games")) {
					if (!g.getString("gameid").equals(p("gameid"))) {
						sb.append("<li><img src=\"").append(esc(g.getString("icon"))).append("\" width=\"48\"> <b>").append(esc(g.getString("name")))
								.append("</b> ").append(esc(g.getString("intro"))).append(" ")
								.append(button("下载", js("openBrowser", g.getString("down_url")))).append("</li>");
					}
				}
				return html("更多游戏", js("setPageTitle", "更多游戏"), sb.append("</ul>").toString());
			}
			case "/ad.php": {
				JSONObject ad = find("ads", "id", need("id"));
				if (ad == null) {
					throw new Fail("00000404", "页面不存在");
				}
				return html(ad.getString("title"), "", "<p>" + esc(ad.getString("text")) + "</p>");
			}
			default: {
				JSONObject u = session();
				if (u == null) {
					return html("新浪微博登录", "", "<p>请先登录</p>");
				}
				if (p("name") != null && !p("name").trim().isEmpty() && p("password") != null && !p("password").isEmpty()) {
					u.put("weibo", p("name").trim());
					return html("200 绑定成功", "", "<p>已绑定新浪微博：" + esc(u.getString("weibo")) + "</p>");
				}
				return html("新浪微博登录", "", "<form action=\"weibo_login.php\" method=\"get\"><input type=\"hidden\" name=\"sid\" value=\""
						+ esc(sid()) + "\">账号 <input name=\"name\"> 密码 <input type=\"password\" name=\"password\"> "
						+ "<input type=\"submit\" value=\"登录并绑定\"></form>");
			}
			}
		}

		/** A page of the community home for the session's user; gamedetail shows the game named last. */
		private String community(String name) throws Exception {
			JSONObject u = session();
			String gid = p("gameid");
			if (u == null && !name.equals("about")) {
				return html("GamePlus", js("setPageTitle", "GamePlus"), "<p>请先登录</p>");
			}
			String uid = u == null ? "" : u.getString("userid");
			StringBuilder sb = new StringBuilder();
			String title;
			String script = "";
			switch (name) {
			case "home": {
				JSONObject c = counts(u, new JSONObject());
				long unread = num(c.getString("msgcount"), 0) + num(c.getString("sysnoticenum"), 0) + num(c.getString("friendinvitenum"), 0);
				title = "GamePlus";
				script = js("showNewMessages", String.valueOf(unread));
				sb.append("<p>你好，").append(esc(u.getString("nickname"))).append("（等级 ").append(level(u)).append("，积分 ")
						.append(esc(u.getString("points"))).append("）</p><ul><li>").append(link("我的消息（" + unread + "）", "mymsg", gid))
						.append("</li><li>").append(link("游戏详情", "gamedetail", gid)).append("</li><li>").append(link("设置", "setting", gid))
						.append("</li><li>").append(link("关于", "about", gid)).append("</li><li><a href=\"").append(esc("index.php?c=pay&sid=" + enc(sid()) + "&channel=" + enc(p("channel"))))
						.append("\">充值</a></li><li><a href=\"").append(esc("moregame.php?gameid=" + enc(gid) + "&channel=" + enc(p("channel")) + "&platform=0"))
						.append("\">更多游戏</a></li></ul>");
				break;
			}
			case "mymsg":
				title = "我的消息";
				sb.append("<ul>");
				for (JSONObject m : rows("messages")) {
					if (m.getString("to").equals(uid) && !deleted(m, uid)) {
						sb.append("<li>").append("0".equals(m.optString("read")) ? "[新] " : "").append(esc(user(m.getString("from")).getString("nickname")))
								.append("：").append(esc(m.getString("content"))).append("</li>");
					}
				}
				sb.append("</ul>");
				break;
			case "setting":
				title = "设置";
				sb.append("<p>昵称：").append(esc(u.getString("nickname"))).append("</p><p>新浪微博：")
						.append(u.optString("weibo").isEmpty() ? "<a href=\"weibo_login.php?sid=" + enc(sid()) + "\">绑定</a>" : esc(u.getString("weibo")))
						.append("</p>");
				break;
			case "about":
				title = "关于";
				sb.append("<p>GamePlus ").append(esc(p("version"))).append("</p>");
				break;
			case "gamedetail": {
				JSONObject g = game(p.containsKey("gameid#2") ? p("gameid#2") : gid);
				title = g.getString("name");
				sb.append("<p><img src=\"").append(esc(g.getString("icon"))).append("\" width=\"48\"> ").append(esc(g.getString("intro")))
						.append("</p><p>").append(esc(g.getString("company"))).append(" 版本 ").append(esc(g.getString("version"))).append("</p>")
						.append(button("下载", js("openBrowser", g.getString("down_url"))));
				break;
			}
			case "activity":
				title = "活动";
				sb.append("<ul>");
				for (JSONObject t : rows("tasks")) {
					if (t.getString("gameid").equals(gid)) {
						sb.append("<li><b>").append(esc(t.getString("name"))).append("</b> ").append(esc(t.getString("intro"))).append("</li>");
					}
				}
				sb.append("</ul>");
				break;
			default:
				throw new Fail("00000404", "页面不存在");
			}
			if (!name.equals("home")) {
				script = js("setPageTitle", title) + js("setBack", link(null, "home", gid));
			}
			return html(title, script, sb.toString());
		}

		/** Link to a community page, or its address when text is null. */
		private String link(String text, String page, String gid) {
			String href = "index.php?c=page&name=" + page + "&sid=" + enc(sid()) + "&gameid=" + enc(gid) + "&channel=" + enc(p("channel"));
			return text == null ? base + "/" + href : "<a href=\"" + esc(href) + "\">" + esc(text) + "</a>";
		}

		/** The community recharge page (c=pay) or a game's recharge page (c=newrechargegame); both record an order. */
		private String pay() throws Exception {
			JSONObject u = session();
			boolean inGame = "newrechargegame".equals(p("c"));
			String close = inGame ? js("closeDialog") : js("closeWindow");
			if (u == null) {
				return html("充值", "", "<p>请先登录</p>" + button("关闭", close));
			}
			String ordersn = (inGame ? "G" : "P") + nextId("payorders", "n");
			JSONObject order = row("n", ordersn.substring(1), "ordersn", ordersn, "userid", u.getString("userid"), "channel", p("channel"),
					"kind", inGame ? "game" : "community", "dtime", now());
			String amount = "10";
			StringBuilder sb = new StringBuilder("<p>账号：").append(esc(u.getString("nickname"))).append("</p>");
			if (inGame) {
				JSONObject g = game(need("gameid"));
				amount = p("g") != null ? p("g") : need("money");
				for (String k : new String[] { "gameid", "ordersngame", "notifyurl", "signmsg", "rate", "g", "money" }) {
					order.put(k, p(k));
				}
				sb.append("<p>").append(esc(g.getString("name"))).append("：").append(p("g") != null ? esc(amount) + " G币" : esc(amount) + " 元")
						.append("（比例 ").append(esc(String.valueOf(p("rate")))).append("）</p>");
			}
			add("payorders", order.put("amount", amount));
			String key = row("channel", String.valueOf(p("channel")), "ordersn", ordersn, "amount", amount).toString();
			sb.append(button("客户端支付", js("clientPay", key)))
					.append(inGame ? button("UC支付", js("gotoUCPay", String.valueOf(p("notifyurl")), String.valueOf(p("ordersngame")), String.valueOf(p("rate"))))
							: button("UC支付", js("gotoUCPay")))
					.append(button("短信支付", js("sendSms", "10658000000", "GP " + ordersn))).append(button("关闭", close));
			String script = inGame ? js("showCloseButton") : js("setPageTitle", "充值") + js("showNewMessages",
					String.valueOf(num(counts(u, new JSONObject()).getString("msgcount"), 0)));
			return html("充值", script, sb.toString());
		}
	}

	private static String html(String title, String script, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title)
				+ "</h3>" + body + "<script>var gp=window.gameplus;" + script + "</script></body></html>";
	}

	/** A guarded call of the page bridge (gameplus.method(args)). */
	private static String js(String method, String... args) {
		StringBuilder sb = new StringBuilder("if(gp&&gp.").append(method).append(")gp.").append(method).append("(");
		for (int i = 0; i < args.length; i++) {
			sb.append(i > 0 ? "," : "").append(JSONObject.quote(args[i]));
		}
		return sb.append(");").toString();
	}

	private static String button(String label, String script) {
		return "<button onclick=\"var gp=window.gameplus;" + esc(script) + "\">" + esc(label) + "</button> ";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String enc(String s) {
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static void sign(String gameid, String seed, String skey) throws Exception {
		JSONObject g = gameid == null ? null : find("games", "gameid", gameid);
		if (g == null || seed == null || !md5(md5(g.getString("secret") + seed)).equals(skey)) {
			throw new Fail(SIGN, "签名校验失败");
		}
	}

	/** Opens a session for u in the game; the reply is model.Auth. */
	private static JSONObject login(JSONObject u, String loginName, String gameid) throws Exception {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, u.getString("userid"));
		if (gameid != null && !contains(u.getJSONArray("games"), gameid)) {
			u.getJSONArray("games").put(gameid);
		}
		if (!u.has("logindays")) {
			u.put("logindays", new JSONArray());
		}
		if (!contains(u.getJSONArray("logindays"), LocalDate.now().toString())) {
			u.getJSONArray("logindays").put(LocalDate.now().toString());
		}
		return row("sid", sid, "userid", u.getString("userid"), "loginname", loginName, "startguide", u.optString("startguide", "1"),
				"token", md5(sid), "resultcode", 0);
	}

	/** Consecutive login days up to today, 1 to 5. */
	private static int loginDay(JSONObject u) {
		JSONArray days = u.optJSONArray("logindays");
		int n = 0;
		for (LocalDate d = LocalDate.now(); n < 5 && days != null && contains(days, d.toString()); d = d.minusDays(1)) {
			n++;
		}
		return Math.max(n, 1);
	}

	/** A task is open until the user finishes or rejects it; the login task opens again each day. */
	private static boolean open(JSONObject u, JSONObject t) throws Exception {
		JSONObject state = u.optJSONObject("taskstate");
		String s = state == null ? "" : state.optString(t.getString("id"));
		return s.isEmpty() || "login".equals(t.getString("identifier")) && !s.endsWith(LocalDate.now().toString());
	}

	private static JSONObject userBy(String key, String account) throws Exception {
		JSONObject u = find("users", key, account);
		return u != null ? u : newUser(account).put(key, account).put("loginname", account);
	}

	private static JSONObject newUser(String nickname) throws Exception {
		String id = nextId("users", "userid");
		JSONObject u = row("userid", id, "nickname", nickname, "sex", "0", "points", "0", "avatar", base + "/img/u" + id + ".png",
				"startguide", "1", "sysnoticenum", "0").put("games", new JSONArray());
		add("users", u);
		return u;
	}

	private static JSONObject user(String uid) throws Exception {
		JSONObject u = find("users", "userid", uid);
		if (u == null) {
			throw new Fail(NOT_FOUND, "用户不存在");
		}
		return u;
	}

	private static String level(JSONObject u) {
		return String.valueOf(1 + num(u.optString("points"), 0) / 100);
	}

	private static void addPoints(JSONObject u, long n) throws Exception {
		u.put("points", String.valueOf(num(u.optString("points"), 0) + n));
	}

	private static JSONObject profile(JSONObject u, boolean counts) throws Exception {
		JSONObject o = pick(u, "userid", "nickname", "avatar", "sex", "points").put("level", level(u));
		return counts ? counts(u, o) : o;
	}

	/** The three counters: unread mail, system notices and pending friend invites. */
	private static JSONObject counts(JSONObject u, JSONObject o) throws Exception {
		String uid = u.getString("userid");
		int mail = 0, invites = 0;
		for (JSONObject m : rows("messages")) {
			if (m.getString("to").equals(uid) && "0".equals(m.optString("read")) && !deleted(m, uid)) {
				mail++;
			}
		}
		for (JSONObject i : rows("invites")) {
			if (i.getString("to").equals(uid) && "0".equals(i.getString("status"))) {
				invites++;
			}
		}
		return o.put("msgcount", String.valueOf(mail)).put("sysnoticenum", u.optString("sysnoticenum", "0"))
				.put("friendinvitenum", String.valueOf(invites));
	}

	private static JSONArray users(List<String> ids) throws Exception {
		JSONArray out = new JSONArray();
		for (String id : ids) {
			JSONObject u = user(id);
			out.put(pick(u, "userid", "nickname", "avatar", "sex", "points").put("level", level(u)).put("weibo_gamename", u.optString("weibo")));
		}
		return out;
	}

	private static List<String> friendIds(String uid) throws Exception {
		List<String> ids = new ArrayList<String>();
		JSONArray pairs = db.getJSONArray("friends");
		for (int i = 0; i < pairs.length(); i++) {
			JSONArray pair = pairs.getJSONArray(i);
			if (pair.getString(0).equals(uid) || pair.getString(1).equals(uid)) {
				ids.add(pair.getString(pair.getString(0).equals(uid) ? 1 : 0));
			}
		}
		return ids;
	}

	/** Users who are neither uid, nor uid's friends, nor invited by uid. */
	private static List<String> strangers(String uid) throws Exception {
		List<String> ids = new ArrayList<String>(), friends = friendIds(uid);
		for (JSONObject u : rows("users")) {
			String id = u.getString("userid");
			if (!id.equals(uid) && !friends.contains(id) && invite(uid, id) == null) {
				ids.add(id);
			}
		}
		return ids;
	}

	private static JSONObject invite(String from, String to) throws Exception {
		for (JSONObject i : rows("invites")) {
			if (i.getString("from").equals(from) && i.getString("to").equals(to) && "0".equals(i.getString("status"))) {
				return i;
			}
		}
		return null;
	}

	private static boolean plays(String uid, String gameid) throws Exception {
		return contains(user(uid).getJSONArray("games"), gameid);
	}

	private static JSONObject unlock(String uid, String gid, String achid) throws Exception {
		for (JSONObject x : rows("unlocks")) {
			if (x.getString("userid").equals(uid) && x.getString("gameid").equals(gid) && x.getString("achid").equals(achid)) {
				return x;
			}
		}
		return null;
	}

	private static boolean deleted(JSONObject m, String uid) {
		return m.has("del") && contains(m.optJSONArray("del"), uid);
	}

	private static JSONObject game(String gameid) throws Exception {
		JSONObject g = find("games", "gameid", gameid);
		if (g == null) {
			throw new Fail(NOT_FOUND, "游戏不存在");
		}
		return pick(g, "gameid", "name", "intro", "invitetip", "icon", "company", "version", "apkpackage", "down_url");
	}

	private static JSONObject config(String gameid) throws Exception {
		JSONObject c = db.getJSONObject("pushconfig").optJSONObject(gameid);
		if (c == null) {
			throw new Fail(NOT_FOUND, "没有推送配置");
		}
		return c;
	}

	/** The board's scores, best first, ranked; only these users' when only is given. */
	private static JSONArray ranking(JSONObject board, Set<String> only) throws Exception {
		List<JSONObject> scores = new ArrayList<JSONObject>();
		for (JSONObject s : rows("scores")) {
			if (s.getString("configid").equals(board.getString("rankconfigid")) && (only == null || only.contains(s.getString("userid")))) {
				scores.add(s);
			}
		}
		Comparator<JSONObject> byPoints = Comparator.comparingDouble(s -> Double.parseDouble(s.optString("points")));
		scores.sort("asc".equals(board.optString("ordertype")) ? byPoints : byPoints.reversed());
		JSONArray out = new JSONArray();
		for (JSONObject s : scores) {
			JSONObject u = user(s.getString("userid"));
			out.put(pick(s, "userid", "points", "dtime", "configid").put("rank", String.valueOf(out.length() + 1))
					.put("gameid", board.getString("gameid")).put("nickname", u.optString("nickname")).put("avatar", u.optString("avatar"))
					.put("sex", u.optString("sex")).put("level", level(u)));
		}
		return out;
	}

	/** Page page (from 1) of pagenum items; a missing or wrong number means page 1 of 20. */
	private static JSONArray page(JSONArray all, String page, String pagenum) throws Exception {
		int size = (int) Math.max(1, num(pagenum, 20)), from = (int) Math.max(0, (num(page, 1) - 1) * size);
		JSONArray out = new JSONArray();
		for (int i = from; i < all.length() && i < from + size; i++) {
			out.put(all.get(i));
		}
		return out;
	}

	/** Compares dotted version numbers ("1.10" > "1.9"); an empty one is the lowest. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long d = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
			if (d != 0) {
				return d < 0 ? -1 : 1;
			}
		}
		return b.isEmpty() ? 1 : 0;
	}

	private static List<JSONObject> rows(String table) throws Exception {
		JSONArray a = db.getJSONArray(table);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
		return list;
	}

	private static JSONObject find(String table, String key, String value) throws Exception {
		for (JSONObject o : rows(table)) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static void add(String table, JSONObject row) throws Exception {
		db.getJSONArray(table).put(row);
	}

	private static String nextId(String table, String key) throws Exception {
		long max = 0;
		for (JSONObject o : rows(table)) {
			max = Math.max(max, num(o.optString(key), 0));
		}
		return String.valueOf(max + 1);
	}

	private static JSONObject row(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return o;
	}

	private static JSONObject pick(JSONObject src, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, src.optString(k));
		}
		return o;
	}

	private static boolean contains(JSONArray a, String value) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (value.equals(a.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private static long num(String s) {
		return num(s, 0);
	}

	private static long num(String s, long otherwise) {
		try {
			return (long) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return otherwise;
		}
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	static String md5(String s) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** The woa account a session was made for, or null (rule in the header comment). */
	private static String woaAccount(String session) {
		try {
			int dash = session.lastIndexOf('-');
			byte[] account = new byte[dash / 2];
			for (int i = 0; i < account.length; i++) {
				account[i] = (byte) Integer.parseInt(session.substring(2 * i, 2 * i + 2), 16);
			}
			String name = new String(account, StandardCharsets.UTF_8);
			return dash % 2 == 0 && !name.isEmpty() && hex(account).equals(session.substring(0, dash))
					&& md5("woa:" + name).equals(session.substring(dash + 1)) ? name : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** The UC account a sid was made for, or null (rule in the header comment). */
	private static String ucAccount(String sid) {
		try {
			int dot = sid.lastIndexOf('.');
			String name = new String(Base64.getUrlDecoder().decode(sid.substring(0, dot)), StandardCharsets.UTF_8);
			CRC32 crc = new CRC32();
			crc.update(("uc:" + name).getBytes(StandardCharsets.UTF_8));
			return !name.isEmpty() && Long.toHexString(crc.getValue()).equals(sid.substring(dot + 1)) ? name : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static String encrypt(String text) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(iv);
		out.write(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/** A 48-pixel square in a colour of its own for each picture name (icons, avatars, task art). */
	private static byte[] png(String path) throws Exception {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int colour = 0x404040 | (path.hashCode() & 0xbfbfbf);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A game's package: a small archive that names it (no real game can be had). */
	private static byte[] apk(String path) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("assets/game.txt"));
			zip.write(path.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return out.toByteArray();
	}
}
