/*
 * Reports network state from the active connection given by ConnectivityManager; getInfo gives
 * null when there is no context, no service or no active network, and each method maps that null
 * to its own default.
 */
package xt.crm.mobi.o.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import xt.crm.mobi.c.base.Ctrler;

/**
 * Network state helpers.
 */
public class WifiUtil {

	private static NetworkInfo getInfo(Context c) {
		if (c == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 有网络连接时返回 "ok"，否则 "no" */
	public static String HttpTest(Context c) {
		NetworkInfo info = getInfo(c);
		return info != null && info.isConnected() ? "ok" : "no";
	}

	/** 1 wifi，2 其他网络，0 无网络 */
	public static int getNetworkState() {
		// Uses the context the current screen registered, so it gives 0 until a screen has set
		// Ctrler.currentContext.
		NetworkInfo info = getInfo(Ctrler.currentContext);
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** 网速档次 1-4：4 wifi，3 4G以上，2 3G，1 其他 */
	public static int getNetWorkType(Context c) {
		NetworkInfo info = getInfo(c);
		if (info == null) {
			return 1;
		}
		// Unlike getNetworkState, this method does not check the connected flag, only the
		// network's type.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 4;
		}
		// Mobile subtypes: LTE and NR rank 3, the listed 3G kinds rank 2, and anything else,
		// including 2G, ranks 1.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return 3;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return 2;
		default:
			return 1;
		}
	}
}
