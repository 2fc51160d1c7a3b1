package xt.crm.mobi.o.util;

import android.util.Log;

/**
 * Debug log; it never throws, because receivers call it before the app is set up.
 */
public class Debuger {
	public static boolean LOG_WRITE_TO_FILE = false;

	public static void d(String tag, String msg) {
		try {
			// The concatenation logs a null msg as "null", and any exception is swallowed.
			Log.d(tag, "" + msg);
		} catch (Exception e) {
		}
	}
}
