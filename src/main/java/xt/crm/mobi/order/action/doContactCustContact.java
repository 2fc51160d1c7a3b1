/*
 * Searches all system contacts with the text in parmobj[0] and returns the matches through
 * ctrler.returnResult.
 */
package xt.crm.mobi.order.action;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.service.RecordService;

/**
 * 系统所有联系人搜索
 *
 */
public class doContactCustContact extends BaseAction{
	@Override
	public void actionRun(Object... parmobj) {
		String search = (String) parmobj[0];
	       ctrler.returnResult(RecordService.getAllContent(ctrler.getCurrentActivity(), search));
		
	}

}
