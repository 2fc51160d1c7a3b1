/*
 * Loads one record of the type named in parmobj[0] with the id in parmobj[1] through
 * UniversalService.showById and posts it to ctrler.handler.
 */
package xt.crm.mobi.order.action;

import android.os.Message;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.service.UniversalService;

public class doGetBean extends BaseAction{

	@Override
	public void actionRun(Object... parmobj) {
		String name = (String)parmobj[0];
		int id = (Integer) parmobj[1];
		Object obj = UniversalService.showById(ctrler.getCurrentActivity(), name ,id);
		Message msg = ctrler.handler.obtainMessage();
		msg.obj = obj;
		msg.sendToTarget();
	}

}
