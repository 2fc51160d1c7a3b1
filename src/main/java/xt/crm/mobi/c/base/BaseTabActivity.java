/*
 * Base for tab screens: it registers itself with the controller like BaseActivity, and on each
 * resume points ctrler.handler at a new handler that passes non-null message objects to
 * resumeView, then calls inintViewData.
 */
package xt.crm.mobi.c.base;

import android.app.TabActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 标签页界面基类：同 BaseActivity；显示时 inintViewData() 取数据，
 * 动作经 ctrler.handler 送回的结果交给 resumeView()。
 */
public class BaseTabActivity extends TabActivity {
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
		ctrler.setCurrentActivity(this);
		Ctrler.currentContext = this;
		ctrler.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj != null) {
					resumeView(msg.obj);
				}
			}
		};
		// Called after the handler is installed, so results it triggers reach this screen's
		// resumeView.
		inintViewData();
	}

	protected void setContent() {
	}

	public void inintViewData() {
	}

	public void resumeView(Object o) {
	}

	public void setview() {
	}
}
