/*
 * Decompresses a gzip file in one pass, e.g. "a.db.gz" is written to "a.db", replacing any file of
 * that name.
 */
package xt.crm.mobi.o.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a downloaded ".gz" package next to itself, under the same name without ".gz".
 */
public class GZIP {

	public static boolean doUncompressFile(String path) throws Exception {
		if (!path.endsWith(".gz")) {
			// Any other name is left untouched and reported as false.
			return false;
		}
		String outPath = path.substring(0, path.length() - 3);
		GZIPInputStream in = new GZIPInputStream(new FileInputStream(new File(path)));
		FileOutputStream out = new FileOutputStream(outPath);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
		// Exceptions while reading propagate and leave any partly written output file behind.
		return true;
	}
}
