/*
 * Stand-in for the school portal's server (see PortalServer): its data, loaded from
 * stubs/server/seed.json into memory, and one method per endpoint the app calls. Answers follow
 * the app's wire format: {status:1, ...} or the refusal {status:0, error:{error:text}}, lists as
 * {status:1, data:[...]}, single objects as {status:1, data:{...}}. Passwords and the auth
 * signatures are checked the way the app computes them; what the app posts is kept, so later
 * lists show it.
 */
package com.dravetro.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.dravetro.server.PortalServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class Portal {
	private static JsonObject db;

	static void load(File seed) throws Exception {
		try (Reader in = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
			db = JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	/** The answer to one endpoint, or null when the path is none of them. */
	static synchronized JsonElement answer(String path, Req r) throws Exception {
		switch (path) {
		case "/api/account/login.json": return login(r);
		case "/api/news/getNewsType.json": return newsTypes();
		case "/api/news/getHotNewsList.json": return hotNews();
		case "/api/news/getNewsListById.json": return newsList(r);
		case "/api/news/getNewsDetail.json": return newsDetail(r);
		case "/api/resource/findResourceList.json": return resourceList(r);
		case "/api/resource/searchResourceList.json": return search(r);
		case "/api/resource/findResourceByCourse.json": return courseResources(r);
		case "/api/resource/findCollectResourceByUserId.json": return records(r, "collects", "lid");
		case "/api/resource/findUserBuyLog.json": return records(r, "buys", "buyId");
		case "/api/resource/findUploadResourceByUserId.json": return uploads(r);
		case "/api/resource/addFavorite.json": return addFavorite(r);
		case "/api/resource/delFavorite.json": return delFavorite(r);
		case "/api/resource/userAction.json": return userAction(r);
		case "/api/pay/getBalance.json": return balance(r);
		case "/api/billlog/findLog.json": return billLog(r);
		case "/api/message/findMessageList.json": return messages(r);
		case "/api/message/sendMessage.json": return sendMessage(r);
		case "/api/message/fileUpload.json": return fileUpload(r);
		case "/api/zw/isZwLimit.json": return zwLimit(r);
		case "/api/zw/getZwMessageList.json": return zwMessages(r);
		case "/api/zw/sendZwMessage.json": return sendZwMessage(r);
		case "/api/zw/getZwMessageBackList.json": return zwReplies(r);
		case "/api/zw/zwMessageBackAdd.json": return addZwReply(r);
		case "/api/zw/getDeptList.json": return list(pick(rows("depts", d -> is(d, "xxdm", r.s("xxdm"))), "id", "name"));
		case "/api/zw/getTeacherList.json": return list(pick(rows("zwTeachers", t -> is(t, "deptId", r.s("deptId"))), "name", "zhangHao"));
		default: return null;
		}
	}

	private static JsonObject login(Req r) {
		if (!signed(r, "login.json", "YOUR_APP_SECRET", "@%#*"))
			return refuse("签名错误");
		JsonObject a = account(r.s("account"));
		if (a == null || !md5(str(a, "password")).equals(r.s("password")))
			return refuse("用户名或密码错误");
		JsonObject answer = ok();
		answer.add("accountinfo", pick(a, "userType", "accId", "email", "mobile"));
		if (a.has("teacher")) {
			JsonObject teacher = a.getAsJsonObject("teacher");
			String xxdm = str(teacher, "XXDM");
			List<JsonObject> classes = rows("classes", c -> is(c, "XXDM", xxdm));
			Set<String> classIds = new HashSet<String>();
			for (JsonObject c : classes)
				classIds.add(str(c, "BJID"));
			JsonObject data = new JsonObject();
			data.add("nianJi", array(rows("grades", g -> is(g, "XXDM", xxdm))));
			data.add("banJi", array(classes));
			data.add("keCheng", a.get("keCheng"));
			data.add("teacher", teacher);
			data.add("xueSheng", array(rows("students", s -> classIds.contains(str(s, "BJID")))));
			answer.add("data", data);
		}
		return answer;
	}

	private static JsonObject newsTypes() {
		JsonObject answer = ok();
		answer.add("newsList", db.get("newsTypes"));
		return answer;
	}

	private static JsonObject hotNews() {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject n : sorted(rows("news", n -> is(n, "hot", "1")), "sid", true))
			out.add(asDetail(n, "title", "img", "pubtime", "descr"));
		return list(out);
	}

	private static JsonObject newsList(Req r) {
		List<JsonObject> news = rows("news", n -> is(n, "typeid", r.s("typeId")) && num(n, "sid") > r.n("maxId"));
		return list(pick(sorted(news, "sid", true), "sid", "title", "img", "pubtime", "descr", "typeid"));
	}

	private static JsonObject newsDetail(Req r) {
		JsonObject n = find("news", "sid", r.s("id"));
		return n == null ? refuse("资讯不存在") : one(asDetail(n, "title", "img", "pubtime", "descr", "body"));
	}

	/** A news item as NewsDetail carries it: its sid becomes the id. */
	private static JsonObject asDetail(JsonObject n, String... keys) {
		JsonObject detail = pick(n, keys);
		detail.add("id", n.get("sid"));
		return detail;
	}

	private static JsonObject resourceList(Req r) {
		List<JsonObject> found = sorted(rows("resources", x -> matchesFilters(r, x)), "resId", true);
		int size = (int) r.n("pageSize"), from = (int) Math.max(0, r.n("pageNo") - 1) * size;
		if (size > 0)
			found = found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()));
		return list(found);
	}

	private static JsonObject search(Req r) {
		String k = r.s("keyword");
		return list(sorted(rows("resources", x -> str(x, "title").contains(k) || str(x, "courseName").contains(k)
				|| str(x, "descripe").contains(k)), "resId", false));
	}

	private static JsonObject courseResources(Req r) {
		return list(sorted(rows("resources", x -> is(x, "courseId", r.s("courseId"))), "resId", false));
	}

	/** The user's collect or buy records above maxId, each as its resource plus the record's id. */
	private static JsonObject records(Req r, String table, String idKey) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject rec : rows(table, c -> is(c, "userId", r.s("userId")) && num(c, idKey) > r.n("maxId"))) {
			JsonObject res = find("resources", "resId", str(rec, "resId"));
			if (res != null && matchesFilters(r, res)) {
				JsonObject o = res.deepCopy();
				o.add(idKey, rec.get(idKey));
				out.add(o);
			}
		}
		return list(sorted(out, idKey, true));
	}

	private static JsonObject uploads(Req r) {
		return list(sorted(rows("resources", x -> is(x, "userId", r.s("userId")) && num(x, "resId") > r.n("maxId")
				&& matchesFilters(r, x)), "resId", true));
	}

	private static JsonObject addFavorite(Req r) {
		if (!signed(r, "addFavorite.json", "YOUR_API_KEY", "YOUR_AUTH_SALT"))
			return refuse("签名错误");
		if (find("resources", "resId", r.s("resId")) == null)
			return refuse("资源不存在");
		if (!rows("collects", c -> is(c, "userId", r.s("userId")) && is(c, "resId", r.s("resId"))).isEmpty())
			return refuse("已收藏过该资源");
		JsonObject c = new JsonObject();
		c.addProperty("lid", next("collects", "lid"));
		c.addProperty("userId", r.n("userId"));
		c.addProperty("resId", r.n("resId"));
		db.getAsJsonArray("collects").add(c);
		return ok();
	}

	private static JsonObject delFavorite(Req r) {
		if (!signed(r, "delFavorite.json", "<DES_KEY_PLACEHOLDER>", "<MD5_SALT_PLACEHOLDER>"))
			return refuse("签名错误");
		List<String> resIds = Arrays.asList(r.s("resIds").split("\\s*,\\s*"));
		db.getAsJsonArray("collects").asList().removeIf(c -> is(c.getAsJsonObject(), "userId", r.s("userId"))
				&& resIds.contains(str(c.getAsJsonObject(), "resId")));
		return ok();
	}

	/** The number of resources the user has uploaded. */
	private static JsonObject userAction(Req r) {
		if (!signed(r, "userAction.json", "YOUR_AUTH_SECRET", "@%#*"))
			return refuse("签名错误");
		JsonObject answer = ok();
		answer.addProperty("num", rows("resources", x -> is(x, "userId", r.s("userId"))).size() + "");
		return answer;
	}

	private static JsonObject balance(Req r) {
		if (!signed(r, "getBalance.json", "YOUR_AUTH_SECRET", "@%#*"))
			return refuse("签名错误");
		JsonObject a = account(r.s("account"));
		return a == null ? refuse("账号不存在") : one(pick(a, "balance"));
	}

	/** Bill logs; the key must be the API path DES-encrypted with the shared key. */
	private static JsonObject billLog(Req r) {
		JsonObject answer = new JsonObject();
		String path;
		try {
			path = decryptDes(r.s("key"), "CHANGEME");
		} catch (Exception e) {
			path = null;
		}
		if (!"/api/billlog/findLog.json".equals(path)) {
			answer.addProperty("status", "0");
			answer.add("error", refuse("签名错误").get("error"));
			return answer;
		}
		JsonObject data = new JsonObject();
		data.add("logList", array(pick(rows("billLogs", b -> is(b, "account", r.s("account"))
				&& is(b, "consState", r.s("consState"))), "cons_FARE", "cons_TIME")));
		answer.addProperty("status", "1");
		answer.add("data", data);
		return answer;
	}

	private static JsonObject messages(Req r) {
		return list(sorted(rows("messages", m -> is(m, "messtype", r.s("messType")) && is(m, "fromid", r.s("fromId"))
				&& num(m, "messid") > r.n("maxId")), "messid", true));
	}

	private static JsonObject sendMessage(Req r) {
		JsonObject a = account(r.s("account"));
		if (a == null || !a.has("teacher"))
			return refuse("无权发送消息");
		if (empty(r.s("receiver")))
			return refuse("请选择接收对象");
		JsonObject m = new JsonObject();
		m.addProperty("messid", next("messages", "messid"));
		m.addProperty("messtype", r.n("typeid"));
		m.addProperty("fromid", r.s("account"));
		m.addProperty("title", r.s("title"));
		m.addProperty("messcont", r.s("contents"));
		m.addProperty("source", empty(r.s("courseid")) ? "" : r.s("courseid"));
		m.addProperty("createtime", now());
		m.addProperty("fcount", 0);
		m.addProperty("sendName", r.s("sendername"));
		m.addProperty("picadd", empty(r.s("picadd")) ? "" : r.s("picadd"));
		for (String k : new String[] { "receiver", "schoolid", "xxid", "gradeid", "classid", "recuserid" })
			if (r.s(k) != null)
				m.addProperty(k, r.s(k));
		db.getAsJsonArray("messages").add(m);
		return ok();
	}

	private static JsonObject fileUpload(Req r) throws Exception {
		if (r.file == null)
			return refuse("没有收到文件");
		JsonObject data = new JsonObject();
		data.addProperty("fileName", PortalServer.store(r.fileName, r.file));
		return one(data);
	}

	private static JsonObject zwLimit(Req r) {
		JsonObject a = account(r.s("account"));
		return a != null && is(a, "zwLimit", "1") ? ok() : refuse("没有发布权限");
	}

	/** Government messages for the account: sent by it, to its school, or to it by name. */
	private static JsonObject zwMessages(Req r) {
		String account = r.s("account");
		JsonObject a = account(account);
		String xxdm = a != null && a.has("teacher") ? str(a.getAsJsonObject("teacher"), "XXDM") : null;
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject m : rows("zwMessages", m -> num(m, "sid") > r.n("sid") && (is(m, "senderAccount", account)
				|| is(m, "xxdm", xxdm) || Arrays.asList(String.valueOf(str(m, "receiverAccounts")).split(",")).contains(account)))) {
			JsonObject o = pick(m, "sid", "senderName", "sendTime", "contents", "imgUrls");
			o.addProperty("fcount", rows("zwReplies", b -> is(b, "infoId", str(m, "sid"))).size());
			out.add(o);
		}
		return list(sorted(out, "sid", true));
	}

	private static JsonObject sendZwMessage(Req r) {
		JsonObject a = account(r.s("senderAccount"));
		if (a == null || !is(a, "zwLimit", "1"))
			return refuse("没有发布权限");
		if (empty(r.s("xxdm")) && empty(r.s("receiverAccounts")))
			return refuse("请选择接收人");
		JsonObject m = new JsonObject();
		m.addProperty("sid", next("zwMessages", "sid"));
		m.addProperty("senderAccount", r.s("senderAccount"));
		m.addProperty("senderName", r.s("senderName"));
		m.addProperty("sendTime", now());
		m.addProperty("contents", r.s("contents"));
		m.addProperty("imgUrls", empty(r.s("imgUrls")) ? "" : r.s("imgUrls"));
		m.addProperty(empty(r.s("xxdm")) ? "receiverAccounts" : "xxdm",
				empty(r.s("xxdm")) ? r.s("receiverAccounts") : r.s("xxdm"));
		db.getAsJsonArray("zwMessages").add(m);
		return ok();
	}

	private static JsonObject zwReplies(Req r) {
		List<JsonObject> replies = rows("zwReplies", b -> is(b, "infoId", r.s("infoId")) && num(b, "id") > r.n("sid"));
		return list(pick(sorted(replies, "id", false), "senderName", "sendTime", "contents"));
	}

	private static JsonObject addZwReply(Req r) {
		if (!signed(r, "zwMessageBackAdd.json", "YOUR_AUTH_KEY", "@%#*"))
			return refuse("签名错误");
		if (find("zwMessages", "sid", r.s("infoId")) == null)
			return refuse("信息不存在");
		JsonObject b = new JsonObject();
		b.addProperty("id", next("zwReplies", "id"));
		b.addProperty("infoId", r.n("infoId"));
		for (String k : new String[] { "account", "senderId", "senderName", "receiveName", "contents" })
			b.addProperty(k, r.s(k));
		b.addProperty("sendTime", now());
		db.getAsJsonArray("zwReplies").add(b);
		return ok();
	}

	/** A resource matches the filters the caller sent: classifyid (its classid), category, state, shelve. */
	private static boolean matchesFilters(Req r, JsonObject res) {
		String[][] filters = { { "classifyid", "classid" }, { "category", "category" }, { "state", "state" }, { "shelve", "shelve" } };
		for (String[] f : filters)
			if (!empty(r.s(f[0])) && !is(res, f[1], r.s(f[0])))
				return false;
		return true;
	}

	private static boolean signed(Req r, String api, String secret, String suffix) {
		return md5(api + secret + r.s("account") + suffix).equals(r.s("auth"));
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** DES/CBC/PKCS5Padding of a hex string; key and IV are the key's first 8 bytes. */
	static String decryptDes(String hex, String key) throws Exception {
		byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
		return new String(c.doFinal(data), StandardCharsets.UTF_8);
	}

	private static JsonObject account(String account) {
		return find("accounts", "account", account);
	}

	private static List<JsonObject> rows(String table, Predicate<JsonObject> keep) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : db.getAsJsonArray(table))
			if (keep.test(e.getAsJsonObject()))
				out.add(e.getAsJsonObject());
		return out;
	}

	private static JsonObject find(String table, String key, String value) {
		List<JsonObject> found = rows(table, o -> is(o, key, value));
		return found.isEmpty() ? null : found.get(0);
	}

	private static long next(String table, String key) {
		long max = 0;
		for (JsonObject o : rows(table, o -> true))
			max = Math.max(max, num(o, key));
		return max + 1;
	}

	private static List<JsonObject> sorted(List<JsonObject> l, String key, boolean descending) {
		Comparator<JsonObject> c = Comparator.comparingLong(o -> num(o, key));
		l.sort(descending ? c.reversed() : c);
		return l;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static long num(JsonObject o, String key) {
		String v = str(o, key);
		return empty(v) ? 0 : Long.parseLong(v);
	}

	private static boolean is(JsonObject o, String key, String value) {
		return value != null && value.equals(str(o, key));
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject out = new JsonObject();
		for (String k : keys)
			if (o.has(k))
				out.add(k, o.get(k));
		return out;
	}

	private static List<JsonObject> pick(List<JsonObject> l, String... keys) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject o : l)
			out.add(pick(o, keys));
		return out;
	}

	private static JsonArray array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l)
			a.add(o);
		return a;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("status", 1);
		return o;
	}

	private static JsonObject refuse(String text) {
		JsonObject o = new JsonObject(), error = new JsonObject();
		error.addProperty("error", text);
		o.addProperty("status", 0);
		o.add("error", error);
		return o;
	}

	private static JsonObject list(List<JsonObject> l) {
		JsonObject o = ok();
		o.add("data", array(l));
		return o;
	}

	private static JsonObject one(JsonObject data) {
		JsonObject o = ok();
		o.add("data", data);
		return o;
	}
}
