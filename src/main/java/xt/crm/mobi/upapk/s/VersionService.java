package xt.crm.mobi.upapk.s;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.service.UniversalService;

/**
 * 版本检查与新版本下载
 */
public class VersionService {

	/**
	 * 版本检查（无网络时为 null）
	 * @param context
	 * @return
	 */
	public static JSONObject chkVer(Context context) {
		// Only passes the call on; callers must test the result for null before reading it.
		return UniversalService.chkVer(context);
	}

	/**
	 * 下载apk，进度通过 handler 回报
	 * @param ctrler
	 * @param handler
	 */
	public static void downapk(Ctrler ctrler, Handler handler) {
		// Progress arrives on the given handler, so it must be bound to the thread that handles
		// it.
		UniversalService.downapk(ctrler, handler);
	}
}
