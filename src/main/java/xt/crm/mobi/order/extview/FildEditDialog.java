/*
 * Each call builds a new EditText and stores it in the static edit, replacing the previous one, so
 * the value read after saving comes from the latest dialog. The customer changes only when OK is
 * pressed; cancel leaves it untouched.
 */
package xt.crm.mobi.order.extview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.tool.FildFunc;

/**
 * 修改客户的一个字段（name、com、headship）：弹框里一个输入框，确定后写入客户并保存（doSaveFild）。
 * 保存结束时 ctrler.handler 收到 93，custViewHead 由此刷新，并从 edit 读新值。
 */
public class FildEditDialog {
	public static EditText edit;

	public static void show(Context context, final Customer customer, final String fild) {
		View layout = LayoutInflater.from(context).inflate(R.layout.fildeditdialog, null);
		LinearLayout llayout = (LinearLayout) layout.findViewById(R.id.linearlayout);
		edit = new EditText(context);
		// Prefilled with the field's current display value.
		edit.setText(FildFunc.showFilter(customer, fild, 0));
		llayout.addView(edit);
		new AlertDialog.Builder(context).setTitle("请输入" + customer.fildNames.get(fild))
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The trimmed text is written into the customer object before the save is
						// started, so the in-memory customer changes whatever the save's outcome.
						customer.setval(fild, edit.getText().toString().trim());
						Ctrler.getInstance(null).doAction("order.action.doSaveFild", customer);
					}
				}).setNegativeButton("取消", null).create().show();
	}
}
