/*
 * Passes args[0] to UniversalService.fildSave with the current activity and returns nothing.
 */
package xt.crm.mobi.order.action;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.service.UniversalService;

public class doSaveFild extends BaseAction {
	@Override
	public void actionRun(Object... args) {
		UniversalService.fildSave(ctrler.getCurrentActivity(), args[0]);
	}
}
