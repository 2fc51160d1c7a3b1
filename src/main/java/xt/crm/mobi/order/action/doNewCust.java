/*
 * Computes a level for the customer in parmobj[0] with CustomerService.ilevel and sends it under
 * ilevel, with what 0x01, to the Handler in parmobj[1].
 */
package xt.crm.mobi.order.action;

import android.os.Handler;
import android.os.Message;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.service.CustomerService;

/**
 * 计算客户等级
 *
 */
public class doNewCust extends BaseAction{
	@Override
	public void actionRun(Object... parmobj) {
		Customer customer=(Customer) parmobj[0];
		Handler handler=(Handler) parmobj[1];
		Message msg = new Message();
		msg.what = 0x01;
 	    // getData creates the Bundle on first use, so putInt can be called directly.
 	    msg.getData().putInt("ilevel", CustomerService.ilevel(customer));
		handler.sendMessage(msg);
		
	}

}
