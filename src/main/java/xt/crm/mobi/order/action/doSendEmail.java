package xt.crm.mobi.order.action;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.service.CustomerService;

public class doSendEmail extends BaseAction{

	@Override
	public void actionRun(Object... args) {
		Customer cus=(Customer)args[0];
		String extra=(String)args[1];
		// Only the single email field is used; extra (the card text) is the body.
		String email[]={cus.email};
		// A null company becomes an empty string so the subject never contains "null".
		CustomerService.sendEmail(ctrler.getCurrentActivity(),email,"您好 ："+cus.name+" "+
				(cus.com==null?"":cus.com),extra);
	}
}
