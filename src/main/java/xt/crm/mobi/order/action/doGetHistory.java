/*
 * When parmobj[0] is getHistory, fetches customer history through CustomerService.getCusHis with
 * mt mapped to false as the order, and posts the list to the Handler in parmobj[2]; any other name
 * does nothing.
 */
package xt.crm.mobi.order.action;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.service.CustomerService;

public class doGetHistory extends BaseAction {
	@Override
	public void actionRun(Object... parmobj) {

		String name = (String) parmobj[0];
		System.out.println("-ddfs-----------"+name);
		if (name.equals("getHistory")) {
			HashMap<String, Boolean> order=new HashMap<String, Boolean>();
			order.put("mt", false);
			// Layout is parmobj[1] the where map, parmobj[2] the Handler and parmobj[3] the boxed
			// Integer max.
			HashMap<String, String> whereMap = (HashMap<String, String> )parmobj[1];
			int max = (Integer) parmobj[3];
			List<Map<String, Object>> obj = CustomerService.getCusHis(
					Ctrler.currentContext, whereMap, null, order, max);
			Handler handler=(Handler) parmobj[2];
			Message msg = handler.obtainMessage();
			msg.obj = obj;
			msg.sendToTarget();
		}
	}

}
