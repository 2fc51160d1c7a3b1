/*
 * Loads one Action record by the integer id in parmobj[0] and posts it as the message object to
 * the controller's mHandler.
 */
package xt.crm.mobi.order.action;

import android.os.Message;
import android.util.Log;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.service.UniversalService;

/**
 * 查询记录详情
 *
 */
public class doActionLook extends BaseAction{
	@Override
	public void actionRun(Object... parmobj) {
		Log.i("doActionLook", ctrler.getCurrentActivity().toString()+"");
		int id=(Integer) parmobj[0];
		Action action=(Action) UniversalService.showById(ctrler.getCurrentActivity(), "Action",id );
		// obtainMessage binds the message to mHandler, so sendToTarget delivers it there.
		Message msg = ctrler.mHandler.obtainMessage();
		msg.obj=action;
		msg.sendToTarget();
	}
}
