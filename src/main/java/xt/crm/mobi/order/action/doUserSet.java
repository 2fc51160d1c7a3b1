/*
 * Handles user-setting requests chosen by args[0]. "select" returns the user list through
 * ctrler.returnResult. "update" saves a UserInfo and posts the boolean outcome to the controller's
 * handler. "update_photo" stores a file path for an id. "user_sms_email" collects recipients from
 * a map of customers and sends one group SMS (args[1] is 0) or one email (args[1] is 1) with the
 * text in args[3].
 */
package xt.crm.mobi.order.action;

import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.bean.UserInfo;
import xt.crm.mobi.order.service.CustomerService;
import xt.crm.mobi.order.service.UserSetService;

public class doUserSet extends BaseAction{

	@Override
	public void actionRun(Object... args) {
		String type=(String)args[0];
		if(type.equals("select")){
			ctrler.returnResult(UserSetService.selectUsers(ctrler.getCurrentActivity()));
		}else if(type.equals("update")){
			UserInfo user=(UserInfo)args[1];
			boolean res=UserSetService.updateUser(ctrler.getCurrentActivity(),user);
			Message msg=ctrler.mHandler.obtainMessage();
			msg.obj=res;
			msg.sendToTarget();
		}else if(type.equals("update_photo")){
			int cu_id=(Integer) args[1];
			String path=(String)args[2];
			String types=(String) args[3];
			UserSetService.updateFiles(ctrler.getCurrentActivity(),cu_id,path,types);
		}else if(type.equals("user_sms_email")){
			int sms_email=(Integer)args[1];
			// Only the map's values are read; the Integer keys do not affect who is addressed.
			Map<Integer, Customer> map=(Map<Integer, Customer>)args[2];
			String userinfo=(String)args[3];
			System.out.println(map.toString());
			Set<Map.Entry<Integer, Customer>> set=map.entrySet();
			List<String> list=new ArrayList<String>();
			StringBuffer sb=new StringBuffer();
			Iterator<Map.Entry<Integer, Customer>> it=set.iterator();
			while(it.hasNext()){
				Map.Entry<Integer, Customer> entry=it.next();
				Customer c=entry.getValue();
				System.out.println(c.toString());
				System.out.println(sms_email+"  "+c.email);
				if(sms_email==0){
					System.out.println(c.mphone1+"  "+c.mphone2);
					// Both mobile numbers of one customer may be added, each only when non-empty
					// and accepted by isPhoneNumberValid.
					if(c.mphone1 != null && !c.mphone1.equals("") && CustomerService.isPhoneNumberValid(c.mphone1)){
						System.out.println("222222222");
						list.add(c.mphone1);
					}
					if(c.mphone2 != null &&!c.mphone2.equals("") && CustomerService.isPhoneNumberValid(c.mphone2)){
						list.add(c.mphone2);
					}
				}else if(sms_email==1){
					if(c.email!=null&&!c.email.equals("")){
						System.out.println(c.email);
						String[] array = c.email.split(",");
						System.out.println(array.toString());
						for(int i = 0; i < array.length; i++){
							System.out.println(array[i]);
							if(CustomerService.checkEmail(array[i])){
								sb.append(c.name+" ");
								list.add(array[i]);
							}
						}
					}
				}
			}
			System.out.println(list.toString());
			String recipients[]=list.toArray(new String[list.size()]);
			System.out.println(recipients);
			for(int k=0;k<recipients.length;k++){
				System.out.println(recipients[k]);
			}
			// Any other sms_email value builds the list but sends nothing; the SMS path uses the
			// static Ctrler.currentContext rather than the current activity.
			if(sms_email==0){
				CustomerService.sendqunSms(Ctrler.currentContext, recipients, userinfo);
			}else if(sms_email==1){
				// The subject greets each accepted address by its owner's name, so a customer with
				// two valid addresses is named twice.
				CustomerService.sendEmail(ctrler.getCurrentActivity(),recipients,"您好 ："+sb.toString(),userinfo);
			}
		}
	}
}
