/*
 * Stand-in for the app's remote server, which cannot be reached: this is not the real server.
 * A small HTTP server on the JDK alone (com.sun.net.httpserver) plus org.json, listening on
 * 127.0.0.1. It serves every address that src/main/assets/system.properties names:
 *   /api                     api_url: accounts and sync (CrmApi)
 *   /version, /order.apk     checkVersionUrl, downloadNewVersion: version info and the APK it holds
 *   /weather/<cityid>.html   weatherUrl: the weather it holds per city
 *   /orderlog/upload_file.xt logUploadUrl: crash-log upload (multipart field "file")
 *   /vcf                     vcfapi: a vCard (multipart, part "vcardinfo") parsed into customer fields
 *   /resetpass               resetpass: a plain page for 忘记密码 (a sign-in service: no reset logic)
 * Start it in-process with CrmServer.start(18080) (stop() ends it), or standalone:
 *   java -cp target/classes:<android-all jar> server.CrmServer 18080 [apk file]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器替身：HTTP 部分，以及版本、天气、错误日志、名片、找回密码。
 */
public class CrmServer implements Closeable {

	/** system.properties 中各地址所用的端口 */
	public static final int PORT = 18080;

	private static CrmServer running;

	private static int versionCode = 2;
	private static String versionName = "1.1";
	private static byte[] apk;
	/** cityid → {city, weather1, temp1} */
	private static final Map<String, String[]> weather = new LinkedHashMap<String, String[]>();
	/** 上传的错误日志：文件名 → 内容 */
	private static final Map<String, byte[]> logs = new LinkedHashMap<String, byte[]>();

