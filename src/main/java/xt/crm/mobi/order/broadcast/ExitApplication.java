package xt.crm.mobi.order.broadcast;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的界面，退出时逐个关闭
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

	// 关闭所有登记的界面
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
