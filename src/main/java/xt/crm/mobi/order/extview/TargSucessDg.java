/*
 * Shows a confirmation dialog that, when accepted, records that a customer's target was reached.
 * It builds an Action and updates the customer through Ctrler's update_cus_act action with the
 * caller's handler. dialog() calls findView to bind the three buttons before sizing the window and
 * attaching listeners; the other two buttons only dismiss.
 */
package xt.crm.mobi.order.extview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.tool.FildFunc;

public class TargSucessDg{
	private Context context;
	private Dialog dialog;
	private Button yesBt;
	private Button noBt;
	private Button closeBt;
	private Customer customer;
	private Handler handler;

	public TargSucessDg(Context context, Customer customer, Handler handler) {
		this.handler = handler;
		this.context = context;
		this.customer = customer;
	}

	public void dialog() {
		View DialogView = LayoutInflater.from(context).inflate(
				R.layout.targsucessdg, null);
		findView(DialogView);
		dialog = new Dialog(context, R.style.bklistDialog);
		dialog.setContentView(DialogView);

		// Requires an Activity context for this cast; the window is 90% of the display width, e.g.
		// 720 px gives 648.
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow()
				.getAttributes();
		p.width = (int) (d.getWidth() * 0.9);
		p.alpha = 1.0f;
		p.dimAmount = 0.8f;
		dialog.getWindow().setAttributes(p);
		dialog.show();

		yesBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// act.memo copies targ2 before targ2 is cleared below, so this order matters.
				// scolevel rises by 10, e.g. a stored 20 becomes 30, and Integer.valueOf throws
				// NumberFormatException if the filtered text is not an integer. hold goes back to
				// 10, and st1 and st2 both get the current time in epoch seconds.
				Action act = new Action();
				act.memo = customer.targ2;
				act.title = "目标达成";
				customer.scolevel = Integer.valueOf(FildFunc.showFilter(
						customer, "scolevel", 0)) + 10;
				customer.targ2 = "";
				customer.hold = 10;
				act.type = 9;
				act.cu_id = customer.id;
				act.scu_id = customer.sid;
				act.st1 = System.currentTimeMillis() / 1000 + "";
				act.status = 2;
				act.st2 = System.currentTimeMillis() / 1000 + "";

				Ctrler.getInstance(null).doAction("order.action.doCustomer",
						"update_cus_act", customer, act, handler);

				// The dialog closes right after dispatch, without waiting for the handler.
				dialog.dismiss();

			}
		});

		noBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		closeBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void findView(View DialogView) {
		yesBt = (Button) DialogView.findViewById(R.id.dgStarYes);
		noBt = (Button) DialogView.findViewById(R.id.dgStarNo);
		closeBt = (Button) DialogView.findViewById(R.id.bwDgCloseBt);
	}
}
