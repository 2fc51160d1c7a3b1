/*
 * Sends the app's HTTP requests. baseGet and basePost go through request, which builds the URL
 * from the map with sortS and query, sends an optional JSON body, reads the reply with readBody
 * and turns every failure into the local error object. gets, uploadFile and multpost throw
 * instead; the two upload methods write multipart bodies, with writeFilePart adding the file
 * section and a closing boundary line ending the body.
 */
package xt.crm.mobi.o.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求工具（HttpURLConnection）。
 * baseGet/basePost：map 中除 "url" 外的每一项作为 UTF-8 编码的查询参数，回复为一个 JSON 对象；
 * 网络错误或回复不是 JSON 对象时返回 {"ok":"0","err_msg":"..."}，从不返回 null，也不抛出异常。
 */
public class HttpUtil {

	/** 保留字段（HttpURLConnection 无对应设置） */
	public static int timeout = 10000;
	/** 连接超时（毫秒），每次请求时读取 */
	public static int contimeout = 20000;
	/** 读取超时（毫秒），每次请求时读取 */
	public static int sotimeout = 40000;

	/**
	 * The same boundary separates the parts in every multipart body and is also sent in the
	 * Content-Type header.
	 */
	private static final String BOUNDARY = "----xtcrmformboundary7MA4YWxk";

	public static JSONObject baseGet(Map<String, String> map) {
		return request(map, null);
	}

	public static JSONObject basePost(Map<String, String> map, JSONObject json) {
		return request(map, json);
	}

	public static JSONObject basePost(Map<String, String> map, String json) {
		return request(map, json);
	}

	/**
	 * baseGet 将请求的地址：url?参数（第二个参数不用）
	 */
	public static String sortS(Map<String, String> map, String s) {
		// The "?" is added even when the map holds only "url".
		return map.get("url") + "?" + query(map);
	}

	public static String updateGetContentS(String url) throws Exception {
		return gets(url);
	}

	/**
	 * GET 请求，返回 UTF-8 文本；非 200 抛出 IOException
	 */
	public static String gets(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(contimeout);
			con.setReadTimeout(sotimeout);
			return readBody(con);
		} finally {
			// Disconnect runs even when readBody throws for a non-200 reply.
			con.disconnect();
		}
	}

	/**
	 * multipart/form-data 上传一个文件（字段名 field），返回 HTTP 状态码
	 */
	public static int uploadFile(File file, String field, String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(contimeout);
			con.setReadTimeout(sotimeout);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			writeFilePart(out, field, file);
			// The closing boundary ends the multipart body.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			int code = con.getResponseCode();
			// The reply body is read to the end and discarded; a non-200 code is returned rather
			// than thrown, and getErrorStream may give no stream.
			InputStream in = code == 200 ? con.getInputStream() : con.getErrorStream();
			if (in != null) {
				readAll(in);
			}
			return code;
		} finally {
			con.disconnect();
		}
	}

	/**
	 * multipart/form-data POST：body 中每个 name=value（以 & 分隔，值按 UTF-8 解码）为一个文本段，
	 * 文件放在 fileField 段；后三个参数为超时（毫秒）。返回回复文本。
	 */
	public static String multpost(String url, String body, String fileField, File file, int timeout, int contimeout,
			int sotimeout) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(contimeout);
			con.setReadTimeout(sotimeout);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			// E.g. "a=1&b=%E5%BC%A0" gives the parts a="1" and b="张"; a pair without "=" becomes a
			// part with an empty value.
			for (String pair : body.split("&")) {
				int i = pair.indexOf('=');
				String name = i < 0 ? pair : pair.substring(0, i);
				String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
				out.write(("--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
						+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
				out.write(value.getBytes("UTF-8"));
				out.write("\r\n".getBytes("UTF-8"));
			}
			// A missing file is skipped, so only the text parts are sent.
			if (file.exists()) {
				writeFilePart(out, fileField, file);
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			return readBody(con);
		} finally {
			con.disconnect();
		}
	}

	private static JSONObject request(Map<String, String> map, Object body) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(sortS(map, "")).openConnection();
			con.setConnectTimeout(contimeout);
			con.setReadTimeout(sotimeout);
			if (body != null) {
				// The body is the UTF-8 text of toString(), so a JSONObject and a String are
				// handled alike.
				byte[] b = body.toString().getBytes("UTF-8");
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				// The body length is known beforehand, so it is streamed with a fixed
				// Content-Length.
				con.setFixedLengthStreamingMode(b.length);
				OutputStream out = con.getOutputStream();
				out.write(b);
				out.close();
			}
			String text = readBody(con);
			// Rejects replies such as an HTML error page or a JSON array before parsing.
			if (!text.trim().startsWith("{")) {
				return error("服务器回复格式错误");
			}
			return new JSONObject(text);
		} catch (Exception e) {
			e.printStackTrace();
			return error("网络连接错误，请稍后再试");
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/** 本地错误，与 app 自身错误格式一致 */
	private static JSONObject error(String msg) {
		JSONObject jso = new JSONObject();
		try {
			jso.put("ok", "0");
			jso.put("err_msg", msg);
		} catch (Exception e) {
		}
		return jso;
	}

	private static String query(Map<String, String> map) {
		StringBuffer sb = new StringBuffer();
		try {
			for (Map.Entry<String, String> en : map.entrySet()) {
				if (en.getKey().equals("url")) {
					continue;
				}
				// The separator goes only between pairs, so the string never starts or ends with
				// "&".
				if (sb.length() > 0) {
					sb.append("&");
				}
				// Keys and values are percent-encoded as UTF-8, e.g. 张 becomes %E5%BC%A0 and a
				// space becomes "+".
				sb.append(URLEncoder.encode(en.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(en.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private static void writeFilePart(DataOutputStream out, String field, File file) throws IOException {
		out.write(("--" + BOUNDARY + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + file.getName() + "\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
		}
		// Ends the file part; the caller writes the closing boundary.
		out.write("\r\n".getBytes("UTF-8"));
	}

	private static String readBody(HttpURLConnection con) throws IOException {
		int code = con.getResponseCode();
		// Only 200 counts as success; other 2xx codes are rejected too.
		if (code != 200) {
			throw new IOException("HTTP " + code);
		}
		return new String(readAll(con.getInputStream()), "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bo.write(buf, 0, len);
			}
		} finally {
			// The stream is closed here, so callers must not reuse it.
			in.close();
		}
		return bo.toByteArray();
	}
}
