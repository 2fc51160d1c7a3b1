/*
 * Builds the ten choice buttons in code rather than in the layout: two horizontal rows of five
 * equal-width buttons are appended to bawola. The button equal to customer.hold is highlighted. A
 * tap changes the shared Customer in place, sends it with "update_targ" and the handler to
 * "order.action.doCustomer", and dismisses the dialog. The dialog is sized to 90 % of the screen
 * width before it is shown.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;

/**
 * "把握"对话框：从 10% 到 100% 中点选对当前目标的把握，点中即保存到 customer.hold，
 * 并把更新后的客户发给 handler。
 */
public class BawoDg {
	private Context context;
	private Dialog dialog;
	private Customer customer;
	private Handler handler;

	public BawoDg(Context context, Customer customer, Handler handler) {
		this.context = context;
		this.customer = customer;
		this.handler = handler;
	}

	public void dialog() {
		View DialogView = LayoutInflater.from(context).inflate(R.layout.bowodialog, null);
		TextView captionTv = (TextView) DialogView.findViewById(R.id.bawotvs);
		LinearLayout bawoLa = (LinearLayout) DialogView.findViewById(R.id.bawola);
		Button closeBt = (Button) DialogView.findViewById(R.id.bwDgCloseBt);
		captionTv.setText("当前把握：" + customer.hold + "%");

		// 两行，每行 5 个：10% … 50%，60% … 100%
		for (int row = 0; row < 2; row++) {
			LinearLayout rowLa = new LinearLayout(context);
			rowLa.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 1; i <= 5; i++) {
				// Example: row 1, i 3 gives (5 + 3) * 10 = 80; the value is final so each button's
				// listener keeps its own percentage.
				final int hold = (row * 5 + i) * 10;
				Button bt = new Button(context);
				bt.setText(hold + "%");
				// A hold that is not one of 10, 20, …, 100, such as 0, leaves every button
				// unhighlighted.
				if (hold == customer.hold) {
					bt.setBackgroundResource(R.drawable.mubiao_bg_hover);
					bt.setTextColor(context.getResources().getColor(R.color.contactview));
				} else {
					bt.setBackgroundResource(R.drawable.mubiao_bg);
					bt.setTextColor(context.getResources().getColor(R.color.stdgbttv));
				}
				bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The Customer object is changed before the action runs, so every holder
						// of the same reference sees the new value.
						customer.hold = hold;
						Ctrler.getInstance(null).doAction("order.action.doCustomer",
								"update_targ", customer, handler);
						Toast.makeText(context, "设置成功", 3000).show();
						dialog.dismiss();
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				lp.setMargins(4, 4, 4, 4);
				rowLa.addView(bt, lp);
			}
			bawoLa.addView(rowLa);
		}

		dialog = new Dialog(context, R.style.bklistDialog);
		dialog.setContentView(DialogView);
		// context 必须是 Activity
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = (int) (d.getWidth() * 0.9);
		p.alpha = 1.0f;
		p.dimAmount = 0.8f;
		dialog.getWindow().setAttributes(p);
		dialog.show();

		// Closing only dismisses; hold is left unchanged.
		closeBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
