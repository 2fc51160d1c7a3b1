/*
 * Reads log entries through RecordService.getRecentlyContentLog with sum from parmobj[0] and days
 * from parmobj[1], and posts them to the Handler in parmobj[2].
 */
package xt.crm.mobi.order.action;

import android.os.Handler;
import android.os.Message;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.service.RecordService;

public class doGetNoContentLog extends BaseAction{
	
	@Override
	public void actionRun(Object... parmobj) {
		int sum=(Integer) parmobj[0];
		int days=(Integer) parmobj[1];
		Handler handler=(Handler) parmobj[2];
		Message msg = handler.obtainMessage();
		msg.obj = RecordService.getRecentlyContentLog(ctrler.getCurrentActivity(),sum,days);
		msg.sendToTarget();
	}

}
