/*
 * Keeps one lazily created instance that collects Activity references in a list. addActivity
 * appends each call's argument, so adding the same activity twice stores it twice.
 */
package xt.crm.mobi.order.broadcast;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的界面
 */
public class ExitApplication {

	private List<Activity> activityList = new LinkedList<Activity>();
	private static ExitApplication instance;

	private ExitApplication() {
	}

	// 单例
	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	// 添加界面
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
}
