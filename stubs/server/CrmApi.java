/*
 * Stand-in for the app's remote server, which cannot be reached: this is not the real server.
 * CrmApi does the work behind api_url (the "key" parameter): accounts (user.reg, user.login,
 * user.changepwd, user.bind) and sync (sync.lock/unlock, <table>.post2/post/get/getfile,
 * sync.download), with every account and record held in memory.
 * CrmServer is the HTTP side.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器替身的接口部分：账户与同步。所有方法在 CrmApi.class 上同步。
 */
class CrmApi {

	/** 同步的表（bean 类名小写） */
	static final List<String> TABLES = Arrays.asList("customer", "action", "memday", "userinfo");
	/** 下行包每行的记录数 */
	private static final int LINE_SIZE = 100;
	/** 同步锁：会话空闲多少秒后不再占用账户 */
	private static final long LOCK_IDLE = 300;

	private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private static final Map<String, Session> sessions = new HashMap<String, Session>();
	private static final Map<String, Integer> lastId = new HashMap<String, Integer>();
	private static int lastUid = 100000;
	private static int lastPid = 0;
	private static int lastSeid = 0;
	private static final Random random = new Random();

	/** 账户：uid 为登录名，pass 为客户端发来的密码串，phone 为绑定手机号 */
	static class Account {
		String uid;
		String pass;
		String phone = "";
		/** 设备（imei）→ pid */
		Map<String, String> pids = new HashMap<String, String>();
		/** 表 → (服务器 id → 记录) */
		Map<String, TreeMap<Integer, Rec>> tables = new HashMap<String, TreeMap<Integer, Rec>>();

		TreeMap<Integer, Rec> table(String t) {
			TreeMap<Integer, Rec> m = tables.get(t);
			if (m == null) {
				m = new TreeMap<Integer, Rec>();
				tables.put(t, m);
			}
			return m;
		}
	}

	/** 一条同步记录 */
	static class Rec {
		int id;
		LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();
		String ct = "";
		String mt = "";
		int df;
		/** 服务器修改时间（秒） */
		long smt;
		/** md5 → 附件 */
		LinkedHashMap<String, Att> files = new LinkedHashMap<String, Att>();
	}

	static class Att {
		byte[] data;
		boolean deleted;
	}

	/** 同步会话：lock 到 unlock */
	static class Session {
		String seid;
		Account acc;
		long stamp;
		/** 最近一次调用的时间（秒） */
		long used;
		int n;
		Map<String, byte[]> packages = new HashMap<String, byte[]>();
	}

	static long now() {
		return new Date().getTime() / 1000;
	}

	/**
	 * 处理一次 api 请求（sync.download 除外）
	 * @param q 查询参数
	 * @param body POST 正文，GET 时为 null
	 */
	static synchronized JSONObject call(Map<String, String> q, String body) throws JSONException {
		String key = str(q, "key");
		if (key.equals("user.reg")) {
			return reg(q);
		}
		if (key.equals("user.login")) {
			return login(q, body);
		}
		if (key.equals("user.changepwd")) {
			return changepwd(q);
		}
		if (key.equals("user.bind")) {
			return bind(q);
		}
		if (key.equals("sync.lock")) {
			return lock(q);
		}
		if (key.equals("sync.unlock")) {
			sessions.remove(str(q, "seid"));
			return new JSONObject().put("ok", "1").put("err_msg", "[]");
		}
		int dot = key.indexOf('.');
		String table = dot < 0 ? "" : key.substring(0, dot);
		String op = dot < 0 ? "" : key.substring(dot + 1);
		if (TABLES.contains(table)) {
			Session s = sessions.get(str(q, "seid"));
			if (s == null) {
				return err("0", "同步会话无效，请重新同步");
			}
			s.used = now();
			if (op.equals("post2")) {
				return post2(s, table, body);
			}
			if (op.equals("post")) {
				try {
					return item(s.acc, table, new JSONObject(body), now());
				} catch (Exception e) {
					return err("21", "上行数据格式错误");
				}
			}
			if (op.equals("get")) {
				return get(s, table, str(q, "ls_stamp"));
			}
			if (op.equals("getfile")) {
				return getfile(s, table, str(q, "sid"));
			}
		}
		return err("0", "未知接口 " + key);
	}

	/** sync.download：会话中生成的下行包（gzip），没有时为 null */
	static synchronized byte[] download(Map<String, String> q) {
		Session s = sessions.get(str(q, "seid"));
		return s == null ? null : s.packages.get(str(q, "fmd"));
	}

