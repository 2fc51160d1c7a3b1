/*
 * Lists customers so the user can pick recipients for a business card sent by SMS (type 0) or
 * e-mail (any other type), with a search box that runs a new query on each text change. Each query
 * goes through "order.action.doCustomer" with "select" and a filter. The List<Customer> reply
 * arrives on ctrler.mHandler, which stores it in list and rebuilds the ListView adapter. Picks are
 * kept in the static relectMap. It is replaced by an empty map on start, on resume and on every
 * search, so a new result never carries old picks. The send button passes type, relectMap and the
 * stored card text for that type to "order.action.doUserSet".
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.extview.CusSelectAdapter;
import xt.crm.mobi.order.tool.Anim;

/**
 * 客户列表选择页面
 */
public class CusSelect extends BaseActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Public static and read by the send action; every reset replaces it with a new empty map
	 * rather than clearing it.
	 */
	public static Map<Integer, Customer> relectMap = new HashMap<Integer, Customer>();// 选中的联系人
	private ListView listView;// 显示客户的数据View
	private Button returnBt, sentBt;// 返回，发送按钮
	private EditText searchEt;// 搜索框
	private TextView titleTv;// 标题
	private boolean search = false;// 是否可以搜索
	private static List<String> war = new ArrayList<String>();
	// 0 短信 1邮件
	private int type = 0;
	private Map<String, List<String>> map = null;
	// 定义数据列表
	private List<Customer> list = new ArrayList<Customer>();

	private static int count = 0;
	// 定义数据进度
	private ProgressDialog pdialog, pdialogAdd;

	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.cusselect);
		getById();
		// getExtras() must be non-null here; when the "parm" extra is present it is an Integer
		// that selects SMS (0) or e-mail (any other value) and sets the matching title.
		if (getIntent().getExtras().getSerializable("parm") != null) {
			type = (Integer) getIntent().getExtras().getSerializable("parm");
			titleTv.setText(type == 0 ? "名片短信" : "名片邮件");
		}
		// Every doCustomer reply comes here; a null obj is ignored, so the previous list stays on
		// screen.
		ctrler.mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null) {
					list = (List<Customer>) msg.obj;
					adapter(list);
				}
			}
		};
		// Runs after mHandler is installed, so the reply to the first unfiltered query reaches the
		// handler above.
		inintViewData();

	}

	public void adapter(List<Customer> list) {

		// An empty result still gets an adapter, so the list is cleared and the toast is shown as
		// well; 3000 is passed as the toast duration.
		if (list.size() == 0) {
			Toast.makeText(this, "没有查到相应的联系人", 3000).show();
		}
		Date date = new Date();
		System.out.println("++++++++init++++++++++++++++++++");
		System.out.println(date);
		System.out.println(System.currentTimeMillis());
		// The third argument is true only in SMS mode (type 0).
		listView.setAdapter(new CusSelectAdapter(this, list, type == 0));
		System.out.println("++++++++initsucess++++++++++++++++++++");
		System.out.println(date);
		System.out.println(System.currentTimeMillis());
	}

	/**
	 * 控件查找
	 */
	public void getById() {
		listView = (ListView) findViewById(R.id.cusseLv);
		titleTv = (TextView) findViewById(R.id.cussttitle);

		searchEt = (EditText) findViewById(R.id.cussesearchet);
		searchEt.addTextChangedListener(this);
		returnBt = (Button) findViewById(R.id.cusstreturnBt);
		returnBt.setOnClickListener(this);

		sentBt = (Button) findViewById(R.id.cusstsendBt);
		sentBt.setOnClickListener(this);
	}

	public void inintViewData() {
		relectMap = new HashMap<Integer, Customer>();
		ctrler.doAction("order.action.doCustomer", "select", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("------------------");
		// On resume, picks are discarded and the last fetched list is bound again, so the page
		// comes back with nothing selected.
		relectMap = new HashMap<Integer, Customer>();
		listView.setAdapter(new CusSelectAdapter(this, list, type == 0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.cusstreturnBt:
			Anim.activityFinish(ctrler);
			break;
		case R.id.cusstsendBt:
			System.out.println("===========================");
			// Sending requires at least one selected customer; the card text from shared
			// preferences (mb_sms for SMS, mb_email for e-mail) goes along with the type.
			if (relectMap.size() != 0) {
				System.out.println("__________");
				ctrler.doAction("order.action.doUserSet", "user_sms_email", type,
						CusSelect.relectMap, ctrler.sp.getString(type == 0 ? "mb_sms" : "mb_email", ""));

			} else {
				Toast.makeText(this, "请选择客户。", 3000).show();
			}
			break;
		default:
			break;
		}

	}

	// 搜索框的文字变化
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Every keystroke starts a new query; a blank or whitespace-only box queries with an empty
	 * filter, which is the same call inintViewData uses.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		search = true;
		// Picks are dropped before the new query because the result list that they referred to
		// will be replaced.
		relectMap = new HashMap<Integer, Customer>();
		// The text is trimmed, so a box holding only spaces sends the same empty filter as the
		// first load.
		String str = searchEt.getText().toString().trim();
		if (!str.equals("")) {
			ctrler.doAction("order.action.doCustomer", "select", str);
		} else {
			ctrler.doAction("order.action.doCustomer", "select", "");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("-----------fgfgfdsgfdsg-----------------");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Anim.activityFinish(ctrler);
		}
		return super.onKeyDown(keyCode, event);
	}

}
