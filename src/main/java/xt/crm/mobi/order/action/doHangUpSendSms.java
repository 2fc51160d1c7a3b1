/*
 * Runs one record or SMS operation chosen by the string in parmobj[0]; an unmatched type does
 * nothing.
 */
package xt.crm.mobi.order.action;

import java.util.ArrayList;
import java.util.List;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.service.CustomerService;
import xt.crm.mobi.order.service.RecordService;

public class doHangUpSendSms extends BaseAction {

	@Override
	public void actionRun(Object... parmobj) {
		String type = (String) parmobj[0];
		if (type.equals("add")) {

		} else if (type.equals("select_phoneRecord")) {
			// Looks up call records for the number in parmobj[1] and returns the string list
			// through ctrler.returnResult.
			String number = (String) parmobj[1];
			System.out.println(number);
			List<String> list = RecordService.getCallRecord(ctrler.getCurrentActivity(),
					number);
			ctrler.returnResult(list);
		} else if (type.equals("save_action")) {
			// The single object in parmobj[1] is wrapped in a one-element list because saveAction
			// takes a list.
			List<Object> list=new ArrayList<Object>();
			list.add(parmobj[1]);
			CustomerService.saveAction(ctrler.getCurrentActivity(),list);
		} else if (type.equals("save_action_record")) {
				System.out.println("-------ssss---------");
				// Returns silently without a controller or current activity, so nothing is saved
				// in that case.
				if(ctrler==null)return;
			if(ctrler.getCurrentActivity()==null)
				return;
			// parmobj[1] is passed as a raw List and parmobj[2] as a boxed Integer, with a new
			// empty list and the flags true and false.
			CustomerService.actionSave(ctrler.getCurrentActivity(), new ArrayList<>(), (List) parmobj[1], (Integer)parmobj[2], true,false);
		} else if (type.equals("send_sms")) {
			CustomerService.sendContextSms(ctrler.getCurrentActivity(), (String)parmobj[1], (String)parmobj[2]);
		}
	}

}
