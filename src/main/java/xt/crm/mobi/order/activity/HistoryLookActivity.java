/*
 * Shows one history action of a customer and lets the user open the customer, edit the action or
 * delete it. The action and customer come from the "parm" map in the launching intent. setContent
 * wires the buttons once. onResume reads the map again each time the screen returns, reloads the
 * action from the database through ActiDAO and rebuilds the detail view with
 * ActionType.getActionView. Edit opens HistoryEditActivity with request code 11. Delete removes
 * the row and returns result 11 so the list that opened this screen can reload.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.SQLException;
import java.util.HashMap;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.dao.ActiDAO;
import xt.crm.mobi.order.tool.ActionType;

public class HistoryLookActivity extends BaseActivity {
	Button edit;
	Button del;
	Button returnBt;
	LinearLayout linearLayout;
	TextView cu_name;
	Intent intent;
	/**
	 * Filled in onResume, so the click listeners always work on the action and customer loaded
	 * most recently.
	 */
	Action action;
	Customer customer;
	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.historylook);
		intent = this.getIntent();
		linearLayout = (LinearLayout) findViewById(R.id.historylook_layout);
		cu_name = (TextView) findViewById(R.id.tvxing);
		edit = (Button) findViewById(R.id.actionlook_edit);
		del = (Button) findViewById(R.id.actionlook_del);
		returnBt = (Button) findViewById(R.id.actioneditBt);
		
		returnBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		cu_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ctrler.dropTo(CustView.class,customer);
			}
		});
		edit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				HashMap<String, Object> parm = new HashMap<String, Object>();
				// The editor gets act 2, while History_gr opens this screen with act 1. The value
				// travels inside the parm map to the target.
				parm.put("act", 2);
				parm.put("bean", action);
				parm.put("customer",customer);
				ctrler.dropToForResult(HistoryEditActivity.class, parm, 11);
			}
		});
		del.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				 // The dialog is built on Ctrler.currentActivity, not on this activity directly.
				 new AlertDialog.Builder(Ctrler.currentActivity)
		            .setIcon(null)
		            .setTitle("删除")
		            .setMessage("确认删除？")
		            .setPositiveButton("删除",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The delete runs only from the positive button. The negative button
							// does nothing, and the dialog simply closes.
							ActiDAO actiDAO = new ActiDAO(HistoryLookActivity.this);
							actiDAO.del(action);
							// Sends result 11 with the original intent. The caller reloads its
							// list when it gets back the request code it used.
							HistoryLookActivity.this.setResult(11,intent);
							HistoryLookActivity.this.finish();
						}
		            })
		            .setNegativeButton("取消",new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int which) {
		              }
		            })
		            .create()
		            .show();
			}
		});
		// Replaces the controller's shared handler with one that takes no action, so messages sent
		// to ctrler.mHandler while this screen owns it are ignored.
		ctrler.mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The intent must carry a parm map with "act", "bean" and "customer". Without extras, or
		// without "act", this line or the unboxing of act throws a NullPointerException.
		HashMap<String, Object> map = (HashMap<String, Object>) getIntent()
				.getExtras().getSerializable("parm");
		int act = (Integer) map.get("act");
		action = (Action) map.get("bean");
		customer = (Customer) map.get("customer");
		cu_name.setText(customer.name);
		ActiDAO actiDAO=new ActiDAO(this);
		try {
			// Reloads the action's fields from the database. If an SQLException occurs, it is
			// printed and the copy passed in is shown instead.
			actiDAO.DAO.refresh(action);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The edit button is hidden for types 1 to 7 and 9. Nothing makes it visible again, so
		// once hidden it stays hidden for the life of this activity.
		if (action.type==6 || action.type==7||action.type==2||action.type==1||action.type==3||action.type==4||action.type==5||action.type==9) {
			edit.setVisibility(View.GONE);
		}
		// Clears the layout first so that a repeated onResume replaces the detail view instead of
		// stacking another copy.
		linearLayout.removeAllViews();
		linearLayout.addView(ActionType.getActionView(this, action, act));
	}
}
