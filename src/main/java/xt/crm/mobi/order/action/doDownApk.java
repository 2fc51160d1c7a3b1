/*
 * Calls UniversalService.downapk with the controller itself and ctrler.handler; parmobj is not
 * read.
 */
package xt.crm.mobi.order.action;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.service.UniversalService;

/**
 * 后台下载APK
 *
 */
public class doDownApk extends BaseAction {

	@Override
	public void actionRun(Object... parmobj) {
		UniversalService.downapk(ctrler, ctrler.handler);
	}

}
