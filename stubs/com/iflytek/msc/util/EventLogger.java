/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.msc.util.EventLogger), which cannot be had.
 * Written from its caller (QmspRequest: EventLogger.log(name, null)).
 */
package com.iflytek.msc.util;

import android.util.Log;

/**
 * Logs the events of speech requests.
 */
public class EventLogger {

	public static void log(String event, String info) {
		Log.d("EventLogger", info == null ? event : event + " " + info);
	}
}
