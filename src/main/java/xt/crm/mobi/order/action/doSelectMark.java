/*
 * Passes the tag map in args[0], the selected values in args[1] and the Customer in args[2] to
 * MarkService.setMark with the current activity, a null fifth argument and both flags false.
 */
package xt.crm.mobi.order.action;

import java.util.Map;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.service.MarkService;

/**
*
* 用于添加，修改，标签筛选
*/
public class doSelectMark extends BaseAction {

	@Override
	public void actionRun(Object... args) {
		
		Map<Integer,Map<String, String>> map=(Map<Integer,Map<String, String>>)args[0];
		Map<Integer,String> mapvalue=(Map<Integer,String>)args[1];
		Customer customer=(Customer)args[2];
		MarkService.setMark(ctrler.getCurrentActivity(), map, mapvalue, customer, null, false, false);
		
	}
	
	public void doMark(){
		
	}
}
