package xt.crm.mobi.order.tool;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;

/** 
 * @ClassName: Anim 
 */

public class Anim {
	/** 
	 * @Title: activityStar 
	 * @Description: 开场动画 
	 * @param ctrler  
	 */ 
	public static void activityStar(Ctrler ctrler){
		// Must run right after the activity starts for the enter animation to apply.
		ctrler.currentActivity.overridePendingTransition(R.anim.activity_open_enter, 0);
	}
	/** 
	 * @Title: activityFinish 
	 * @Description: 关闭动画 
	 * @param ctrler  
	 */ 
	public static void activityFinish(Ctrler ctrler){
		ctrler.currentActivity.finish();
		// The exit animation is set after finish() so it applies to the closing activity.
		ctrler.currentActivity.overridePendingTransition(0, R.anim.activity_close_exit);
	}
}
