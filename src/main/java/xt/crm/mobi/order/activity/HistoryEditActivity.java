/*
 * Displays a customer's name and a view for one Action built by ActionType.getActionView from the
 * intent's "parm" map. setContent only binds the layout and the back button; onResume reads
 * "bean", "customer" and "act" and rebuilds the container each time the screen returns to the
 * foreground.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.tool.ActionType;

/**
 * 编辑历史
 */
public class HistoryEditActivity extends BaseActivity {

	Intent intent;
	private Button returnBt;
	private TextView name;
	Action action;
	HashMap<String, Object> map=null;
	Customer customer;
	LinearLayout linearLayout;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.historyedit);
		
		intent = getIntent();
		name = (TextView) findViewById(R.id.name);
		returnBt =  (Button) findViewById(R.id.historyeditBt);
		returnBt.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		linearLayout = (LinearLayout) findViewById(R.id.historyedit_layout);
		

		ctrler.mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
			}
		};
	}
	
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onResume() {
		super.onResume();
		
		// Requires extras holding a "parm" map with "bean", "customer" and an Integer "act"; a
		// missing map, customer or act fails here, because each is dereferenced or unboxed.
		map = (HashMap<String, Object>)getIntent().getExtras().getSerializable("parm");
		action = (Action) map.get("bean");
		customer = (Customer) map.get("customer");
		name.setText(customer.name);
		int act = (Integer)map.get("act");
		
		// Clearing first keeps repeated resumes from stacking a second action view.
		linearLayout.removeAllViews();
		linearLayout.addView(ActionType.getActionView(this, action, act));
		
	}
	
}
