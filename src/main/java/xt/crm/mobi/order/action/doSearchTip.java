/*
 * Loads list data for the table named in args[0] and posts it, in a map under "list", to the
 * Handler in args[3] when that Handler is not null. Mode "search" matches the key in args[2]
 * against every field in args[1]. Mode "get" orders by "mt" and adds ActionService.getAct's result
 * under "arlerNum".
 */
package xt.crm.mobi.order.action;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.service.ActionService;
import xt.crm.mobi.order.service.UniversalService;

public class doSearchTip extends BaseAction {

	@SuppressWarnings("unchecked")
	@Override
	public void actionRun(Object... args) {
		String tbname=(String)args[0];
		Handler handler=(Handler)args[3];
		String type=(String)args[4];
		Map<String,Object> obj=new HashMap<String, Object>();
		
		if(type.equals("search")){
			ArrayList<String> fields=(ArrayList<String>)args[1];
			String key=(String)args[2];
			HashMap<String,String> whereMap=new HashMap<String, String>();
			// Each field maps to the same key, e.g. fields [name, phone] with key "li" give
			// {name=li, phone=li}; duplicate field names collapse to one entry.
			for (String field : fields) {
				whereMap.put(field, key);
			}
			System.out.println(key);
			obj.put("list", UniversalService.listShow(ctrler.getCurrentActivity(), tbname, whereMap, new HashMap<String, Boolean>(), false,false, 0, 0));
		}else if(type.equals("get")){
			HashMap<String, Boolean> order=new HashMap<String, Boolean>();
			order.put("mt", false);
			// In this mode args[2] must be an Integer, passed as the last listShows argument
			// rather than used as a search key.
			obj.put("list", UniversalService.listShows(ctrler.getCurrentActivity(), tbname, new HashMap<String, String>(), order, false, false, 0, (Integer)args[2]));
			obj.put("arlerNum", ActionService.getAct(ctrler.getCurrentActivity(),-1));
		}
		
		// Any other type still posts a message, carrying an empty map.
		if(handler!=null){
			Message msg=handler.obtainMessage();
			msg.obj=obj;
	    	msg.sendToTarget();
		}
		
	}
}
