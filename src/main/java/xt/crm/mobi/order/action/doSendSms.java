/*
 * Sends the text in args[1] to the number in args[0], reporting through the controller's shared
 * handler.
 */
package xt.crm.mobi.order.action;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.service.CustomerService;

public class doSendSms extends BaseAction{

	@Override
	public void actionRun(Object... args) {
		String number=(String)args[0];
		String sms=(String)args[1];
		CustomerService.sendSms(ctrler.getCurrentActivity(),number,sms,ctrler.mHandler);
	}
}
