/*
 * Fetches lists chosen by parmobj[0]. Any name other than getlist is a table name for
 * UniversalService.listShow, with where, order, distinct and and-flags from parmobj[1] to
 * parmobj[4]; for Action the actions are reduced to unique customer ids and those customers are
 * posted instead. getlist loads customers through CustomerService.getCust. Table results go to
 * ctrler.handler, getlist results to the Handler in parmobj[2].
 */
package xt.crm.mobi.order.action;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.service.CustomerService;
import xt.crm.mobi.order.service.UniversalService;

public class doGetList extends BaseAction {

	@Override
	public void actionRun(Object... parmobj) {
		String name = (String) parmobj[0];
		if (!name.equals("getlist")) {
			// 除了客户
			HashMap<String, String> whereMap = (HashMap<String, String>) parmobj[1];
			HashMap<String, Boolean> orderMap = (HashMap<String, Boolean>) parmobj[2];
			Boolean isDistinct = (Boolean) parmobj[3];
			Boolean isAnd = (Boolean) parmobj[4];
			System.out.println(whereMap + " ----- " + isDistinct + " +++++ "
					+ isAnd  + " ======= "+orderMap);

			List<?> obj = UniversalService.listShow(ctrler.getCurrentActivity(),
					name, whereMap, orderMap, isAnd, isDistinct, 0, 0);
			if (name.equals("Action")) {
				@SuppressWarnings("unchecked")
				ArrayList<Action> actions = (ArrayList<Action>) obj;// 查询Action获得获取该用户对话过得主
				System.out.println("------ddfdfs-------"+actions.toString());
				// An empty Action list posts nothing, so the receiver gets no message in that
				// case.
				if(actions.size()>0){
					List<String> cuIds=new ArrayList<String>();
					
					// Ids are kept as strings and contains skips repeats; actions for customers 3,
					// 5, 3 give the list 3, 5.
					for (Action action : actions) {
						if(!cuIds.contains(action.cu_id+""))
							cuIds.add(action.cu_id+"");
					}
					
					try {
						HashMap<String,String> emptyWhere=new HashMap<String,String>();
						Map<String, Object> objs=CustomerService.getCust(Ctrler.currentContext,emptyWhere, cuIds, false,0);
						Message msg = ctrler.handler.obtainMessage();
						msg.obj = objs;
						msg.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				System.out.println(name+"name"+obj.toString());	
				Message msg = ctrler.handler.obtainMessage();
				msg.obj = obj;
				msg.sendToTarget();
			}
		} else {
			HashMap<String, String> whereMap = (HashMap<String, String>) parmobj[1];
			
			Handler handler=(Handler) parmobj[2];
			boolean isAlert=(Boolean) parmobj[3];
			int max = (Integer)parmobj[4];
			Map<String,Object> obj=CustomerService.getCust(Ctrler.currentContext,whereMap, null, isAlert,max);
			// A null Handler still runs the query but sends no result.
			if(handler!=null){
			  Message msg = handler.obtainMessage();
			  msg.obj = obj;
			  msg.sendToTarget();
			}
		}

	}

}
