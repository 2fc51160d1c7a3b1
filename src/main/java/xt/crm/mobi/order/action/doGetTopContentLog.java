/*
 * Passes sum and days from parmobj, plus ctrler.sp, to RecordService.getTopCallLog and returns its
 * result through ctrler.returnResult.
 */
package xt.crm.mobi.order.action;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.service.RecordService;

/**
 * 
 * 从系统获取最近的电话联系人
 *
 */
public class doGetTopContentLog extends BaseAction{
	@Override
	public void actionRun(Object... parmobj) {
		int sum=(Integer) parmobj[0];
		int days=(Integer) parmobj[1];
		ctrler.returnResult(RecordService.getTopCallLog(ctrler.getCurrentActivity(),sum,ctrler.sp,days));
	}

}
