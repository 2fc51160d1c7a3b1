/*
 * Updates the customer in parmobj[0] through CustomerService.updateCustomer, then sends a message
 * with what 0x5d and no payload to the Handler in parmobj[1].
 */
package xt.crm.mobi.order.action;

import android.os.Handler;
import android.os.Message;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.service.CustomerService;

/**
 * 当拨打电话完成,提示是否更新
 *
 */
public class doMark extends BaseAction{

	@Override
	public void actionRun(Object... parmobj) {
		Customer customer=(Customer) parmobj[0];
		CustomerService.updateCustomer(customer, ctrler.getCurrentActivity());
		Handler handler=(Handler) parmobj[1];
		// The message is built only after the update call returns, so the Handler hears of it
		// after the update.
		Message msg = new Message();
		msg.what = 0x5d;
		handler.sendMessage(msg);
		
	}
}