	static {
		weather.put("101010100", new String[] { "北京", "晴转多云", "26℃~15℃" });
		weather.put("101020100", new String[] { "上海", "小雨", "22℃~17℃" });
		weather.put("101280101", new String[] { "广州", "雷阵雨", "31℃~24℃" });
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final int port;

	private CrmServer(int port) throws IOException {
		this.port = port;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "CrmServer");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/api", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				api(ex);
			}
		});
		http.createContext("/version", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				version(ex);
			}
		});
		http.createContext("/order.apk", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				send(ex, 200, "application/vnd.android.package-archive", apk());
			}
		});
		http.createContext("/weather/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				weather(ex);
			}
		});
		http.createContext("/orderlog/upload_file.xt", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				upload(ex);
			}
		});
		http.createContext("/vcf", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				vcf(ex);
			}
		});
		http.createContext("/resetpass", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				send(ex, 200, "text/html; charset=UTF-8",
						"<html><body><h3>找回密码</h3><p>本机服务器替身不能重置密码。</p></body></html>".getBytes("UTF-8"));
			}
		});
	}

	/**
	 * 在 127.0.0.1:port 启动；已在该端口运行时返回运行中的那个。
	 * 另一个类加载器（如另一个 Robolectric 沙箱）在该端口启动的替身会先被停掉。
	 * 账户与记录保存在本类中，stop 后再 start 仍在。
	 */
	public static synchronized CrmServer start(int port) throws IOException {
		if (running != null) {
			if (running.port == port) {
				return running;
			}
			running.stop();
		}
		String reg = "server.CrmServer:" + port;
		Object other = System.getProperties().get(reg);
		if (other instanceof Closeable) {
			((Closeable) other).close();
		}
		CrmServer s = new CrmServer(port);
		s.http.start();
		running = s;
		System.getProperties().put(reg, s);
		return s;
	}

	public static CrmServer start() throws IOException {
		return start(PORT);
	}

	public void stop() {
		synchronized (CrmServer.class) {
			http.stop(0);
			pool.shutdownNow();
			if (running == this) {
				running = null;
			}
			System.getProperties().remove("server.CrmServer:" + port, this);
		}
	}

	public void close() {
		stop();
	}

	/** java -cp target/classes:<android-all jar> server.CrmServer [port] [apk file] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		if (args.length > 1) {
			setVersion(versionCode, versionName, Files.readAllBytes(new File(args[1]).toPath()));
		}
		start(port);
		System.out.println("CrmServer (stand-in) listening on http://127.0.0.1:" + port + "/");
	}

	// ---------------- 查看与设置（测试与独立运行用） ----------------

	/** 设置版本信息与安装包内容 */
	public static synchronized void setVersion(int code, String name, byte[] apkBytes) {
		versionCode = code;
		versionName = name;
		apk = apkBytes;
	}

	/** 当前提供下载的安装包 */
	public static synchronized byte[] apk() {
		if (apk == null) {
			apk = makeApk();
		}
		return apk;
	}

	public static synchronized int versionCode() {
		return versionCode;
	}

	/** 设置某城市的天气 */
	public static synchronized void setWeather(String cityid, String city, String weather1, String temp1) {
		weather.put(cityid, new String[] { city, weather1, temp1 });
	}

	/** 已上传的错误日志（文件名 → 内容） */
	public static synchronized Map<String, byte[]> logs() {
		return new LinkedHashMap<String, byte[]>(logs);
	}

	/** 某账户某表在服务器上的全部记录（字段、id、df、ct、mt，files: md5 → "A"/"D"） */
	public static JSONArray records(String uid, String table) throws JSONException {
		return CrmApi.records(uid, table);
	}

	// ---------------- 处理 ----------------

	private static void api(HttpExchange ex) throws IOException {
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		try {
			if ("sync.download".equals(q.get("key"))) {
				byte[] gz = CrmApi.download(q);
				if (gz == null) {
					send(ex, 404, "text/plain; charset=UTF-8", "no such package".getBytes("UTF-8"));
				} else {
					send(ex, 200, "application/octet-stream", gz);
				}
				return;
			}
			String text = ex.getRequestMethod().equalsIgnoreCase("POST") ? new String(body, "UTF-8") : null;
			json(ex, CrmApi.call(q, text));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private static void version(HttpExchange ex) throws IOException {
		try {
			JSONObject o = new JSONObject();
			o.put("ok", "1");
			o.put("type", "version");
			o.put("versionCode", versionCode());
			o.put("versionName", versionName);
			o.put("size", apk().length);
			json(ex, o);
		} catch (JSONException e) {
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	private static void weather(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String id = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
		String[] w;
		synchronized (CrmServer.class) {
			w = weather.get(id);
		}
		if (w == null) {
			send(ex, 404, "text/plain; charset=UTF-8", "unknown city".getBytes("UTF-8"));
			return;
		}
		try {
			JSONObject info = new JSONObject().put("city", w[0]).put("cityid", id).put("weather1", w[1])
					.put("temp1", w[2]);
			json(ex, new JSONObject().put("weatherinfo", info));
		} catch (JSONException e) {
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	private static void upload(HttpExchange ex) throws IOException {
		Map<String, Part> parts = multipart(ex);
		Part f = parts.get("file");
		if (f == null || f.filename == null) {
			send(ex, 400, "text/plain; charset=UTF-8", "no file".getBytes("UTF-8"));
			return;
		}
		synchronized (CrmServer.class) {
			logs.put(f.filename, f.data);
		}
		send(ex, 200, "text/plain; charset=UTF-8", "ok".getBytes("UTF-8"));
	}

	/** 名片：由 vcardinfo 的 vCard 文本解析出客户字段 */
	private static void vcf(HttpExchange ex) throws IOException {
		Map<String, Part> parts = multipart(ex);
		try {
			String cmd = parts.containsKey("cmd") ? parts.get("cmd").text() : "";
			String vcard = parts.containsKey("vcardinfo") ? parts.get("vcardinfo").text() : "";
			if (!cmd.equals("vcf2cu")) {
				json(ex, new JSONObject().put("ok", "0").put("err_msg", "未知命令 " + cmd));
				return;
			}
			if (!vcard.toUpperCase().contains("BEGIN:VCARD")) {
				json(ex, new JSONObject().put("ok", "0").put("err_msg", "没有名片信息"));
				return;
			}
			JSONObject cu = new JSONObject();
			for (String k : new String[] { "name", "com", "headship", "mphone1", "mphone2", "tel", "email", "addr" }) {
				cu.put(k, "");
			}
			String fn = "";
			for (String line : vcard.replace("\r\n ", "").split("\r?\n")) {
				int c = line.indexOf(':');
				if (c < 0) {
					continue;
				}
				String[] head = line.substring(0, c).toUpperCase().split(";");
				String params = line.substring(0, c).toUpperCase();
				String value = line.substring(c + 1).trim();
				String prop = head[0];
				if (prop.equals("N")) {
					cu.put("name", value.replace(";", ""));
				} else if (prop.equals("FN")) {
					fn = value.replace(";", "");
				} else if (prop.equals("ORG")) {
					cu.put("com", value.indexOf(';') < 0 ? value : value.substring(0, value.indexOf(';')));
				} else if (prop.equals("TITLE")) {
					cu.put("headship", value);
				} else if (prop.equals("TEL")) {
					String num = value.replace(";", "").replace("+", "").replace("-", "").replace(" ", "");
					if (params.contains("CELL")) {
						if (num.startsWith("86") && num.length() > 11) {
							num = num.substring(2);
						}
						cu.put(cu.getString("mphone1").length() == 0 ? "mphone1" : "mphone2", num);
					} else if (cu.getString("tel").length() == 0) {
						cu.put("tel", num);
					}
				} else if (prop.equals("EMAIL") && cu.getString("email").length() == 0) {
					cu.put("email", value.replace(";", ""));
				} else if (prop.equals("ADR") && cu.getString("addr").length() == 0) {
					cu.put("addr", value.replace(";", ""));
				}
			}
			if (cu.getString("name").length() == 0) {
				cu.put("name", fn);
			}
			JSONObject res = new JSONObject().put("ok", "1").put("cmd", cmd).put("cu", cu);
			for (Part p : parts.values()) {
				if (p.filename != null) {
					res.put("pic", p.filename).put("picsize", p.data.length);
				}
			}
			json(ex, res);
		} catch (JSONException e) {
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	// ---------------- 工具 ----------------

	private static void json(HttpExchange ex, JSONObject o) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", o.toString().getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	/** a=1&b=2 形式（UTF-8 编码）解析为参数表 */
	private static Map<String, String> form(String raw) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null || raw.length() == 0) {
			return m;
		}
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			bo.write(buf, 0, len);
		}
		in.close();
		return bo.toByteArray();
	}

	/** multipart/form-data 的一段 */
	static class Part {
		String filename;
		byte[] data;

		String text() throws IOException {
			return new String(data, "UTF-8");
		}
	}

	/** 解析 multipart/form-data 正文：段名 → 段 */
	private static Map<String, Part> multipart(HttpExchange ex) throws IOException {
		Map<String, Part> parts = new HashMap<String, Part>();
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int bi = type == null ? -1 : type.indexOf("boundary=");
		if (bi < 0) {
			return parts;
		}
		String boundary = type.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // \r\n
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes("ISO-8859-1"), start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, "UTF-8");
			Part p = new Part();
			String name = null;
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition")) {
					name = attr(line, "name");
					p.filename = attr(line, "filename");
				}
			}
			int dataStart = headEnd + 4;
			p.data = new byte[Math.max(0, next - dataStart)];
			System.arraycopy(body, dataStart, p.data, 0, p.data.length);
			if (name != null) {
				parts.put(name, p);
			}
			pos = next + 2;
		}
		return parts;
	}

	private static String attr(String line, String key) {
		for (String s : line.split(";")) {
			s = s.trim();
			if (s.startsWith(key + "=")) {
				return s.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** 替身持有的安装包：一个 zip（apk 即 zip），不是可安装的程序 */
	private static byte[] makeApk() {
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bo);
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"xt.crm.mobi.order\" versionCode=\"" + versionCode + "\" versionName=\""
					+ versionName + "\"/>\n").getBytes("UTF-8"));
			zip.closeEntry();
			zip.putNextEntry(new ZipEntry("classes.dex"));
			byte[] b = new byte[64 * 1024];
			new Random(versionCode).nextBytes(b);
			zip.write(b);
			zip.closeEntry();
			zip.close();
			return bo.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
