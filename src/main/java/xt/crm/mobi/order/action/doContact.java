/*
 * Searches contacts with the text in parmobj[0] through RecordService.getAllContent and sends the
 * list to the Handler in parmobj[1], in a Bundle under the key contact, with what set to 1.
 */
package xt.crm.mobi.order.action;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Date;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.service.RecordService;

public class doContact extends BaseAction {
	@Override
	public void actionRun(Object... parmobj) {
		String search = (String) parmobj[0];
		Handler handler = (Handler) parmobj[1];
		Message msg = new Message();
		msg.what = 1;// 区分线程
			Bundle bundle = new Bundle();
			System.out.println(search);
			// The prints before and after the lookup log its start and end times.
			System.out.println("+++++++++++++kaishi+++++++++++++++");
			System.out.println(new Date());
			System.out.println(System.currentTimeMillis());
			// The cast is needed because putStringArrayList takes only an ArrayList; any other
			// List type throws ClassCastException.
			bundle.putStringArrayList("contact", (ArrayList<String>) RecordService.getAllContent(ctrler.getCurrentActivity(), search));
			System.out.println("++++++jisu++++++++++++++++++++++");
			System.out.println(new Date());
			System.out.println(System.currentTimeMillis());
			msg.setData(bundle);
			handler.sendMessage(msg);
	}
}
