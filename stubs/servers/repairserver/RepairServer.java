/*
 * Stand-in for the repair service's server (the one HttpUtils.PATH names), which can't be had here.
 * It keeps accounts, sessions, verification codes, repairmen, orders, groups, topics, comments,
 * favourites, messages, join requests, settings, versions and uploaded files in memory, seeded from
 * seed.json beside it, and answers the app's requests from what it holds and what it is sent, on
 * 127.0.0.1 at a free port. Replies are {"returnCode":200,"data":{...}}, lists in data.list; a
 * refused request gets the HTTP status and returnCode 400 (missing or wrong field), 401 (wrong
 * token, password or code), 403 (not yours), 404 (not found) or 409 (state), with a message.
 * No SMS gateway: the codes it makes are read through lastCode.
 */
package repairserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers every request under one class-wide lock: a path that names a stored file returns its
 * bytes, and any other path has its fields gathered by params (query first, then a JSON, form or
 * multipart body) and is dispatched by route, which collects the numeric path segments as ids and
 * switches on the path with each such segment turned into "#". Records live as JSONObjects in the
 * static db tables, and add gives each new one the next id after the highest present. Routes that
 * check a token do so through user, which me builds on. Any exception becomes an error reply
 * carrying the Fail code, or 400 for other exceptions. After stop, the next start reads the seed
 * again and clears files, sessions and codes.
 */
public class RepairServer implements HttpHandler {
	private static HttpServer server;
	private static String base;
	private static JSONObject db;
	private static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private static final Map<String, String> sessions = new HashMap<String, String>();
	private static final Map<String, String> codes = new HashMap<String, String>();

