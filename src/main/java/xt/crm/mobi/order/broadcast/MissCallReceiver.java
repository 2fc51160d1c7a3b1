/*
 * Broadcast receiver whose only effect is a debug log line with the current epoch milliseconds
 * whenever it receives a broadcast.
 */
package xt.crm.mobi.order.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

import xt.crm.mobi.o.util.Debuger;

public class MissCallReceiver extends BroadcastReceiver 
{
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Debuger.d("MissCallReceiver","=======" + new Date().getTime() + ":MissCallReceiver runing=====");
	}

}
