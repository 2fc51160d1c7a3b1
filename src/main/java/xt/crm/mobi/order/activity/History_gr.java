/*
 * A paged list of the history actions of CustView.customer. Each load calls ctrler.doAction with
 * code 3, the customer id and mCurrent. The handler takes a HashMap holding "listitems" and
 * "all_count", swaps it into the adapter and removes the loading footer. When the list stops
 * scrolling at its last row, the footer comes back and a larger load is sent. Tapping a row opens
 * HistoryLookActivity with request 11, and a return with request code 11 or 12 reloads the list.
 * The add icon opens an ActionDg dialog. After that, the next non-null message also sends code 7
 * to CustView.handlers.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.extview.ActionDg;
import xt.crm.mobi.order.extview.History_grAdapter;
import xt.crm.mobi.order.tool.Anim;

public class History_gr extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * Replaced as a whole on each result, and adapter.list is pointed at the new list.
	 */
	ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>();

	ImageView actionadd;
	ListView listview;
	Handler handler;
	private History_grAdapter adapter;
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;

	/**
	 * One past the index of the last visible row, updated on every scroll.
	 */
	private int mLastItem = 0;
	/**
	 * Starts at 10 and is overwritten with all_count after each load.
	 */
	private int mCount = 10;
	/**
	 * Sent as the last argument of every load request. It starts at 100 and grows by 100 each time
	 * the list is scrolled to its end.
	 */
	private int mCurrent = 100;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * The total count from the latest result. Another page is only requested while it is a
	 * multiple of 100.
	 */
	private int all = 0;
	/**
	 * Set when the add dialog opens, and cleared by the first non-null message after that.
	 */
	private boolean isAdd = false;

	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.history_gr);
		findViewId();
		onClick();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null) {
					// The first message after an add also sends code 7 with the customer id to
					// CustView.handlers, whatever the message holds.
					if(isAdd){
						ctrler.doAction("order.action.doAction", CustView.handlers,7,CustView.customer.id);
						isAdd = false;
					}
					// Only HashMap payloads update the list. Any other non-null object only
					// triggers the add step above.
					if (msg.obj.getClass().getSimpleName().equals("HashMap")) {
						listitems.clear();
						HashMap<String, Object> item = (HashMap<String, Object>) msg.obj;
						listitems = (ArrayList<HashMap<String, Object>>) item
								.get("listitems");
						adapter.list = listitems;
						// The footer comes off once data arrives, and onScrollStateChanged adds it
						// again before the next request.
						listview.removeFooterView(loadingLayout);
						// Selects row mLastItem, the first row past those that were visible before
						// the reload.
						listview.setSelection(mLastItem);
						adapter.notifyDataSetChanged();
						// The same value is read twice. "all" needs it stored as an Integer, while
						// mCount parses its text form.
						all = (Integer) item.get("all_count");
						mCount = Integer.parseInt(item.get("all_count").toString());
					}
				}
			}
		};
		initList();

	}

	private void onClick() {
		actionadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isAdd = true;
				ActionDg actionDg = new ActionDg(History_gr.this,CustView.customer,handler);
				actionDg.dialog();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The loading footer sits at position listitems.size(), so this guard ignores taps
				// on it.
				if (listitems.size() > position) {
					HashMap<String, Object> parm = new HashMap<String, Object>();
					parm.put("bean", listitems.get(position).get("bean"));
					parm.put("customer", CustView.customer);
					parm.put("act", 1);
					ctrler.dropToForResult(HistoryLookActivity.class, parm, 11);
					Anim.activityStar(ctrler);
				}
			}
		});
	}

	private void findViewId() {
		actionadd = (ImageView) findViewById(R.id.actionadd);
		// Builds the loading footer: a progress bar beside a text label, centred in an outer
		// layout.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);
		TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		listview = (ListView) findViewById(R.id.actionlist);
		adapter = new History_grAdapter(this);
		// The footer is added before setAdapter, which older Android versions require for a footer
		// to be shown.
		listview.addFooterView(loadingLayout);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("history_gr__return"+requestCode);
		// Request codes 11 and 12 both reload the whole list, whatever the result code.
		if (requestCode == 11) {
			initList();
		}if (requestCode == 12) {
			initList();
		}
	}
	
	public void initList(){
		ctrler.doAction("order.action.doAction", handler,3,CustView.customer.id,mCurrent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, if firstVisibleItem is 5 and 8 rows are visible, mLastItem becomes 13.
		mLastItem = firstVisibleItem + visibleItemCount;
		System.out.println("条数"+firstVisibleItem+"  "+visibleItemCount+"  "+totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		System.out.println(""+scrollState+0+"什么时候改变   "+mLastItem+"   "+adapter.list.size());
		// For example, with 100 rows loaded and all_count 100, idling at row 100 passes 100 <= 100
		// and 100 % 100 == 0. The footer returns and mCurrent becomes 200. With all_count 137, the
		// toast is shown instead. An all of 0 also counts as a multiple of 100.
		if (mLastItem == adapter.list.size() && scrollState == SCROLL_STATE_IDLE) {
			if (adapter.list.size() <= mCount) {
				if(all%100 == 0){
					listview.addFooterView(loadingLayout);
					mCurrent += 100;
					ctrler.doAction("order.action.doAction", handler,3,CustView.customer.id,mCurrent);
				}else{
					Toast.makeText(this, "已全部加载完", 2000).show();
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Runs the exit animation and then lets the default back handling finish the activity.
			Anim.activityFinish(ctrler);
		}
		return super.onKeyDown(keyCode, event);
	}
}
