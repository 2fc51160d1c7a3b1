/*
 * Ignores its arguments and starts the APK download through VersionService, using the controller
 * and the controller's handler.
 */
package xt.crm.mobi.upapk.c.action;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.upapk.s.VersionService;

public class doDownApk extends BaseAction {
	@Override
	public void actionRun(Object... parmobj) {
		VersionService.downapk(ctrler,ctrler.handler);
		
    }

}
