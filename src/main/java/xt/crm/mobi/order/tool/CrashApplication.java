/*
 * Application subclass that, when the process starts, gets the CrashHandler singleton and
 * initialises it with the application context.
 */
package xt.crm.mobi.order.tool;

import android.app.Application;

public class CrashApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("--------sadfadsfadsfasdfasfd---------------------------");
		//初始化一个CrashHandler
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
	}

}
