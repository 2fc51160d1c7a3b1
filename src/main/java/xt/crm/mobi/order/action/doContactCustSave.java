/*
 * Passes the Integer-keyed map in parmobj[0] and the Handler in parmobj[1] to
 * CustomerService.contactSave for the current activity.
 */
package xt.crm.mobi.order.action;

import android.os.Handler;

import java.util.Map;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.service.CustomerService;

/**
 * 保存联系人
 *
 */
public class doContactCustSave extends BaseAction{
	@Override
	public void actionRun(Object... parmobj) {
		// The cast is unchecked, so wrong key or value types fail only when the map is read.
		Map<Integer, String> relectMap= (Map<Integer, String>) parmobj[0];
		Handler handler=(Handler) parmobj[1];
		CustomerService.contactSave(ctrler.getCurrentActivity(), relectMap,handler);
		
	}
}