	/** Starts the server once, seeded afresh; returns its base URL. */
	public static synchronized String start() {
		if (server == null) {
			try {
				db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/servers/repairserver/seed.json")), StandardCharsets.UTF_8));
				files.clear();
				sessions.clear();
				codes.clear();
				JSONObject seeded = db.getJSONObject("files");
				for (Iterator<String> i = seeded.keys(); i.hasNext();) {
					String path = i.next();
					files.put(path, Base64.getDecoder().decode(seeded.getString(path)));
				}
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				server.createContext("/", new RepairServer());
				server.start();
				base = "http://127.0.0.1:" + server.getAddress().getPort();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return base;
	}

	/** Stops outside the lock: a request still being answered needs it to finish. */
	public static void stop() {
		HttpServer running;
		synchronized (RepairServer.class) {
			running = server;
			server = null;
		}
		if (running != null) {
			running.stop(0);
		}
	}

	/** The last verification code made for this mobile number (what the SMS would carry). */
	public static synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	static class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	@Override
	public void handle(HttpExchange ex) {
		int status = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		synchronized (RepairServer.class) {
			String path = ex.getRequestURI().getPath();
			try {
				out = files.get(path);
				if (out != null) {
					type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : path.endsWith(".png") ? "image/png" : "image/jpeg";
				} else {
					Object data = route(path, params(ex));
					out = new JSONObject().put("returnCode", 200).put("data", data).toString().getBytes(StandardCharsets.UTF_8);
				}
			} catch (Exception e) {
				status = e instanceof Fail ? ((Fail) e).code : 400;
				out = ("{\"returnCode\":" + status + ",\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes(StandardCharsets.UTF_8);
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

	/** The query, then the body's fields (JSON, form or multipart; uploaded files saved, their paths under the field's name). */
	private static JSONObject params(HttpExchange ex) throws Exception {
		JSONObject p = new JSONObject();
		form(p, ex.getRequestURI().getRawQuery());
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0;) {
			buffer.write(chunk, 0, n);
		}
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String body = new String(buffer.toByteArray(), StandardCharsets.ISO_8859_1);
		if (type.startsWith("multipart/")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			for (String part : body.split(Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String name = attribute(part.substring(0, head), "name"), file = attribute(part.substring(0, head), "filename");
				byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				if (file == null) {
					p.put(name, new String(content, StandardCharsets.UTF_8));
				} else if (content.length > 0) {
					String saved = "/upload/" + (files.size() + 1) + (file.contains(".") ? file.substring(file.lastIndexOf('.')) : ".png");
					files.put(saved, content);
					p.append(name, saved);
				}
			}
		} else if (type.contains("urlencoded")) {
			form(p, new String(buffer.toByteArray(), StandardCharsets.UTF_8));
		} else if (buffer.size() > 0) {
			JSONObject json = new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
			for (Iterator<String> i = json.keys(); i.hasNext();) {
				String key = i.next();
				p.put(key, json.get(key));
			}
		}
		return p;
	}

	private static void form(JSONObject p, String query) throws Exception {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static String attribute(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static Object route(String path, JSONObject p) throws Exception {
		List<String> ids = new ArrayList<String>();
		Matcher m = Pattern.compile("/(\\d+)(?=/|$)").matcher(path);
		while (m.find()) {
			ids.add(m.group(1));
		}
		String id = ids.isEmpty() ? null : ids.get(0);
		JSONObject data = new JSONObject();
		switch (path.replaceAll("/\\d+(?=/|$)", "/#")) {
		// accounts
		case "/login": {
			JSONObject u = find("users", "mobile", need(p, "mobile"));
			if (u == null || !u.optString("password").equals(p.optString("password"))) {
				throw new Fail(401, "wrong mobile or password");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			sessions.put(token, u.optString("id"));
			return data.put("token", token).put("userId", u.optString("id"));
		}
		case "/logout": {
			JSONObject u = user(p);
			if (!u.optString("mobile").equals(p.optString("mobile"))) {
				throw new Fail(403, "token of another account");
			}
			sessions.remove(p.optString("token"));
			return data;
		}
		case "/mobile/vcode": {
			String mobile = need(p, "mobile");
			if ("1".equals(p.optString("type")) != (find("users", "mobile", mobile) != null)) {
				throw new Fail(409, "1".equals(p.optString("type")) ? "mobile not registered" : "mobile already registered");
			}
			codes.put(mobile, String.format("%06d", new Random().nextInt(1000000)));
			return data;
		}
		case "/mobile/create/profile/user":
		case "/mobile/create/profile/repairman": {
			String mobile = code(p);
			if (find("users", "mobile", mobile) != null) {
				throw new Fail(409, "mobile already registered");
			}
			JSONObject u = new JSONObject().put("mobile", mobile).put("avatarPath", "");
			for (String key : new String[] { "uname", "password", "company", "address" }) {
				u.put(key, need(p, key));
			}
			if (path.endsWith("repairman")) {
				int rmid = 100;
				for (JSONObject other : all("users")) {
					rmid = Math.max(rmid, other.optInt("rmid"));
				}
				u.put("serviceYear", need(p, "serviceYear")).put("goodAt", need(p, "goodAt")).put("rmid", rmid + 1).put("status", "UNCERTIFIED");
				data.put("rmid", rmid + 1);
			}
			codes.remove(mobile);
			return data.put("userId", add("users", u).optString("id"));
		}
		case "/mobile/profile/resetpassword": {
			String mobile = code(p);
			JSONObject u = find("users", "mobile", mobile);
			if (u == null) {
				throw new Fail(404, "mobile not registered");
			}
			u.put("password", need(p, "newPass"));
			codes.remove(mobile);
			sessions.values().removeIf(uid -> uid.equals(u.optString("id")));
			return data;
		}
		case "/mobile/load/profile/#": {
			if (!"REPAIR_MAN".equals(p.optString("roleType"))) {
				return data.put("user", person(get("users", id, "user")));
			}
			JSONObject u = find("users", p.optBoolean("isUid") ? "id" : "rmid", id);
			if (u == null || !u.has("rmid")) {
				throw new Fail(404, "no such repairman");
			}
			return data.put("repairman", person(u));
		}
		case "/mobile/update/profile/user": {
			JSONObject u = me(p, need(p, "id"));
			for (String key : new String[] { "uname", "company", "address" }) {
				if (p.has(key)) {
					u.put(key, p.optString(key));
				}
			}
			if (p.optDouble("latitude", 0) != 0 && p.optDouble("longitude", 0) != 0) {
				u.put("latitude", p.optDouble("latitude")).put("longitude", p.optDouble("longitude"));
			}
			return data;
		}
		case "/mobile/update/profile/avatar/#": {
			JSONObject u = me(p, id);
			u.put("avatarPath", upload(p, "avatar"));
			return data.put("avatarPath", u.optString("avatarPath"));
		}
		case "/mobile/certify/repairman/#": {
			JSONObject u = user(p);
			if (!u.optString("rmid").equals(id)) {
				throw new Fail(403, "not your repairman id");
			}
			u.put("goodAt", need(p, "goodAt")).put("cerPhoto", upload(p, "cerPhoto")).put("status", "CERTIFIED");
			return data.put("status", "CERTIFIED");
		}
		case "/mobile/update/setting": {
			JSONObject u = get("users", need(p, "uid"), "user");
			for (String key : new String[] { "communityNotice", "msgNotice", "orderNotice" }) {
				u.put(key, need(p, key));
			}
			return data;
		}
		case "/mobile/check/version": {
			JSONObject v = find("versions", "clientType", need(p, "clientType"));
			if (v == null) {
				throw new Fail(404, "no version for this client");
			}
			return data.put("version", v);
		}
		// repairmen and orders
		case "/mobile/search/repairman": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			String keyword = p.optString("keyword");
			for (JSONObject u : all("users")) {
				if ("CERTIFIED".equals(u.optString("status")) && (u.optString("uname").contains(keyword) || u.optString("goodAt").contains(keyword))) {
					list.add(person(u).put("distance", distance(u, p)));
				}
			}
			list.sort(Comparator.comparingLong(u -> u.optLong("distance")));
			if ("desc".equalsIgnoreCase(p.optString("orderDir"))) {
				Collections.reverse(list);
			}
			return page(list, p);
		}
		case "/mobile/create/order": {
			JSONObject u = me(p, need(p, "userId"));
			JSONObject o = new JSONObject().put("userId", u.getInt("id")).put("status", "INIT").put("applyTime", System.currentTimeMillis());
			for (String key : new String[] { "servicePart", "condition", "requestCompany", "address", "type" }) {
				o.put(key, key.equals("servicePart") || key.equals("condition") ? need(p, key) : p.optString(key));
			}
			if (o.optString("type").equals("select")) {
				o.put("selectedRepairManUids", need(p, "selectedRepairManUids"));
			} else if (!o.optString("type").equals("broadcast")) {
				throw new Fail(400, "type is broadcast or select");
			}
			o.put("latitude", p.optDouble("latitude", 0)).put("longitude", p.optDouble("longitude", 0));
			return data.put("id", add("orders", o).optString("id"));
		}
		case "/mobile/list/my/order/#": {
			me(p, id);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject o : all("orders")) {
				if (o.optString("userId").equals(id)) {
					list.add("DESC".equalsIgnoreCase(p.optString("orderDir")) ? 0 : list.size(), o);
				}
			}
			return page(list, p);
		}
		case "/mobile/load/order/#":
			user(p);
			return data.put("order", get("orders", id, "order"));
		case "/mobile/list/order/competing":
		case "/mobile/list/order/destined":
		case "/mobile/list/order/occupied": {
			String uid = user(p).optString("id");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject o : all("orders")) {
				boolean open = o.optString("status").equals("INIT");
				if (path.endsWith("competing") ? open && o.optString("type").equals("broadcast")
						: path.endsWith("destined") ? open && selected(o, uid) : o.optString("repairManUid").equals(uid)) {
					JSONObject row = copy(o).put("distance", distance(o, p));
					if (path.endsWith("occupied")) {
						row.put("mobile", get("users", o.optString("userId"), "user").optString("mobile"));
					}
					list.add(row);
				}
			}
			return page(list, p);
		}
		case "/mobile/accept/order": {
			JSONObject o = get("orders", need(p, "id"), "order"), w = me(p, need(p, "repairManUid"));
			if (!"CERTIFIED".equals(w.optString("status"))) {
				throw new Fail(403, "repairman not certified");
			}
			if (!o.optString("status").equals("INIT")) {
				throw new Fail(409, "order already taken");
			}
			if (o.optString("type").equals("select") && !selected(o, w.optString("id"))) {
				throw new Fail(403, "order is for other repairmen");
			}
			o.put("status", "ACCEPTED").put("repairManUid", w.getInt("id")).put("acceptTime", System.currentTimeMillis());
			return data;
		}
		case "/mobile/feedback/order": {
			JSONObject o = get("orders", need(p, "id"), "order");
			me(p, o.optString("repairManUid"));
			o.put("servicePartConfirm", p.optString("servicePartConfirm")).put("repairResult", p.optString("repairResult"));
			return data;
		}
		case "/mobile/complete/order": {
			JSONObject o = get("orders", need(p, "id"), "order");
			me(p, o.optString("userId"));
			String status = need(p, "status");
			if (!status.equals("COMPLETE_REPAIRED") && !status.equals("COMPLETE_NOT_REPAIRED")) {
				throw new Fail(400, "status is COMPLETE_REPAIRED or COMPLETE_NOT_REPAIRED");
			}
			if (!o.optString("status").equals("ACCEPTED")) {
				throw new Fail(409, "order not taken or already complete");
			}
			o.put("status", status).put("amount", need(p, "amount")).put("payMethod", need(p, "payMethod"))
					.put("score", p.optInt("score")).put("userFeedback", p.optString("userFeedback"));
			return data;
		}
		// groups, topics, comments, favourites
		case "/mobile/list/community/index": {
			JSONArray common = new JSONArray(), mine = new JSONArray();
			for (JSONObject g : all("communities")) {
				JSONObject row = group(g, p.optString("userId"));
				common.put(row);
				if (row.optBoolean("isJoinByUser")) {
					mine.put(row);
				}
			}
			return data.put("list", new JSONObject().put("commonCommunities", common).put("myCommunities", mine));
		}
		case "/mobile/list/community": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject g : all("communities")) {
				if (g.optString("name").contains(p.optString("name"))) {
					list.add(group(g, p.optString("uid")));
				}
			}
			return page(list, p);
		}
		case "/mobile/list/my/community/#": {
			me(p, id);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject g : all("communities")) {
				if (member(g, id)) {
					list.add(group(g, id));
				}
			}
			return page(list, p);
		}
		case "/mobile/create/community": {
			JSONObject u = me(p, need(p, "creatorId"));
			JSONObject g = new JSONObject().put("name", need(p, "name")).put("desc", p.optString("desc"))
					.put("isPrivate", String.valueOf("true".equals(p.optString("isPrivate")))).put("creatorId", u.getInt("id"))
					.put("logoUrl", p.has("logo") ? upload(p, "logo") : "").put("members", new JSONArray().put(u.getInt("id")))
					.put("createTime", System.currentTimeMillis());
			for (String key : new String[] { "businessCat", "location", "projectCat" }) {
				g.put(key, p.optString(key));
			}
			return data.put("id", add("communities", g).optString("id"));
		}
		case "/mobile/join/community/#": {
			JSONObject g = get("communities", id, "community"), u = me(p, need(p, "userId"));
			if (member(g, u.optString("id"))) {
				return data.put("status", "JOINED");
			}
			if (!"true".equals(g.optString("isPrivate"))) {
				g.getJSONArray("members").put(u.getInt("id"));
				return data.put("status", "JOINED");
			}
			for (JSONObject r : all("requests")) {
				if (r.optString("communityId").equals(id) && r.optString("applyUid").equals(u.optString("id")) && r.optString("status").equals("PENDING")) {
					return data.put("status", "PENDING");
				}
			}
			add("requests", new JSONObject().put("communityId", g.getInt("id")).put("applyUid", u.getInt("id"))
					.put("applyTime", System.currentTimeMillis()).put("status", "PENDING"));
			return data.put("status", "PENDING");
		}
		case "/mobile/list/joincommunityrequest/#": {
			me(p, id);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject r : all("requests")) {
				JSONObject g = find("communities", "id", r.optString("communityId")), u = find("users", "id", r.optString("applyUid"));
				if (r.optString("status").equals("PENDING") && g != null && u != null && g.optString("creatorId").equals(id)) {
					list.add(copy(r).put("applyUname", u.optString("uname")).put("avatarPath", u.optString("avatarPath")).put("communityName", g.optString("name")));
				}
			}
			return page(list, p);
		}
		case "/mobile/handle/community/request/#": {
			JSONObject r = get("requests", id, "request"), g = get("communities", r.optString("communityId"), "community");
			me(p, g.optString("creatorId"));
			String action = need(p, "action");
			if (!action.equals("accept") && !action.equals("reject")) {
				throw new Fail(400, "action is accept or reject");
			}
			if (!r.optString("status").equals("PENDING")) {
				throw new Fail(409, "request already handled");
			}
			if (action.equals("accept") && !member(g, r.optString("applyUid"))) {
				g.getJSONArray("members").put(r.getInt("applyUid"));
			}
			r.put("status", action.equals("accept") ? "ACCEPTED" : "REJECTED").put("comment", p.optString("comment"));
			return data.put("status", r.optString("status"));
		}
		case "/mobile/list/community/#/topic": {
			get("communities", id, "community");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject t : all("topics")) {
				if (t.optString("communityId").equals(id) && t.optString("title").contains(p.optString("title"))) {
					list.add(0, topic(t));
				}
			}
			return page(list, p);
		}
		case "/mobile/list/my/published/topic/#": {
			me(p, id);
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject t : all("topics")) {
				if (t.optString("authorId").equals(id)) {
					list.add(0, topic(t));
				}
			}
			return page(list, p);
		}
		case "/mobile/create/topic": {
			JSONObject u = me(p, need(p, "authorId"));
			JSONObject g = get("communities", p.has("communityId") ? p.optString("communityId") : need(p, "groupid"), "community");
			JSONArray imgs = p.optJSONArray("pic");
			JSONObject t = new JSONObject().put("communityId", g.getInt("id")).put("authorId", u.getInt("id")).put("title", need(p, "title"))
					.put("body", p.optString("body")).put("imgs", imgs == null ? new JSONArray() : imgs).put("publishTime", System.currentTimeMillis());
			return data.put("id", add("topics", t).optString("id"));
		}
		case "/mobile/list/topic/#/comment": {
			get("topics", id, "topic");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : all("comments")) {
				if (c.optString("topicId").equals(id)) {
					JSONObject u = get("users", c.optString("authorId"), "user");
					list.add(copy(c).put("authorName", u.optString("uname")).put("avatarPath", u.optString("avatarPath")));
				}
			}
			return page(list, p);
		}
		case "/mobile/create/comment": {
			JSONObject u = me(p, need(p, "authorId")), t = get("topics", need(p, "topicId"), "topic");
			return data.put("id", add("comments", new JSONObject().put("topicId", t.getInt("id")).put("authorId", u.getInt("id"))
					.put("body", need(p, "body")).put("publishTime", System.currentTimeMillis())).optString("id"));
		}
		case "/mobile/add/favorites": {
			JSONObject u = me(p, need(p, "uid"));
			String type = need(p, "favType"), favId = need(p, "favId");
			favorite(type, favId);
			for (JSONObject f : all("favorites")) {
				if (f.optString("uid").equals(u.optString("id")) && f.optString("favType").equals(type) && f.optString("favId").equals(favId)) {
					return data;
				}
			}
			db.getJSONArray("favorites").put(new JSONObject().put("uid", u.getInt("id")).put("favId", Integer.parseInt(favId)).put("favType", type)
					.put("time", System.currentTimeMillis()));
			return data;
		}
		case "/mobile/list/my/favorite/#": {
			me(p, id);
			String type = need(p, "favType");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject f : all("favorites")) {
				if (f.optString("uid").equals(id) && f.optString("favType").equals(type)) {
					list.add(favorite(f.optString("favType"), f.optString("favId")).put("lastActionTime", f.optLong("time")));
				}
			}
			return page(list, p);
		}
		// messages
		case "/mobile/create/usermsg": {
			JSONObject u = me(p, need(p, "fromUid")), to = get("users", need(p, "toUid"), "user");
			add("messages", new JSONObject().put("fromUid", u.getInt("id")).put("toUid", to.getInt("id")).put("body", need(p, "body"))
					.put("sendTime", System.currentTimeMillis()).put("read", false));
			return page(conversation(u.optString("id"), to.optString("id")), p);
		}
		case "/mobile/list/usermsg/#/#": {
			me(p, id);
			return page(conversation(id, get("users", ids.get(1), "user").optString("id")), p);
		}
		case "/mobile/list/contacts/#": {
			me(p, id);
			Map<String, JSONObject> last = new LinkedHashMap<String, JSONObject>();
			List<JSONObject> messages = all("messages");
			for (int i = messages.size() - 1; i >= 0; i--) {
				JSONObject msg = messages.get(i);
				boolean toMe = msg.optString("toUid").equals(id);
				String other = toMe ? msg.optString("fromUid") : msg.optString("toUid");
				if (!toMe && !msg.optString("fromUid").equals(id) || find("users", "id", other) == null) {
					continue;
				}
				JSONObject row = last.get(other);
				if (row == null) {
					JSONObject u = find("users", "id", other);
					row = new JSONObject().put("uid", u.getInt("id")).put("uname", u.optString("uname")).put("avatarPath", u.optString("avatarPath"))
							.put("lastMsg", msg.optString("body")).put("lastMsgDate", msg.optLong("sendTime")).put("unreadMsgCount", 0);
					last.put(other, row);
				}
				if (toMe && !msg.optBoolean("read")) {
					row.put("unreadMsgCount", row.getInt("unreadMsgCount") + 1);
				}
			}
			return page(new ArrayList<JSONObject>(last.values()), p);
		}
		default:
			throw new Fail(404, "no such request: " + path);
		}
	}

	// records

	private static List<JSONObject> all(String table) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray array = db.getJSONArray(table);
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static JSONObject find(String table, String key, String value) throws Exception {
		for (JSONObject o : all(table)) {
			if (o.has(key) && o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject get(String table, String id, String what) throws Exception {
		JSONObject o = find(table, "id", id);
		if (o == null) {
			throw new Fail(404, "no such " + what + ": " + id);
		}
		return o;
	}

	private static JSONObject add(String table, JSONObject o) throws Exception {
		int id = 0;
		for (JSONObject other : all(table)) {
			id = Math.max(id, other.optInt("id"));
		}
		db.getJSONArray(table).put(o.put("id", id + 1));
		return o;
	}

	private static JSONObject copy(JSONObject o) throws Exception {
		return new JSONObject(o.toString());
	}

	private static String need(JSONObject p, String key) throws Fail {
		String value = p.optString(key).trim();
		if (value.isEmpty() || value.equals("null")) {
			throw new Fail(400, "missing " + key);
		}
		return value;
	}

	/** Checks the verification code sent for the mobile number; returns the number. */
	private static String code(JSONObject p) throws Fail {
		String mobile = need(p, "mobile");
		if (!need(p, "vcode").equals(codes.get(mobile))) {
			throw new Fail(401, "wrong verification code");
		}
		return mobile;
	}

	private static String upload(JSONObject p, String field) throws Exception {
		if (p.optJSONArray(field) == null) {
			throw new Fail(400, "missing file " + field);
		}
		return p.getJSONArray(field).getString(0);
	}

	/** The account of the request's token. */
	private static JSONObject user(JSONObject p) throws Exception {
		String uid = sessions.get(p.optString("token"));
		if (uid == null) {
			throw new Fail(401, "token invalid, log in again");
		}
		return get("users", uid, "user");
	}

	/** The account of the request's token, which must be the given one. */
	private static JSONObject me(JSONObject p, String uid) throws Exception {
		JSONObject u = user(p);
		if (!u.optString("id").equals(uid)) {
			throw new Fail(403, "not your account");
		}
		return u;
	}

	private static JSONObject page(List<JSONObject> list, JSONObject p) throws Exception {
		int start = Math.max(0, p.optInt("start", 0)), end = Math.min(list.size(), start + p.optInt("length", list.size()));
		JSONArray out = new JSONArray();
		for (int i = start; i < end; i++) {
			out.put(list.get(i));
		}
		return new JSONObject().put("list", out).put("totalcount", list.size());
	}

	// views

	/** An account as others see it; a repairman's score, success rate and cases come from his completed orders. */
	private static JSONObject person(JSONObject u) throws Exception {
		JSONObject o = copy(u);
		o.remove("password");
		if (u.has("rmid")) {
			int cases = 0, repaired = 0, score = 0;
			for (JSONObject order : all("orders")) {
				if (order.optString("repairManUid").equals(u.optString("id")) && order.optString("status").startsWith("COMPLETE_")) {
					cases++;
					score += order.optInt("score");
					repaired += order.optString("status").equals("COMPLETE_REPAIRED") ? 1 : 0;
				}
			}
			o.put("cases", cases).put("score", cases == 0 ? 0 : Math.round(10.0 * score / cases) / 10.0);
			if (cases > 0) {
				o.put("successRate", Math.round(100.0 * repaired / cases) / 100.0);
			}
		}
		return o;
	}

	private static JSONObject group(JSONObject g, String uid) throws Exception {
		int topics = 0;
		for (JSONObject t : all("topics")) {
			topics += t.optString("communityId").equals(g.optString("id")) ? 1 : 0;
		}
		JSONObject creator = find("users", "id", g.optString("creatorId"));
		String author = creator == null ? "" : creator.optString("uname");
		return copy(g).put("members", g.getJSONArray("members").length()).put("topics", topics).put("authorName", author).put("author", author)
				.put("isJoinByUser", member(g, uid));
	}

	private static boolean member(JSONObject g, String uid) throws Exception {
		JSONArray members = g.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.optString(i).equals(uid)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject topic(JSONObject t) throws Exception {
		int comments = 0;
		for (JSONObject c : all("comments")) {
			comments += c.optString("topicId").equals(t.optString("id")) ? 1 : 0;
		}
		JSONObject u = get("users", t.optString("authorId"), "user");
		return copy(t).put("authorName", u.optString("uname")).put("avatarPath", u.optString("avatarPath")).put("comments", comments);
	}

	/** What a favourite of this type points at: 1 an account, 2 a group, 3 a topic. */
	private static JSONObject favorite(String type, String id) throws Exception {
		if (type.equals("1")) {
			return person(get("users", id, "user"));
		} else if (type.equals("2")) {
			return group(get("communities", id, "community"), "");
		} else if (type.equals("3")) {
			return topic(get("topics", id, "topic"));
		}
		throw new Fail(400, "favType is 1, 2 or 3");
	}

	/** The messages between two accounts, newest first; those to the first are read now. */
	private static List<JSONObject> conversation(String uid, String other) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject msg : all("messages")) {
			String from = msg.optString("fromUid"), to = msg.optString("toUid");
			if (from.equals(uid) && to.equals(other) || from.equals(other) && to.equals(uid)) {
				if (to.equals(uid)) {
					msg.put("read", true);
				}
				list.add(0, copy(msg));
			}
		}
		return list;
	}

	private static boolean selected(JSONObject order, String uid) {
		return (";" + order.optString("selectedRepairManUids") + ";").contains(";" + uid + ";");
	}

	/** Metres between a record's place and the request's latitude/longitude. */
	private static long distance(JSONObject o, JSONObject p) {
		double la1 = Math.toRadians(o.optDouble("latitude", 0)), la2 = Math.toRadians(p.optDouble("latitude", 0));
		double dla = la2 - la1, dlo = Math.toRadians(p.optDouble("longitude", 0) - o.optDouble("longitude", 0));
		double a = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}
}
