/*
 * Dispatches customer operations by the type string in parmobj[0]; the later slots hold that
 * operation's arguments, so each branch reads its own layout of parmobj. Each branch calls
 * CustomerService or AccountService with the current activity; some then post a result to a
 * caller-supplied Handler, and select returns its list through ctrler.returnResult. An unknown
 * type matches no branch and does nothing.
 */
package xt.crm.mobi.order.action;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.service.AccountService;
import xt.crm.mobi.order.service.CustomerService;
import xt.crm.mobi.order.tool.BaseSP;

/**
 *处理所有Customer关连的业务
 */
public class doCustomer extends BaseAction{

	@Override
	public void actionRun(Object... parmobj) {
		String type=(String) parmobj[0];
			if(type.equals("update_mphone")){//更新客户单个电话
					// Layout here is parmobj[1] a boxed Integer customer id and parmobj[2] the new
					// value; the email, hold and memo branches use the same layout.
					int cu_id=(Integer) parmobj[1];
					String mphone=(String) parmobj[2];
					CustomerService.updatePhone(ctrler.getCurrentActivity(), cu_id, mphone);
			}else if(type.equals("update_email")){//更新客户单个email
					int cu_id=(Integer) parmobj[1];
					String email=(String) parmobj[2];
					CustomerService.updateEmail(ctrler.getCurrentActivity(), cu_id, email);
			}else if(type.equals("update_hold")){//更新客户级别
				int cu_id=(Integer) parmobj[1];
				int hold=(Integer) parmobj[2];
				CustomerService.updateHold(ctrler.getCurrentActivity(), cu_id, hold);
			}else if(type.equals("update_memo")){//更新客户备注
				int cu_id=(Integer) parmobj[1];
				String memo=(String) parmobj[2];
				CustomerService.updateMemo(ctrler.getCurrentActivity(), cu_id, memo);
			}else if(type.equals("update_cus_act")){
				Customer cus=(Customer) parmobj[1];
				Action act=(Action) parmobj[2];
				Handler handler=(Handler) parmobj[3];
				// The message is obtained first but sent after updateTargs returns, so the Handler
				// gets the Customer only after the update.
				Message msg=handler.obtainMessage();
				CustomerService.updateTargs(ctrler.getCurrentActivity(), cus, act);
				msg.obj=cus;
				msg.sendToTarget();
			}else if(type.equals("update_com_hed")){
				int cu_id=(Integer) parmobj[1];
				String com=(String) parmobj[2];
				String hed=(String) parmobj[3];
				CustomerService.updateComHed(ctrler.getCurrentActivity(), cu_id, com, hed);
			}else if(type.equals("update")){//更新客户信息
				Customer cus=(Customer) parmobj[1];
				Handler handler=(Handler) parmobj[2];
				CustomerService.update(ctrler.getCurrentActivity(), cus,handler);
			}else if(type.equals("update_file")){
				Customer cus=(Customer) parmobj[1];
				String path=(String) parmobj[2];
				String fileType=(String) parmobj[3];
				Handler handler=(Handler) parmobj[4];
				Message msg=handler.obtainMessage();
				// Files are written first, then re-read with selectFiles, so the Handler receives
				// the file list as it stands after the update.
				CustomerService.updateFiles(ctrler.getCurrentActivity(), cus, path, fileType);
				msg.obj= CustomerService.selectFiles(ctrler.getCurrentActivity(), cus);
				msg.sendToTarget();
			}else if(type.equals("update_targ")){
				Customer cus=(Customer) parmobj[1];
				Handler handler=(Handler) parmobj[2];
				Message msg=handler.obtainMessage();
				CustomerService.updateTarg(ctrler.getCurrentActivity(), cus, null);
				msg.obj=cus;
				msg.sendToTarget();
				
			}else if(type.equals("delete")){//删除客户数据
				Customer customer=(Customer)parmobj[1];
				Handler handler=(Handler) parmobj[2];
				Message msg = handler.obtainMessage();
				CustomerService.deleteCustomer(ctrler.getCurrentActivity(), customer);
				// Only what 0x02 is set and obj stays null, so the receiver must switch on what.
				msg.what = 0x02;
				msg.sendToTarget();
			}else if(type.equals("select")){//搜索客户数据
				List<Customer> list=CustomerService.selectCus(ctrler.getCurrentActivity(), (String) parmobj[1]);
				ctrler.returnResult(list);
			}else if(type.equals("action")){//添加交往
				CustomerService.saveHis(ctrler.getCurrentActivity(), null);
			}else if(type.equals("bind")){
				BaseSP BSP=new BaseSP(ctrler);
				String user=(String) parmobj[1];
				// The password comes from preferences under pass, defaulting to an empty string;
				// only the user name comes from parmobj[1].
				String pass=BSP.sp.getString("pass", "");
				JSONObject phoneinfo =new JSONObject();
				try {
					phoneinfo=new JSONObject("{\"imei\":\"1234567891\"}");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Handler handler=(Handler) parmobj[2];
				// The endpoint comes from the api_url system property; the JSON reply is posted to
				// the Handler in parmobj[2].
				JSONObject res= AccountService.LoginBind(ctrler.getSystemProperty("api_url"), user, pass, phoneinfo, BSP,ctrler.getCurrentActivity());
				Message msg=handler.obtainMessage();
				msg.obj=res;
				msg.sendToTarget();
				 
			}
	}
}