	// ---------------- 账户 ----------------

	private static JSONObject reg(Map<String, String> q) throws JSONException {
		String pass = str(q, "pass");
		if (pass.length() == 0) {
			return new JSONObject().put("ok", "0").put("err_msg", "密码不能为空");
		}
		Account a = new Account();
		do {
			a.uid = String.valueOf(++lastUid);
		} while (accounts.containsKey(a.uid));
		a.pass = pass;
		accounts.put(a.uid, a);
		return new JSONObject().put("ok", "1").put("uid", a.uid);
	}

	private static JSONObject login(Map<String, String> q, String body) throws JSONException {
		Account a = find(str(q, "user"));
		if (a == null) {
			return err("0", "用户不存在");
		}
		if (!a.pass.equals(str(q, "pwd"))) {
			return err("0", "密码错误");
		}
		String pid = str(q, "pid");
		if (pid.length() == 0 || pid.equals("0")) {
			// 未登记的设备：按 (账户, 设备) 发放 pid
			String device = "";
			try {
				device = new JSONObject(body).optString("imei", "");
			} catch (Exception e) {
			}
			pid = a.pids.get(device);
			if (pid == null) {
				pid = String.valueOf(++lastPid);
				a.pids.put(device, pid);
			}
		} else if (!a.pids.containsValue(pid)) {
			return err("0", "设备未登记，请重新登录");
		}
		return new JSONObject().put("ok", "1").put("uid", a.uid).put("user", a.phone).put("pid", pid);
	}

	private static JSONObject changepwd(Map<String, String> q) throws JSONException {
		Account a = accounts.get(str(q, "user"));
		if (a == null) {
			return new JSONObject().put("ok", "0").put("err_msg", "用户不存在");
		}
		if (!a.pass.equals(str(q, "oldpass"))) {
			return new JSONObject().put("ok", "0").put("err_msg", "原密码错误");
		}
		if (str(q, "pass").length() == 0) {
			return new JSONObject().put("ok", "0").put("err_msg", "新密码不能为空");
		}
		a.pass = str(q, "pass");
		return new JSONObject().put("ok", "1");
	}

	private static JSONObject bind(Map<String, String> q) throws JSONException {
		Account a = accounts.get(str(q, "uid"));
		if (a == null) {
			return err("0", "用户不存在");
		}
		if (!a.pass.equals(str(q, "pass"))) {
			return err("0", "密码错误");
		}
		String phone = str(q, "user");
		if (!phone.matches("1\\d{10}")) {
			return err("0", "手机号格式错误");
		}
		Account other = find(phone);
		if (other != null && other != a) {
			return err("0", "该手机号已被其他用户绑定");
		}
		// 本地替身不发短信，直接绑定（替换 olduser）
		a.phone = phone;
		return new JSONObject().put("ok", "1");
	}

	/** 按 uid 或绑定手机号找账户 */
	private static Account find(String user) {
		Account a = accounts.get(user);
		if (a == null && user.length() > 0) {
			for (Account b : accounts.values()) {
				if (b.phone.equals(user)) {
					return b;
				}
			}
		}
		return a;
	}

	// ---------------- 同步 ----------------

	private static JSONObject lock(Map<String, String> q) throws JSONException {
		Account a = accounts.get(str(q, "uid"));
		if (a == null) {
			return err("0", "用户不存在");
		}
		if (!a.pass.equals(str(q, "pass"))) {
			return err("0", "密码错误");
		}
		if (!a.pids.containsValue(str(q, "pid"))) {
			return err("0", "设备未登记，请重新登录");
		}
		// 每账户同时只有一次同步；未解锁的会话空闲 LOCK_IDLE 秒后失效
		for (Session o : sessions.values()) {
			if (o.acc == a && now() - o.used < LOCK_IDLE) {
				return err("21", "其他设备正在同步，请稍后再试");
			}
		}
		Session s = new Session();
		s.acc = a;
		s.stamp = now();
		s.used = s.stamp;
		String seid;
		do {
			seid = (++lastSeid) + "" + (1000 + random.nextInt(9000));
		} while (sessions.containsKey(seid));
		s.seid = seid;
		sessions.put(seid, s);
		return new JSONObject().put("ok", "1").put("seid", seid).put("err_msg", "[]");
	}

