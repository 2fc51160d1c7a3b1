/*
 * Takes the phone number string in parmobj[0] and hands it, with the current activity and
 * mHandler, to CustomerService.CallPhone.
 */
package xt.crm.mobi.order.action;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.service.CustomerService;

/**
 * 拨打电话
 *
 */
public class doCallPhone extends BaseAction{
	@Override
	public void actionRun(Object... parmobj) {
		String number=(String) parmobj[0];
		CustomerService.CallPhone(ctrler.getCurrentActivity(), number,ctrler.mHandler);
		
	}

}
