/*
 * Recent-activity tab showing rows that arrive already grouped through init(). The adapter draws a
 * group header only on rows whose "Targ" is a valid index into R.array.date, so grouping is
 * decided by whoever builds the list. Paging works like the customer tab and shares the static
 * Cust.current and Cust.Item with it. It requests doGetHistory with no conditions, and the longer
 * result comes back through init() and replaces the list.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.activity.Cust;
import xt.crm.mobi.order.activity.CustView;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.tool.Alarm;
import xt.crm.mobi.order.tool.PhotoCompress;
import xt.crm.mobi.v.extview.CircleImageView;

/**
 * Cust 页面"最近"标签：按最近往来时间分组的客户列表（CustomerService.getCustHis 的结果），
 * 每组第一行上方显示分组（今天、一周前……），滑到底部时再取 Cust.NUMBER 条。
 */
public class CustRed extends LinearLayout {
	private Context context;
	private Ctrler ctrler;
	private ListView lv;
	private RedAdapter adapter;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Handler h;
	/**
	 * Group header labels; "Targ" values index into this array.
	 */
	private String[] dateArr;
	/** 已请求下一页、还没收到结果 */
	private boolean isLoading = false;

	public CustRed(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		ctrler = Ctrler.getInstance(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.custred, this, true);
		dateArr = context.getResources().getStringArray(R.array.date);
		lv = (ListView) findViewById(R.id.custRedLv);
		adapter = new RedAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Customer customer = (Customer) list.get(position).get("Cus");
				ctrler.dropToForResult(CustView.class, customer, Cust.CUST_REQUEST_RED);
			}
		});
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// 已满一页（条数达到 Cust.current）且滑到最后一行时再取 Cust.NUMBER 条
				if (!isLoading && h != null && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount
						&& list.size() >= Cust.current) {
					// Set before sending so the onScroll calls that keep firing at the bottom do
					// not repeat the request; init() clears it.
					isLoading = true;
					// Kept so init() can return to this row once the longer list arrives.
					Cust.Item = firstVisibleItem;
					Cust.current += Cust.NUMBER;
					ctrler.doAction("order.action.doGetHistory", "getHistory",
							new HashMap<String, String>(), h, Cust.current);
				}
			}
		});
	}

	/**
	 * 每项含 "Cus"（客户）、"Act"（最新往来，可能为 null）、"num"（{act, mem} 待办与纪念日数）、
	 * "Targ"（分组号，组内第一项为 R.array.date 的下标，其余为负数）。
	 */
	public void init(List<Map<String, Object>> list, Handler h) {
		this.h = h;
		isLoading = false;
		// Stored as given with no null check, so callers must pass a list.
		this.list = list;
		adapter.notifyDataSetChanged();
		lv.setSelection(Cust.Item);
	}

	private class RedAdapter extends BaseAdapter {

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
			if (convertView == null) {
				// Inflated against the parent without attaching, so the row keeps its own layout
				// params.
				convertView = LayoutInflater.from(context).inflate(R.layout.custredlv, parent,
						false);
			}
			TextView dateTv = (TextView) convertView.findViewById(R.id.custRedDateTv);
			CircleImageView photoIv = (CircleImageView) convertView
					.findViewById(R.id.custRedPhotoIv);
			TextView nameTv = (TextView) convertView.findViewById(R.id.custRedNameTv);
			TextView actionTv = (TextView) convertView.findViewById(R.id.custRedActionTv);
			TextView timeTv = (TextView) convertView.findViewById(R.id.custRedTimeTv);
			View alertV = convertView.findViewById(R.id.custRedCircleView);

			Map<String, Object> item = list.get(position);
			Customer customer = (Customer) item.get("Cus");
			int targ = (Integer) item.get("Targ");
			// Only rows that start a group carry an index inside the array. Negative or too-large
			// values hide the header, which a recycled row might otherwise still show.
			if (targ >= 0 && targ < dateArr.length) {
				dateTv.setText(dateArr[targ]);
				dateTv.setVisibility(View.VISIBLE);
			} else {
				dateTv.setVisibility(View.GONE);
			}
			nameTv.setText(customer.name);
			PhotoCompress.setPhoto(customer.af, photoIv);

			Action act = (Action) item.get("Act");
			if (act != null) {
				actionTv.setText(act.title
						+ (act.memo != null && !act.memo.equals("") ? "/" + act.memo : ""));
				// A null or empty st1 is read as 0; the seconds are turned into milliseconds for
				// Alarm.TimeStamp2Date.
				timeTv.setText(Alarm.TimeStamp2Date(Long.parseLong(act.st1 != null
						&& !act.st1.equals("") ? act.st1 : "0") * 1000, 5));
			} else {
				actionTv.setText("");
				timeTv.setText("");
			}

			// 有待办或近期纪念日时显示红点
			Map<String, Object> num = (Map<String, Object>) item.get("num");
			// Counts are compared as strings, so both the number 0 and the text "0" mean none. For
			// example {act: 0, mem: 2} shows the dot, and a missing "num" hides it.
			boolean alert = num != null
					&& ((num.get("act") != null && !num.get("act").toString().equals("0"))
					|| (num.get("mem") != null && !num.get("mem").toString().equals("0")));
			alertV.setVisibility(alert ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
