/*
 * Turns every broadcast it receives into a version check by passing the receiving context to the
 * shared Ctrler's upapk.c.action.doCheckVersion action; the intent's contents are never read.
 */
package xt.crm.mobi.upapk.z.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import xt.crm.mobi.c.base.Ctrler;

/**
 * 接收登录后发出的版本检查广播（BaseSP.startSelecter），以本 context 执行版本检查动作
 */
public class VersionCheckReceiverOrder extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Ctrler.getInstance(context).doAction("upapk.c.action.doCheckVersion", context);
	}
}
