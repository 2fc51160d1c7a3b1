/*
 * Small helpers that work on paths: they create directories and files, read a whole file into
 * bytes, write bytes to a file, list or test for files by suffix, and delete. Failures show up as
 * return values or printed stack traces rather than exceptions, except in createFile.
 */
package xt.crm.mobi.o.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers for the memory card; sdPath is the card root without a trailing "/".
 */
public class FileUtil {
	/**
	 * Read once when the class loads.
	 */
	public static String sdPath = Environment.getExternalStorageDirectory().getPath();

	/** 内存卡是否可用 */
	public static boolean isSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean createDirs(String path) {
		File f = new File(path);
		f.mkdirs();
		// True also when the path already existed.
		return f.exists();
	}

	/** 目录或文件是否存在 */
	public static boolean isExistDir(String path) {
		return new File(path).exists();
	}

	/** 读出整个文件，出错时返回空数组 */
	public static byte[] getBytes(String path) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			FileInputStream in = new FileInputStream(path);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Any partial data read before the error is discarded.
			return new byte[0];
		}
		return out.toByteArray();
	}

	/** 把字节写入 dir+name */
	public static void getFile(byte[] bytes, String dir, String name) {
		try {
			new File(dir).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(bytes);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 目录中是否有以 ext 结尾的文件 */
	public static boolean isExistFile(String dir, String ext) {
		return getFileList(dir, ext).size() > 0;
	}

	/** 目录中以 ext 结尾的文件名 */
	public static List<String> getFileList(String dir, String ext) {
		List<String> list = new ArrayList<String>();
		// listFiles gives null for a missing path or a plain file, which yields an empty list; the
		// suffix match is case-sensitive and an empty ext matches every file.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().endsWith(ext)) {
					list.add(f.getName());
				}
			}
		}
		return list;
	}

	public static boolean delectFile(String path) {
		File f = new File(path);
		return f.exists() && f.delete();
	}

	/** 建好上级目录后创建文件 */
	public static File createFile(String path) throws IOException {
		File f = new File(path);
		if (f.getParentFile() != null) {
			f.getParentFile().mkdirs();
		}
		// The result of createNewFile is not checked, so an existing file is returned as it is.
		f.createNewFile();
		return f;
	}
}
