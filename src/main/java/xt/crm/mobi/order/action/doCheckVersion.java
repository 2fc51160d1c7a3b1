/*
 * Asks UniversalService.chkVer for version data, prints the JSON and returns it through
 * ctrler.returnResult.
 */
package xt.crm.mobi.order.action;

import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.service.UniversalService;

/**
 * 检查APP版本号方法
 *
 */
public class doCheckVersion extends BaseAction{

	@Override
	public void actionRun(Object... parmobj) {
		 JSONObject jo =UniversalService.chkVer(ctrler.getCurrentActivity());
		 // A null result from chkVer would throw here, before anything is returned.
		 System.out.println(jo.toString());
		 ctrler.returnResult(jo);
		
	}

}
