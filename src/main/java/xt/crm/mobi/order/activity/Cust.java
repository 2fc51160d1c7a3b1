/*
 * A customer page with two tabs that are swapped inside linearLt: a customer list in a CustLiear
 * view and a history list in a CustRed view. The "parm" extra decides the starting tab. A HashMap
 * opens the customer tab and queries "order.action.doGetList" with it. A null parm opens the
 * history tab and queries "order.action.doGetHistory". Customer replies go to handlers, which
 * sorts the customers by CnToSpell full spelling before giving them to custlinear. It also takes a
 * StringBuilder of text and runs it as a search. History replies go to handler, which feeds
 * custRed. The static Item and current hold state shared by all instances; they are reset to 0 and
 * NUMBER when the page is left or the customer tab is chosen.
 */
package xt.crm.mobi.order.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.extview.CustLiear;
import xt.crm.mobi.order.extview.CustRed;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.order.tool.CnToSpell;

/**
 * 客户列表页面
 */
public class Cust extends BaseActivity implements View.OnClickListener {

	private TextView custBt, redBt;
	private LinearLayout linearLt;
	private Button addBt;
	/**
	 * Kept after init so onActivityResult can repeat the same doGetList query for CUST_REQUEST.
	 */
	private HashMap<String, String> parm = null;

	private ArrayList<Customer> list = new ArrayList<Customer>();
	private Map<String, Object> map = new HashMap<String, Object>();
	private List<Map<String, Object>> custlist = new ArrayList<Map<String, Object>>();
	/**
	 * Request codes checked in onActivityResult: CUST_REQUEST (1) reloads the customer tab and
	 * CUST_REQUEST_RED (2) reloads the history tab.
	 */
	public static final int CUST_REQUEST = 1, CUST_REQUEST_RED = 2;

	private Button search;

	private CustRed custRed;

	private CustLiear custlinear;

	private boolean showAddHint = false;

	private LinearLayout returnLt;
	private ImageView returnIv;

