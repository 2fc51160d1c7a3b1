/*
 * Chooses the view class that renders an Action from its numeric type. Types 1 to 5 share
 * ActionType1, types 6 and 7 share ActionType67, and types 8 and 9 each have their own class.
 * Every view gets the context, the action and the act value.
 */
package xt.crm.mobi.order.tool;

import android.content.Context;
import android.view.View;

import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.extview.ActionType1;
import xt.crm.mobi.order.extview.ActionType67;
import xt.crm.mobi.order.extview.ActionType8;
import xt.crm.mobi.order.extview.ActionType9;

/**
 * @ClassName: ActionType
 * @Description: 根据不同的类型调用不同的view
 */

public class ActionType {

	public static View getActionView(Context context,Action vo,int act){
		View v = null;
		System.out.println("来往类型————-" + vo.type);
		switch (vo.type) {
		case 1:v = new ActionType1(context, vo,act);break;
		case 2:v = new ActionType1(context, vo,act);break;
		case 3:v = new ActionType1(context, vo,act);break;
		case 4:v = new ActionType1(context, vo,act);break;
		case 5:v = new ActionType1(context, vo,act);break;
		case 6:v = new ActionType67(context, vo,act);break;
		case 7:v = new ActionType67(context, vo,act);break;
		case 8:v = new ActionType8(context, vo,act);break;
		case 9:v = new ActionType9(context, vo,act);break;
		// Any other type, including 0 or a negative value, leaves v null, so the caller gets null
		// back and must check for it.
		default:break;
		}
		return v;
	}
}
