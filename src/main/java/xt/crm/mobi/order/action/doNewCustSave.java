/*
 * Wraps the customer in parmobj[0] in a one-element list and passes it, with the Handler from
 * parmobj[1], to CustomerService.save; the prints log the activity and start time.
 */
package xt.crm.mobi.order.action;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.service.CustomerService;

public class doNewCustSave extends BaseAction {

	@Override
	public void actionRun(Object... parmobj) {

		Customer customer=(Customer) parmobj[0];
		Handler handler=(Handler) parmobj[1];
		System.out.println("donewcustsave__  test");
		System.out.println(ctrler.getCurrentActivity());
		System.out.println("-donew --------------------------------");
			System.out.println(new Date());
			System.out.println(System.currentTimeMillis());
			
			// save takes a list, so the single customer is wrapped; parmobj beyond index 1 is
			// ignored.
			List<Object> list =new ArrayList<Object>();
		    list.add(customer);
		    CustomerService.save(ctrler.getCurrentActivity(), list, handler);
		
	}

}
