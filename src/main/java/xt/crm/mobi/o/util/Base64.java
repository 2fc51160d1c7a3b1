package xt.crm.mobi.o.util;

/**
 * Base64 for attachment bodies: standard alphabet, no line breaks.
 */
public class Base64 {

	public static String encode(byte[] data) {
		// No line breaks, so the text fits in one request value.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.NO_WRAP);
	}
}
