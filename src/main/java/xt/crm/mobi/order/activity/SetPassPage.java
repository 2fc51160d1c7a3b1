/*
 * Shows the set-password layout and installs a handler that toasts the text of each message's obj
 * on the controller's current activity; obj must not be null.
 */
package xt.crm.mobi.order.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;

public class SetPassPage extends BaseActivity {
	@Override
	protected void setContent() {
		super.setContent();
		this.setContentView(R.layout.setpasspage);
		ctrler.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast.makeText(ctrler.getCurrentActivity(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
		};
	}
}
