/*
 * Shows the full action history of the customer passed in the "parm" extras. initList sends code 3
 * with the customer id and -1 through ctrler. The handler, also installed as ctrler.mHandler,
 * passes non-null results to initView. initView builds a new adapter, shows the total count and
 * splits the customer name across two labels. The list loads from setContent, again on every
 * onResume, and after returning from request 11, the add screen.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.tool.History_gr_listAdapter;

public class History_gr_list extends BaseActivity {
	TextView xname;
	TextView name;
	TextView actionadd;
	private Button returnBt;
	TextView all_count;
	ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>();
	ListView listview;
	Customer customer;
	Handler handler;

	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.history_grlist);
		// Without extras, customer stays null, and the customer.id read in initList then throws.
		if(this.getIntent().getExtras()!=null){
			HashMap<String, Object> parm = (HashMap<String, Object>) this.getIntent().getExtras().getSerializable("parm");
			customer = (Customer) parm.get("customer");
		}

		View back = findViewById(R.id.imageView2);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back icon returns result 11 with this screen's own intent. The return button
				// below finishes without setting a result.
				History_gr_list.this.setResult(11,
						History_gr_list.this.getIntent());
				History_gr_list.this.finish();
			}
		});

		listview = (ListView) findViewById(R.id.actionlist);
		xname = (TextView) findViewById(R.id.tvxing);
		name = (TextView) findViewById(R.id.tvming);
		xname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ctrler.dropTo(CustView.class, customer);
			}
		});
		name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ctrler.dropTo(CustView.class, customer);
			}
		});
		all_count = (TextView) findViewById(R.id.all_count);
		actionadd = (TextView) findViewById(R.id.actionadd);
		returnBt = (Button) findViewById(R.id.historylistBt);
		returnBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				History_gr_list.this.finish();
			}
		});
		actionadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> parm = new HashMap<String, Object>();
				parm.put("customer", customer);
				ctrler.dropToForResult(HistoryAddActivity.class, parm, 11);
			}
		});
		all_count.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Assigned to both fields, so replies sent to the controller's shared handler also reach
		// initView.
		ctrler.mHandler = handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null) {
					initView(msg);
				}
			}
		};
		initList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen becomes visible again, for example after the customer view
		// opened from the name labels.
		initList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11) {
			initList();
		}
	}

	public void initList() {
		// Passes -1 as the last argument, where History_gr passes its page value mCurrent.
		ctrler.doAction("order.action.doAction", handler,3,customer.id,-1);
	}

	private void initView(Message msg) {
		if (msg.obj.getClass().getSimpleName().equals("HashMap")) {
			listitems.clear();
			HashMap<String, Object> item = (HashMap<String, Object>) msg.obj;
			listitems = (ArrayList<HashMap<String, Object>>) item
					.get("listitems");
			all_count.setText("共" + item.get("all_count") + "条");
			// A new adapter is set on each result instead of updating the old one, so the list
			// shows the latest rows from the top.
			History_gr_listAdapter adapter = new History_gr_listAdapter(this,
					listitems);
			listview.setAdapter(adapter);
			// Splits the name after its first character: "ABC" gives "A" and "BC". An empty name
			// makes substring throw.
			xname.setText(customer.name.substring(0, 1));
			name.setText(customer.name.substring(1));
		}
	}

}
