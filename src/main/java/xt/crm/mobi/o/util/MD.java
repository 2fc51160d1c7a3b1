package xt.crm.mobi.o.util;

import java.security.MessageDigest;

/**
 * MD5 helper: getMD5Str gives the 32-character lowercase hex digest of the UTF-8 bytes.
 */
public class MD {

	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(str.getBytes("UTF-8"));
			StringBuffer s = new StringBuffer();
			for (int i = 0; i < b.length; i++) {
				// Two hex digits per byte keep leading zeros: byte 0x0a gives "0a", not "a".
				s.append(Integer.toHexString((b[i] >> 4) & 0xf)).append(Integer.toHexString(b[i] & 0xf));
			}
			return s.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure gives the empty string, never null.
			return "";
		}
	}
}
