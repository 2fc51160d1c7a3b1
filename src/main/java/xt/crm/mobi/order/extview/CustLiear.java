/*
 * Customer list whose paging runs through Cust's static counters. search() resets Cust.current to
 * one page and requests doGetList with handler h. Scrolling to the end raises Cust.current by
 * Cust.NUMBER and requests again. The owner hands results back through init(), which swaps in the
 * list and the per-customer activity map and scrolls back to Cust.Item. Nothing is requested until
 * init() has supplied h, and isSarch decides whether paging requests carry the search key.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.activity.Cust;
import xt.crm.mobi.order.activity.CustView;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.tool.MscUtil;

/**
 * Cust 页面"客户"标签下的客户列表：顶部搜索栏（文字或语音），下面每个客户一行，
 * 滑到底部时按 Cust.NUMBER 条再取一页。
 */
public class CustLiear extends LinearLayout {
	private Context context;
	private Ctrler ctrler;
	private LinearLayout searchLt;
	private EditText searchEt;
	private Button searchBt;
	private ImageView yuyinIv;
	private ListView lv;
	private CustAdapter adapter;

	private ArrayList<Customer> list = new ArrayList<Customer>();
	/** 客户 id -> {"action","history","num"} */
	private Map<String, Object> custlit = new HashMap<String, Object>();
	private Handler h;
	/** 当前列表是搜索结果；翻页时沿用搜索条件 */
	public boolean isSarch = false;
	/** 已请求下一页、还没收到结果 */
	private boolean isLoading = false;

	public CustLiear(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		ctrler = Ctrler.getInstance(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.custlinear, this, true);
		searchLt = (LinearLayout) findViewById(R.id.custLltLaTop);
		searchEt = (EditText) findViewById(R.id.custSearchEt);
		searchBt = (Button) findViewById(R.id.custSearchBt);
		yuyinIv = (ImageView) findViewById(R.id.custSearchYuyIv);
		lv = (ListView) findViewById(R.id.custLv);
		adapter = new CustAdapter();
		lv.setAdapter(adapter);

		searchBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(false, getEditText());
			}
		});
		// 语音结果以 StringBuilder 发到 Cust 的 handler，再由它调用 search(true, 文字)
		yuyinIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (h != null) {
					// Needs the handler from init(); until then the voice button does nothing.
					new MscUtil(CustLiear.this.context, h).Iat();
				}
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the tapped customer's detail; the result comes back under
				// Cust.CUST_REQUEST.
				ctrler.dropToForResult(CustView.class, list.get(position), Cust.CUST_REQUEST);
			}
		});
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// 列表已满一页（条数达到 Cust.current）且滑到最后一行时再取 Cust.NUMBER 条
				if (!isLoading && h != null && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount
						&& list.size() >= Cust.current) {
					// Set before the request so the repeated onScroll calls while still at the
					// bottom do not send it again; init() and remView() clear it.
					isLoading = true;
					// Remembered so init() can scroll back to this row after the longer list
					// replaces the old one.
					Cust.Item = firstVisibleItem;
					Cust.current += Cust.NUMBER;
					// Asks for Cust.current rows with the same filter as the list now shown, taken
					// from getWhere().
					ctrler.doAction("order.action.doGetList", "getlist", getWhere(), h, false,
							Cust.current);
				}
			}
		});
	}

	/** 搜索条件：姓名、公司、拼音简写任一包含关键字；不是搜索时取全部 */
	private HashMap<String, String> getWhere() {
		HashMap<String, String> whereMap = new HashMap<String, String>();
		String key = getEditText();
		// With an empty box, or when not searching, the map stays empty.
		if (isSarch && key.length() > 0) {
			whereMap.put("name", key);
			whereMap.put("com", key);
			whereMap.put("py", key);
		}
		return whereMap;
	}

	@SuppressWarnings("unchecked")
	public void init(ArrayList<Customer> list, Map<String, Object> map, Handler h) {
		this.h = h;
		isLoading = false;
		// A null list becomes empty; otherwise the given list is kept as is and replaces the old
		// one entirely.
		this.list = list == null ? new ArrayList<Customer>() : list;
		Object lit = map == null ? null : map.get("custlit");
		// Without a "custlit" entry the map is empty, so rows show no activity lines.
		custlit = lit == null ? new HashMap<String, Object>() : (Map<String, Object>) lit;
		adapter.notifyDataSetChanged();
		lv.setSelection(Cust.Item);
	}

	/** isVoice 为 true 时把语音识别出的文字填进搜索框 */
	public void search(boolean isVoice, String key) {
		if (isVoice) {
			setEditText(key);
		}
		// Even an empty key sets isSarch; getWhere then adds no conditions, so all customers are
		// listed.
		isSarch = true;
		// A new search starts at the top with a single page.
		Cust.Item = 0;
		Cust.current = Cust.NUMBER;
		ctrler.doAction("order.action.doGetList", "getlist", getWhere(), h, false, Cust.current);
	}

	/** 清空列表 */
	public void remView() {
		isLoading = false;
		list = new ArrayList<Customer>();
		custlit = new HashMap<String, Object>();
		adapter.notifyDataSetChanged();
	}

	public String getEditText() {
		return searchEt.getText().toString().trim();
	}

	/** Cust 带关键字打开时预填搜索框，此后的翻页也按这个关键字搜 */
	public void setEditText(String text) {
		searchEt.setText(text);
		searchEt.setSelection(searchEt.getText().length());
		// Setting empty text this way turns search mode off.
		isSarch = getEditText().length() > 0;
	}

	/** 显示或隐藏搜索栏 */
	public void setVisible() {
		// Toggles: VISIBLE becomes GONE, and any other state becomes VISIBLE.
		searchLt.setVisibility(searchLt.getVisibility() == View.VISIBLE ? View.GONE
				: View.VISIBLE);
	}

	private class CustAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are CustLinearView instances, and setText rewrites every field they
			// show.
			CustLinearView row = convertView == null ? new CustLinearView(context)
					: (CustLinearView) convertView;
			Customer customer = list.get(position);
			// A customer with no entry gets null, and its row shows blank activity lines.
			row.setText(customer, (Map<String, Object>) custlit.get(customer.id + ""));
			return row;
		}
	}
}
