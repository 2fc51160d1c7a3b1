/*
 * Gets a list of strings from CustomerService.countStartTarg and posts it as the message object to
 * the Handler given in parmobj[0].
 */
package xt.crm.mobi.order.action;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.service.CustomerService;

/**
 * 
计算屏幕数字
 *
 */
public class doCountStartTarg extends BaseAction{
	
	@Override
	public void actionRun(Object... parmobj) {
		Handler mainHandler=(Handler) parmobj[0];
		ArrayList<String> res= CustomerService.countStartTarg(ctrler.getCurrentActivity());
		// obtainMessage ties the message to mainHandler, so sendToTarget delivers it on that
		// Handler's thread.
		Message msg=mainHandler.obtainMessage();
		msg.obj=res;
		msg.sendToTarget();
	}

}