	private static JSONObject post2(Session s, String table, String body) throws JSONException {
		JSONArray in;
		try {
			in = new JSONArray(body);
		} catch (Exception e) {
			return err("21", "上行数据格式错误");
		}
		long t = now();
		JSONArray out = new JSONArray();
		for (int i = 0; i < in.length(); i++) {
			out.put(item(s.acc, table, in.getJSONObject(i), t));
		}
		return new JSONObject().put("ok", "1").put("jsonarr", out);
	}

	/** 处理一条上行记录，返回 upPostBack 读取的结果 */
	private static JSONObject item(Account a, String table, JSONObject it, long t) throws JSONException {
		TreeMap<Integer, Rec> tab = a.table(table);
		int sid = it.optInt("sid", 0);
		String type = it.optString("T");
		String st = it.optString("S");
		JSONObject res = new JSONObject();
		res.put("id", it.getInt("id"));
		Rec r = sid > 0 ? tab.get(sid) : null;
		if (type.equals("I")) {
			if (table.equals("userinfo")) {
				// 个人信息每账户一条：已有时返回其 id，不用新设备的空数据覆盖
				for (Rec u : tab.values()) {
					if (u.df == 0) {
						r = u;
						break;
					}
				}
			}
			if (r == null) {
				r = new Rec();
				r.id = newId(table);
				r.ct = st;
				r.mt = st;
				JSONObject d = it.optJSONObject("D");
				if (d != null) {
					Iterator<String> keys = d.keys();
					while (keys.hasNext()) {
						String k = keys.next();
						r.fields.put(k, d.optString(k));
					}
				}
				tab.put(r.id, r);
			}
		} else if (type.equals("U")) {
			if (r == null) {
				return res.put("ok", "21").put("err_msg", new JSONArray().put("记录不存在：" + sid).toString());
			}
			JSONObject d = it.optJSONObject("D");
			if (d != null) {
				// 按序号应用修改日志；非数字的 cu_id 为客户的服务器 id
				TreeMap<Integer, JSONObject> logs = new TreeMap<Integer, JSONObject>();
				Iterator<String> keys = d.keys();
				while (keys.hasNext()) {
					String k = keys.next();
					if (k.matches("\\d+")) {
						logs.put(Integer.valueOf(k), d.optJSONObject(k));
					} else if (k.equals("cu_id") && d.optInt(k, 0) > 0) {
						r.fields.put("cu_id", String.valueOf(d.optInt(k)));
					}
				}
				boolean sub = table.equals("action") || table.equals("memday");
				for (JSONObject log : logs.values()) {
					if (log == null) {
						continue;
					}
					Iterator<String> fs = log.keys();
					while (fs.hasNext()) {
						String f = fs.next();
						// 子表日志里的 cu_id/scu_id 是客户端本地 id，不用
						if (sub && (f.equals("cu_id") || f.equals("scu_id"))) {
							continue;
						}
						JSONObject ch = log.optJSONObject(f);
						if (ch != null) {
							r.fields.put(f, ch.optString("new"));
						}
					}
				}
			}
			r.mt = st;
		} else if (type.equals("D")) {
			if (r != null) {
				r.df = 1;
				r.mt = st;
			}
			res.put("T", "D");
		} else {
			return res.put("ok", "21").put("err_msg", new JSONArray().put("未知操作：" + type).toString());
		}
		JSONObject att = it.optJSONObject("A");
		if (att != null && att.length() > 0) {
			JSONObject echo = new JSONObject();
			Iterator<String> keys = att.keys();
			while (keys.hasNext()) {
				String md5 = keys.next();
				JSONObject f = att.getJSONObject(md5);
				String ft = f.optString("T");
				if (r != null) {
					Att file = r.files.get(md5);
					if (file == null) {
						file = new Att();
						r.files.put(md5, file);
					}
					if (ft.equals("D")) {
						file.deleted = true;
					} else {
						file.data = Base64.getMimeDecoder().decode(f.optString("D"));
						file.deleted = false;
					}
				}
				echo.put(md5, new JSONObject().put("T", ft));
			}
			res.put("A", echo);
		}
		if (r != null) {
			r.smt = t;
		}
		res.put("ok", "1");
		res.put("sid", String.valueOf(r != null ? r.id : sid));
		res.put("mstat", 0);
		return res;
	}

	private static int newId(String table) {
		Integer i = lastId.get(table);
		int n = i == null ? 1 : i + 1;
		lastId.put(table, n);
		return n;
	}