	// 当前中的条目
	public static int Item = 0;
	// 当前的页数
	public static int current = 20;
	/**
	 * current starts at NUMBER (20), is passed as the last argument of every list and history
	 * query, and is reset to NUMBER on exit and on tab changes.
	 */
	public final static int NUMBER = 20;
	public static int all = 0;
	public static int mCount = 0;

	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.cust);
		findViewId();
		init();

		// Ignores what == 3 and any payload that is not a Map; a Map is shown through custlinear
		// without the sorting that handlers applies.
		ctrler.mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				System.out.println("---msg ----------" + msg.what);

				if (msg.obj != null && msg.what != 3) {
					if (msg.obj instanceof Map) {
						map = (Map<String, Object>) msg.obj;
						System.out.println("-------------map--------" + map.size());
						list = (ArrayList<Customer>) map.get("cust");
						custlinear.init(list, map, handlers);
						search.setVisibility(View.VISIBLE);
					}
				}
			}
		};
	}

	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {

			if (msg.obj != null) {
				custlist = (List<Map<String, Object>>) msg.obj;
				// custRed is given this same handler, so any further history replies it requests
				// come back here.
				custRed.init(custlist, handler);
				search.setVisibility(View.GONE);
			}

		}
	};

	private Handler handlers = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.obj != null) {
				if (msg.obj != null) {
					// The check uses the simple class name, so only a StringBuilder, not a String,
					// takes the search path.
					if (msg.obj.getClass().getSimpleName().equals("StringBuilder")) {
						String cont = msg.obj.toString();
						if (cont.length() > 0) {
							// Full-width period, comma and exclamation marks are removed before
							// searching; for example "ABC，" becomes "ABC".
							cont = cont.replace("。", "");
							cont = cont.replace("，", "");
							cont = cont.replace("！", "");
							custlinear.search(true, cont);
							Log.i("######11", cont);
						} else {
							Toast.makeText(Cust.this, "您好像没有说话", Toast.LENGTH_LONG).show();
						}

					} else {
						map = (Map<String, Object>) msg.obj;
						System.out.println("-------------map--------" + map.size() + map.toString());
						list = (ArrayList<Customer>) map.get("cust");

						// An empty list clears the view. The add-customer hint shows only when
						// showAddHint is set, which happens when an empty parm is passed; a non-empty
						// search text shows a not-found toast instead.
						if (list != null && list.size() == 0 && custlinear != null) {
							custlinear.remView();
							if (showAddHint) {
								Toast.makeText(Cust.this, "您还没有添加客户，点击右上角\"+\"可快速加客户", 3000).show();
								showAddHint = false;
							}

							// A non-empty search box means the empty result came from a search, so
							// a not-found toast naming that text is shown and custlinear.isSarch
							// is cleared.
							if (!custlinear.getEditText().equals("")) {

								Toast.makeText(Cust.this,
										"未搜索到姓名或公司为" + custlinear.getEditText() + "的客户", 5000)
										.show();
								custlinear.isSarch = false;
							}
						} else {
							// Sorts in place, ignoring case; if getting a spelling throws, compare
							// returns -1 for that pair, which puts lhs first.
							Collections.sort(list, new Comparator<Customer>() {

								@Override
								public int compare(Customer lhs, Customer rhs) {
									int res = -1;
									try {
										res = CnToSpell.getFullSpell(lhs.name)
												.compareToIgnoreCase(CnToSpell.getFullSpell(rhs.name));
									} catch (Exception e) {
									}
									return res;
								}

							});
							custlinear.init(list, map, handlers);
							showAddHint = false;
							search.setVisibility(View.VISIBLE);
						}

					}

				}

			}
		}
	};

	/**
	 * Gives bt the selected style and bt1 the unselected style, using the left-tab drawables.
	 */
	public void setTopBack(TextView bt, TextView bt1) {
		bt.setBackgroundResource(R.drawable.custbtdra);
		bt1.setBackgroundResource(R.drawable.custtop);
		bt1.setTextColor(getResources().getColor(R.color.custtoptv));
		bt.setTextColor(getResources().getColor(R.color.custtoptvclick));
	}

	/**
	 * The same selected/unselected styling as setTopBack, but with the right-tab drawables.
	 */
	public void setTopBackRight(TextView bt, TextView bt1) {
		bt.setBackgroundResource(R.drawable.custtopright);
		bt1.setBackgroundResource(R.drawable.custbtdraright);
		bt1.setTextColor(getResources().getColor(R.color.custtoptv));
		bt.setTextColor(getResources().getColor(R.color.custtoptvclick));
	}

	/**
	 * 控件查找
	 */
	public void findViewId() {
		custBt = (TextView) findViewById(R.id.custOmerBt);
		redBt = (TextView) findViewById(R.id.custRedBt);
		linearLt = (LinearLayout) findViewById(R.id.custLaLin);
		addBt = (Button) findViewById(R.id.custAddIv);
		returnIv = (ImageView) findViewById(R.id.custReturnIv);
		search = (Button) findViewById(R.id.custSearchIv);

		returnLt = (LinearLayout) findViewById(R.id.returnlLt);
		returnLt.setOnClickListener(this);

		custBt.setOnClickListener(this);
		redBt.setOnClickListener(this);
		addBt.setOnClickListener(this);
		returnIv.setOnClickListener(this);
		search.setOnClickListener(this);
	}

	public void init() {
		custRed = new CustRed(this, null);

		custlinear = new CustLiear(this, null);
		// With no extras, neither tab is loaded or attached; an empty but non-null parm loads all
		// customers and sets showAddHint for an empty result.
		if (getIntent().getExtras() != null) {
			parm = (HashMap<String, String>) getIntent().getExtras().getSerializable("parm");

			if (parm != null) {
				if (parm.size() != 0) {
					System.out.println(parm.toString());
					if (parm.containsKey("isAlert")) {
						// isAlert is removed so it is not sent as a filter, and the query runs
						// with true as its fifth argument instead of false.
						parm.remove("isAlert");
						ctrler.doAction("order.action.doGetList", "getlist", parm,
								handlers, true, current);
					} else {
						// The "name" value goes into custlinear's search box, and the empty-result
						// branch in handlers reads it back for the not-found toast.
						custlinear.setEditText(parm.get("name"));
						ctrler.doAction("order.action.doGetList", "getlist", parm,
								handlers, false, current);
					}
				} else {
					showAddHint = true;

					ctrler.doAction("order.action.doGetList", "getlist", parm,
							handlers, false, current);
				}
				linearLt.removeAllViews();
				linearLt.addView(custlinear);
				search.setVisibility(View.VISIBLE);

				setTopBack(custBt, redBt);
			} else {
				// A null parm opens the history tab with an empty filter and hides the add and
				// search buttons.
				HashMap<String, String> where = new HashMap<String, String>();
				linearLt.removeAllViews();
				linearLt.addView(custRed);

				addBt.setVisibility(View.GONE);
				search.setVisibility(View.GONE);
				setTopBackRight(redBt, custBt);

				ctrler.doAction("order.action.doGetHistory", "getHistory", where,
						handler, current);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnlLt:
		case R.id.custReturnIv:
			// Leaving resets the static Item and current so the next instance starts from 0 and
			// NUMBER.
			Item = 0;
			current = NUMBER;
			Anim.activityFinish(ctrler);

			break;

		case R.id.custOmerBt:
			Item = 0;
			current = NUMBER;

			setTopBack(custBt, redBt);
			// The customer tab always reloads with an empty filter, not parm, so it lists all
			// customers.
			HashMap<String, String> whereMap = new HashMap<String, String>();
			ctrler.doAction("order.action.doGetList", "getlist", whereMap,
					handlers, false, current);

			linearLt.removeAllViews();
			linearLt.addView(custlinear);

			search.setVisibility(View.VISIBLE);
			addBt.setVisibility(View.VISIBLE);

			break;

		case R.id.custRedBt:
			Item = 0;

			addBt.setVisibility(View.GONE);
			current = NUMBER;

			setTopBackRight(redBt, custBt);
			HashMap<String, String> where = new HashMap<String, String>();

			ctrler.setCurrentActivity(this);
			// A new CustRed replaces the earlier one each time this tab is chosen, and it is
			// attached before the history query is sent.
			custRed = new CustRed(this, null);

			linearLt.removeAllViews();
			linearLt.addView(custRed);
			search.setVisibility(View.GONE);

			ctrler.doAction("order.action.doGetHistory", "getHistory", where, handler,
					current);

			break;

		case R.id.custSearchIv:

			custlinear.setVisible();
			break;

		case R.id.custAddIv:

			ctrler.jumpTo(CreateCust.class);
			Anim.activityStar(ctrler);
			break;
		default:
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case Cust.CUST_REQUEST:
			linearLt.removeAllViews();
			linearLt.addView(custlinear);
			search.setVisibility(View.VISIBLE);

			// Repeats the stored parm query whatever the resultCode is, so the list shows changes
			// made on the screen that just returned.
			ctrler.doAction("order.action.doGetList", "getlist", parm,
					handlers, false, current);
			break;
		case Cust.CUST_REQUEST_RED:
			HashMap<String, String> where = new HashMap<String, String>();

			linearLt.removeAllViews();
			linearLt.addView(custRed);
			search.setVisibility(View.GONE);

			ctrler.doAction("order.action.doGetHistory", "getHistory", where, handler,
					current);

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Item = 0;
			current = NUMBER;
			Anim.activityFinish(ctrler);

		}
		// Back resets the static paging state and plays the finish animation, and the key is still
		// passed to the superclass.
		return super.onKeyDown(keyCode, event);
	}

}
