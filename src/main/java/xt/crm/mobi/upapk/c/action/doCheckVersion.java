/*
 * Takes a Context as its first argument, asks VersionService for a version-check JSON result with
 * it, and passes that result to the controller's returnResult.
 */
package xt.crm.mobi.upapk.c.action;

import android.content.Context;

import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.upapk.s.VersionService;

public class doCheckVersion extends BaseAction {
	@Override
	public void actionRun(Object... parmobj) {
		Context context = (Context) parmobj[0];
		System.out.println(context+" --------发送广播---------");
		JSONObject jresult = VersionService.chkVer(context);
		ctrler.returnResult(jresult);
		
    }

}
