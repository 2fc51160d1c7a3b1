/*
 * Runs an action off the calling thread: execute makes sure the shared Ctrler has a handler, then
 * a new thread sends one message code, runs the overridable actionRun, and sends another.
 */
package xt.crm.mobi.c.base;

import android.app.Activity;

public class BaseAction {
	public Ctrler ctrler;

	public BaseAction() {
		ctrler = Ctrler.getInstance(null);
	}
	
	@Deprecated
	public BaseAction(Activity act) {
		ctrler = Ctrler.getInstance(act);
	}

	public void execute(final Object... params) {
		if (ctrler.handler == null) {
			ctrler.setHandler();
		}
		new Thread() {
			public void run() {
				ctrler.sendMsg(92);
				actionRun(params);
				ctrler.sendMsg(93);
			}
		}.start();
	}

	public void actionRun(Object... params) {
		ctrler.sendMsg(94);
	}
}
