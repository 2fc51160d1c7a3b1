/*
 * A shared singleton links screens and actions. Screens register themselves as the current
 * activity, actions are looked up by class name and run with doAction, and results flow back
 * through mHandler (returnResult) or handler (sendMsg). The navigation methods all start from
 * currentActivity, so a screen must have registered first.
 */
package xt.crm.mobi.c.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Properties;

/**
 * 控制器：界面与动作之间的单例。
 * sp 为 "UserInfo" 配置，系统参数读自 assets/system.properties。
 */
public class Ctrler {
	public static Activity currentActivity;
	public static Context currentContext;
	private static Ctrler instance;

	public SharedPreferences sp;
	/** 系统通道：动作开始92、结束93、无实现94 */
	public Handler handler;
	/** 结果通道：returnResult 的去处 */
	public Handler mHandler;
	private Context app;
	private Properties props;

	public static synchronized Ctrler getInstance(Context c) {
		if (instance == null) {
			instance = new Ctrler();
		}
		// A different application context resets the preferences and drops cached properties so
		// they reload on next use; currentContext is only filled when still empty.
		if (c != null && instance.app != c.getApplicationContext()) {
			instance.app = c.getApplicationContext();
			instance.sp = c.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
			instance.props = null;
			if (currentContext == null) {
				currentContext = c;
			}
		}
		return instance;
	}

	public String getSystemProperty(String key) {
		// Loaded once per context; if reading fails, the empty Properties is still cached, so
		// every key gives null.
		if (props == null) {
			Properties p = new Properties();
			try {
				InputStreamReader in = new InputStreamReader(app.getAssets().open("system.properties"), "UTF-8");
				p.load(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			props = p;
		}
		return props.getProperty(key);
	}

	public void setHandler() {
		handler = new Handler(Looper.getMainLooper());
	}

	public void sendMsg(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	public void returnResult(Object o) {
		if (mHandler != null) {
			Message m = mHandler.obtainMessage();
			m.obj = o;
			m.sendToTarget();
		}
	}

	public void doAction(String name, Object... args) {
		BaseAction action;
		try {
			// The name is appended to the package prefix, e.g. "order.action.doAccount" loads
			// xt.crm.mobi.order.action.doAccount; any failure to load, create or cast falls back
			// to a plain BaseAction.
			action = (BaseAction) Class.forName("xt.crm.mobi." + name).newInstance();
		} catch (Exception e) {
			action = new BaseAction();
		}
		action.execute(args);
	}

	public void jumpTo(Class<?> c) {
		currentActivity.startActivity(new Intent(currentActivity, c));
	}

	public void dropTo(Class<?> c, Serializable parm) {
		currentActivity.startActivity(parmIntent(c, parm));
	}

	public void dropToForResult(Class<?> c, Serializable parm, int requestCode) {
		currentActivity.startActivityForResult(parmIntent(c, parm), requestCode);
	}

	private Intent parmIntent(Class<?> c, Serializable parm) {
		Intent intent = new Intent(currentActivity, c);
		intent.putExtra("parm", parm);
		return intent;
	}

	public Object getBundleSeriaParm() {
		// Null when the current screen was started without extras; otherwise the "parm" extra put
		// by parmIntent.
		Bundle b = currentActivity.getIntent().getExtras();
		return b == null ? null : b.getSerializable("parm");
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity a) {
		currentActivity = a;
	}
}
