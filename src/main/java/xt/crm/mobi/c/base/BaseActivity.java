/*
 * Sets up each screen: the shared controller is fetched and this screen is registered before the
 * subclass's setContent runs.
 */
package xt.crm.mobi.c.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * 界面基类：onCreate 时取得控制器、登记当前界面，再由子类 setContent() 设置内容。
 */
public class BaseActivity extends Activity {
	protected Ctrler ctrler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctrler = Ctrler.getInstance(this);
		ctrler.setCurrentActivity(this);
		Ctrler.currentContext = this;
		setContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers again, since another screen may have taken the single current slot while this
		// one was hidden.
		ctrler.setCurrentActivity(this);
		Ctrler.currentContext = this;
	}

	protected void setContent() {
	}
}
