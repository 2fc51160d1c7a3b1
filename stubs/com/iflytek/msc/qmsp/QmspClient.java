/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.msc.qmsp.QmspClient, the client of iFlytek's
 * user-data service), which cannot be had. Written from its caller in src/main/java
 * (QmspRequest): static login, and upload / download / search returning the service's reply.
 * Instead of the cloud it keeps the uploaded data in the app's files (files/msc/).
 */
package com.iflytek.msc.qmsp;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import com.iflytek.param.SessionParams;

public class QmspClient {

	private static final String DIR = "msc";
	private static final String LAST = "last";

	/**
	 * Logs a user in. The stand-in service takes every user, anonymous (null) ones included.
	 */
	public static void login(Context context, String userName, String password, SessionParams params) {
	}

	/**
	 * Keeps the uploaded data (a keyword list for a grammar) and answers with its id, which is
	 * derived from the content: the MD5 of the data, in hex.
	 */
	public byte[] upload(Context context, String name, byte[] data, SessionParams params) throws IOException {
		String id = md5(data);
		write(file(context, id), data);
		write(file(context, LAST), id.getBytes("UTF-8"));
		return id.getBytes("UTF-8");
	}

	/**
	 * Gives back the data last uploaded, or null when nothing was uploaded.
	 */
	public byte[] download(Context context, SessionParams params) throws IOException {
		File last = file(context, LAST);
		if (!last.exists()) {
			return null;
		}
		File data = file(context, new String(read(last), "UTF-8"));
		return data.exists() ? read(data) : null;
	}

	/**
	 * Searches the words last uploaded for the keyword; answers the words that hold it, joined with
	 * commas, or null when none does.
	 */
	public byte[] search(Context context, SessionParams params, String keyword) throws IOException {
		byte[] data = download(context, params);
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String word : split(new String(data, "UTF-8"))) {
			if (word.contains(keyword)) {
				sb.append(word).append(",");
			}
		}
		return sb.length() == 0 ? null : sb.toString().getBytes("UTF-8");
	}

	/**
	 * The words of the grammar uploaded under the given id (empty when the id is unknown); the
	 * recognizer stand-in recognises only these.
	 */
	public static List<String> words(Context context, String grammarId) {
		List<String> words = new ArrayList<String>();
		if (grammarId == null) {
			return words;
		}
		File f = file(context, grammarId);
		if (f.exists()) {
			try {
				words = split(new String(read(f), "UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return words;
	}

	// A keyword list: words separated by commas or line breaks
	private static List<String> split(String content) {
		List<String> words = new ArrayList<String>();
		for (String w : content.split("[,\\r\\n]")) {
			if (w.trim().length() > 0) {
				words.add(w.trim());
			}
		}
		return words;
	}

	private static File file(Context context, String name) {
		File dir = new File(context.getFilesDir(), DIR);
		dir.mkdirs();
		return new File(dir, name);
	}

	private static void write(File f, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static byte[] read(File f) throws IOException {
		FileInputStream in = new FileInputStream(f);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String md5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
