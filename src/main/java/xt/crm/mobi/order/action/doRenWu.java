/*
 * Chooses a branch by the type string in args[0]: "select" queries records for the customer id in
 * args[1] and posts them to a caller's Handler, and "update" updates the star flag for that id.
 */
package xt.crm.mobi.order.action;

import android.os.Handler;
import android.os.Message;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.service.ActionService;
import xt.crm.mobi.order.service.CustomerService;

/**
*
* 检测任务
*/
public class doRenWu extends BaseAction {

	@Override
	public void actionRun(Object... args) {
		String type=(String)args[0];
		// args[1] is unboxed for every type, so each call must pass an Integer id even when the
		// branch does not use it.
		int cu_id=(Integer)args[1];
		if(type.equals("add")){
		}else if(type.equals("select")){
			Handler handler=(Handler)args[2];
			Message msg=handler.obtainMessage();
			if(ctrler.getCurrentActivity()!=null){
				msg.obj=ActionService.querycu_id(ctrler.getCurrentActivity(), cu_id);
			}
			// what is 1 whether or not the query ran; with no current activity obj stays null, so
			// the handler must accept a null payload.
			msg.what=1;
			msg.sendToTarget();		
		}else if(type.equals("update")){
			CustomerService.updateStar(ctrler.getCurrentActivity(), cu_id);
		}
	}

}