	/** 下行：自 ls_stamp 起修改过的记录打成 gzip 包，由 sync.download 取 */
	private static JSONObject get(Session s, String table, String lsStamp) throws JSONException {
		long ls = 0;
		try {
			ls = Long.parseLong(lsStamp.trim());
		} catch (Exception e) {
		}
		List<Rec> rows = new ArrayList<Rec>();
		for (Rec r : s.acc.table(table).values()) {
			if (r.smt >= ls) {
				rows.add(r);
			}
		}
		JSONObject res = new JSONObject().put("ok", "1");
		if (rows.isEmpty()) {
			res.put("fs", 0).put("fmd", "");
		} else {
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < rows.size(); i += LINE_SIZE) {
				if (i > 0) {
					text.append("\n");
				}
				text.append("[");
				for (int j = i; j < Math.min(i + LINE_SIZE, rows.size()); j++) {
					if (j > i) {
						text.append(",");
					}
					text.append(recordText(table, rows.get(j)));
				}
				text.append("]");
			}
			byte[] gz = gzip(text.toString());
			String fmd = table + "_" + s.seid + "_" + (++s.n);
			s.packages.put(fmd, gz);
			res.put("fs", gz.length).put("fmd", fmd);
		}
		if (table.equals("userinfo")) {
			res.put("new_stamp", String.valueOf(s.stamp));
		}
		return res;
	}

	/**
	 * 一条下行记录的 JSON 文本（parseFile/filterJson 的格式）：客户的 mark 不转义写出，af 为 "{}"，
	 * 有附件时 astat=1 由 getfile 取附件
	 */
	private static String recordText(String table, Rec r) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", r.id);
		o.put("df", r.df);
		String mark = null;
		for (Map.Entry<String, String> e : r.fields.entrySet()) {
			if (e.getKey().equals("mark") && e.getValue().startsWith("{") && !e.getValue().equals("{}")) {
				mark = e.getValue();
			} else {
				o.put(e.getKey(), e.getValue());
			}
		}
		if (table.equals("action") || table.equals("memday")) {
			String cu = o.optString("cu_id");
			o.put("cu_id", cu.matches("\\d+") ? Integer.parseInt(cu) : 0);
		}
		o.remove("scu_id");
		o.put("ct", r.ct);
		o.put("mt", r.mt);
		o.put("mstat", 0);
		o.put("astat", r.files.isEmpty() ? 0 : 1);
		o.put("af", "{}");
		String text = o.toString();
		if (mark != null) {
			text = text.substring(0, text.length() - 1) + ",\"mark\":\"" + mark + "\"}";
		}
		return text;
	}

	/** 附件：记录 sid 的全部附件，未删的带 Base64 内容 */
	private static JSONObject getfile(Session s, String table, String sid) throws JSONException {
		JSONObject af = new JSONObject();
		Rec r = null;
		try {
			r = s.acc.table(table).get(Integer.valueOf(sid.trim()));
		} catch (Exception e) {
		}
		if (r != null) {
			for (Map.Entry<String, Att> e : r.files.entrySet()) {
				if (e.getValue().deleted || e.getValue().data == null) {
					af.put(e.getKey(), new JSONObject().put("T", "D"));
				} else {
					af.put(e.getKey(), new JSONObject().put("T", "A").put("D",
							Base64.getEncoder().encodeToString(e.getValue().data)));
				}
			}
		}
		return new JSONObject().put("ok", "1").put("af", af);
	}

	/** 某账户某表的全部记录（供查看服务器数据） */
	static synchronized JSONArray records(String uid, String table) throws JSONException {
		JSONArray arr = new JSONArray();
		Account a = accounts.get(uid);
		if (a == null) {
			return arr;
		}
		for (Rec r : a.table(table).values()) {
			JSONObject o = new JSONObject(r.fields);
			o.put("id", r.id);
			o.put("df", r.df);
			o.put("ct", r.ct);
			o.put("mt", r.mt);
			JSONObject files = new JSONObject();
			for (Map.Entry<String, Att> e : r.files.entrySet()) {
				files.put(e.getKey(), e.getValue().deleted ? "D" : "A");
			}
			o.put("files", files);
			arr.put(o);
		}
		return arr;
	}

	// ---------------- 工具 ----------------

	private static String str(Map<String, String> q, String k) {
		String v = q.get(k);
		return v == null ? "" : v;
	}

	/** 错误回复，err_msg 为 JSON 数组文本 ["..."] */
	private static JSONObject err(String ok, String msg) throws JSONException {
		return new JSONObject().put("ok", ok).put("err_msg", new JSONArray().put(msg).toString());
	}

	private static byte[] gzip(String text) {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(bo);
			gz.write(text.getBytes("UTF-8"));
			gz.close();
			return bo.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
