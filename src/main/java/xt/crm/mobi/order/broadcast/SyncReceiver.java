/*
 * Runs the order.action.doSync controller action when its broadcast arrives, gated by the
 * backup_iswifi preference. With the preference at 1, sync runs only while
 * WifiUtil.getNetworkState() returns 1. With 0, the default, or any other value, it runs on every
 * broadcast.
 */
package xt.crm.mobi.order.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.Debuger;
import xt.crm.mobi.o.util.WifiUtil;
import xt.crm.mobi.order.tool.BaseSP;

public class SyncReceiver extends BroadcastReceiver
{
	private Ctrler ctrler;
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		ctrler =  Ctrler.getInstance(null);
		BaseSP bSP = new BaseSP(ctrler);
		if(bSP.sp.getInt("backup_iswifi", 0) == 1)
		{
			//如果仅wifi
			if(WifiUtil.getNetworkState() == 1)
			{
				Debuger.d("alarm SyncReceiver","=======" + new Date().getTime() + ":SyncReceiver runing=====");
				ctrler.doAction("order.action.doSync");
			}
		}
		else
		{
			Debuger.d("alarm SyncReceiver","=======" + new Date().getTime() + ":SyncReceiver runing=====");
			ctrler.doAction("order.action.doSync");
		}
	}
}
