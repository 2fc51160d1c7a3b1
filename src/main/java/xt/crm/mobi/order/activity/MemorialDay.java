/*
 * Shows the current customer's memorial days as a list, keyed by CustView.customer.id. setContent
 * builds the layout, binds the views and the new-entry button, and installs ctrler.mHandler to
 * bind a list reply into the ListView. Only after that does it call init(), which sends the
 * "select_cus" request. The handler field is passed to every MemdAdapter and to the MemDg dialog.
 * A reply on that handler also fires a ctrler action with code 7 before the list is rebound. An
 * empty list shows the wuIv image instead of rows.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Memday;
import xt.crm.mobi.order.extview.MemDg;
import xt.crm.mobi.order.extview.MemdAdapter;
import xt.crm.mobi.order.tool.Anim;

public class MemorialDay extends BaseActivity{
	//纪念日 逻辑实现
	private Button newBt;
	private ListView lv;
	private ImageView wuIv;
	/**
	 * Any non-null obj is cast straight to List<Memday>, so only a list may be attached to
	 * messages sent here; a null obj is ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.obj != null){
				ctrler.doAction("order.action.doAction", CustView.handlers, 7, CustView.customer.id);
				List<Memday> items =  (List<Memday>) msg.obj;
				if(items.size() == 0){
					wuIv.setVisibility(View.VISIBLE);
				}else{
					wuIv.setVisibility(View.GONE);
				}
				// Each reply replaces the adapter with a new one and hands it this same handler,
				// so the list can be rebound again from whatever is sent back to it.
				lv.setAdapter(new MemdAdapter(MemorialDay.this,items,handler));
			}
		};
	};
	
	@Override
	@SuppressLint("HandlerLeak")
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.memorialday);
		getViewFindById();
		listener();
		// Set before init() sends the select, so the reply is handled here; a non-list obj is
		// ignored.
		ctrler.mHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.obj instanceof List){
					List<Memday> items =  (List<Memday>) msg.obj;
					if(items.size() == 0){
						wuIv.setVisibility(View.VISIBLE);
					}else{
						wuIv.setVisibility(View.GONE);
					}
					lv.setAdapter(new MemdAdapter(MemorialDay.this,items,handler));
				}
			};
		};
		init();
	}

	public void init(){
		try {
			// Blocks the calling thread for 300 ms before the select request goes out. An
			// interrupt only prints the trace, and the request is still sent.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ctrler.doAction("order.action.doMemoday", "select_cus",CustView.customer.id);
	}
	public void getViewFindById() {
		newBt = (Button) findViewById(R.id.memdBt);
		lv = (ListView) findViewById(R.id.memdLv);
		wuIv = (ImageView) findViewById(R.id.memdwuIv);
	}

	public void listener() {
		newBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog receives this activity's handler, the same one that rebinds the list.
				MemDg memdg = new MemDg(MemorialDay.this,handler,null);
				memdg.dialog();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After any returned result, ctrler.mHandler becomes a handler that drops every message,
		// so later list replies no longer update this screen.
		ctrler.mHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
			}
		};
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Anim.activityFinish runs first, and the key event still reaches super.onKeyDown.
			Anim.activityFinish(ctrler);
		}
		return super.onKeyDown(keyCode, event);
	}
}
