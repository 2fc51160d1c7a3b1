/*
 * Edits the tag data stored in the current customer's mark string. getById splits the mark JSON
 * into the three shared objects jsonM, jsonX and jsonT, then builds five tabs, each hosting its
 * own child activity; init then fills a BiaoQianLt view from the same objects. The static handler
 * lets other classes redraw one part of that view by message code. Saving merges the three objects
 * back into the mark, sends the "order.action.doMark" action, and handlers closes the screen once
 * code 93 comes back. getById must run before init, because init uses the views that getById looks
 * up.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseTabActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.v.extview.BiaoQianLt;

public class BiaoQianExit extends BaseTabActivity implements View.OnClickListener {
	private TextView user;
	private Button saveBt, returnBt;
	private LinearLayout lt;
	/**
	 * These are static so that the tab activities can read and change the same objects;
	 * BiaoQianExitFamily, for example, works on jsonT directly.
	 */
	public static JSONObject jsonM = new JSONObject(), jsonX = new JSONObject(), jsonT = new JSONObject();
	private TabHost myTab;
	private TabWidget myWidget;

	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.biaoqianexit);
		getById();
		// Kept in the static context field because the static handler and the save toast need a
		// Context that is not tied to a particular instance.
		context = getApplicationContext();
		init();
		ctrler.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A Customer delivered to this handler becomes the shared CustView.customer that
				// getById and save read.
				if (msg.obj instanceof Customer) {
					CustView.customer = (Customer) msg.obj;
				}
			}
		};
	}

	public void getById() {
		// A null or empty mark resets all three objects, so tags loaded for an earlier customer
		// are not carried over.
		if (CustView.customer.mark == null || CustView.customer.mark.equals("")) {
			jsonM = new JSONObject();
			jsonX = new JSONObject();
			jsonT = new JSONObject();
		} else {
			JSONObject json;
			try {
				System.out.println("BiaoQianExit -- mark--" + CustView.customer.mark);
				json = new JSONObject(CustView.customer.mark);
				// A missing or null key gives an empty object, so a mark of {"M":{...}} leaves
				// jsonX and jsonT empty.
				jsonM = new JSONObject(json.isNull("M") ? "{}" : json.getString("M"));
				jsonX = new JSONObject(json.isNull("X") ? "{}" : json.getString("X"));
				jsonT = new JSONObject(json.isNull("T") ? "{}" : json.getString("T"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		System.out.println("josM" + jsonM);
		System.out.println("jost" + jsonT);
		System.out.println("josX" + jsonX);
		returnBt = (Button) findViewById(R.id.returnBqeIv);
		saveBt = (Button) findViewById(R.id.saveBqeBt);
		saveBt.setOnClickListener(this);
		returnBt.setOnClickListener(this);
		lt = (LinearLayout) findViewById(R.id.bqEditLt);
		user = (TextView) findViewById(R.id.nameBqeTv);
		myTab = getTabHost();
		myTab.setup(getLocalActivityManager());
		
		myWidget = myTab.getTabWidget();
		// Inflating with attachToRoot false gives the indicator the tab widget's layout parameters
		// without adding it to the widget; it is added later by setIndicator.
		RelativeLayout tabIndicator1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabcustview1, myWidget, false);
		// This relies on the second child of the tabcustview1 layout being the label's TextView.
		TextView tvTab1 = (TextView) tabIndicator1.getChildAt(1);
		tvTab1.setText("喜好");


		RelativeLayout tabIndicator2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabcustview1, myWidget, false);
		TextView tvTab2 = (TextView) tabIndicator2.getChildAt(1);
		tvTab2.setText("家庭");

		RelativeLayout tabIndicator3 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabcustview1, myWidget, false);
		TextView tvTab3 = (TextView) tabIndicator3.getChildAt(1);
		tvTab3.setText("价值");

		RelativeLayout tabIndicator4 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabcustview1, myWidget, false);
		TextView tvTab4 = (TextView) tabIndicator4.getChildAt(1);
		tvTab4.setText("禁忌");

		RelativeLayout tabIndicator5 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tabcustview1, myWidget, false);
		TextView tvTab5 = (TextView) tabIndicator5.getChildAt(1);
		tvTab5.setText("体貌");

		// The tabs are added in this order, and their positions 0 to 4 are the values the "tab"
		// extra can select.
		myTab.addTab(myTab.newTabSpec("喜好").setContent(new Intent(this, BiaoQianExitLove.class)).setIndicator(tabIndicator1));
		myTab.addTab(myTab.newTabSpec("家庭").setContent(new Intent(this, BiaoQianExitFamily.class)).setIndicator(tabIndicator2));
		myTab.addTab(myTab.newTabSpec("价值").setContent(new Intent(this, BiaoQianExitPrice.class)).setIndicator(tabIndicator3));
		myTab.addTab(myTab.newTabSpec("禁忌").setContent(new Intent(this, BiaoQianExitJinji.class)).setIndicator(tabIndicator4));
		myTab.addTab(myTab.newTabSpec("体貌").setContent(new Intent(this, BiaoQianExitFeature.class)).setIndicator(tabIndicator5));
		if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("tab") != null) {
			// The "tab" extra must be an Integer, since it is cast and unboxed here.
			int tab = (Integer) getIntent().getExtras().getSerializable("tab");
			myTab.setCurrentTab(tab);
		}

	}

	/**
	 * These fields are static because the static handler cannot reach instance fields; a message
	 * that arrives before init has run finds bqlt null.
	 */
	private static BiaoQianLt bqlt;
	private static Context context;
	public static List<String> list;

	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			/**
			 * 0：刷新嗜好 1：刷新家庭 2：刷新体貌 3：刷新价值 4：刷新禁忌
			 */
			System.out.println("----------------" + msg.what);
			// Cases 3 and 4 call static BiaoQianLt methods, passing the saved application context
			// instead of the view.
			switch (msg.what) {
			case 0:
				bqlt.initX(jsonX, jsonM);
				break;
			case 1:
				System.out.println("----------------");
				bqlt.initT(jsonT);
				break;
			case 2:
				bqlt.initTimao(jsonM);
				break;
			case 3:
				BiaoQianLt.setLtPrice(jsonM, 14, 7, context);
				break;
			case 4:
				BiaoQianLt.setLtJinji(jsonT, 21, 15, context);
				break;
			default:
				break;
			}
		};
	};

	public void init() {
		user.setText(CustView.customer.name);
		System.out.println(jsonM.toString() + "  " + jsonX.toString());
		list = Arrays.asList(getResources().getStringArray(R.array.mark));

		// A fresh BiaoQianLt replaces the static reference each time the screen is built, so the
		// static handler always redraws the newest one.
		bqlt = new BiaoQianLt(this, null);
		bqlt.initT(jsonT);
		bqlt.initX(jsonX, jsonM);
		BiaoQianLt.setLtPrice(jsonM, 14, 7, context);
		bqlt.initTimao(jsonM);
		BiaoQianLt.setLtJinji(jsonT, 21, 14, context);
		lt.addView(bqlt);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnBqeIv:
			Anim.activityFinish(ctrler);
			break;

		case R.id.saveBqeBt:
			JSONObject json = new JSONObject();
			try {
				// The objects are nested under the same "M", "X" and "T" keys that getById reads,
				// so a saved mark loads back the same way.
				json.put("M", jsonM);
				json.put("X", jsonX);
				json.put("T", jsonT);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The mark is written into the customer before the action is sent, so the action
			// carries the updated tags.
			CustView.customer.mark = json.toString();
			ctrler.doAction("order.action.doMark", CustView.customer,
					handlers);

		default:
			break;
		}
	}

	public Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("----------------" + msg.what);
			switch (msg.what) {
			// Code 93 is handled here as a successful save: a toast is shown and the screen
			// closes.
			case 93:
				Toast.makeText(context, "保存成功", 3000).show();
				Anim.activityFinish(ctrler);
				break;

			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the animation helper and still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Anim.activityFinish(ctrler);
		}
		return super.onKeyDown(keyCode, event);
	}

}
