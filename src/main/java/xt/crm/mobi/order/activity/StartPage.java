/*
 * Splash screen: after the layout shows, a one-second Timer builds a BaseSP from the controller,
 * runs startSelecter and closes this activity.
 */
package xt.crm.mobi.order.activity;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.tool.BaseSP;

public class StartPage extends BaseActivity {

	@Override
	protected void setContent() {
		super.setContent();
		this.setContentView(R.layout.startpage);
		startAfterDelay(0);
		ctrler.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};

	}

	private void startAfterDelay(int value) {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				BaseSP bSP = new BaseSP(ctrler);
				bSP.startSelecter();
				finish();
			}
		};
		new Timer().schedule(task, 1000);
	}
}
