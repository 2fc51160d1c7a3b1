/*
 * List adapter that shows each Memday as its name and month/day, reusing convertView. Dates within
 * 0 to 5 days ahead are shown in red with "今天" or "N天后" appended.
 */
package xt.crm.mobi.v.extview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.util.List;

import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Memday;
import xt.crm.mobi.order.extview.CustLinearView;
import xt.crm.mobi.order.service.CustomerService;

public class SimpleLvAda extends BaseAdapter {

	private Context context;
	private List<Memday> list;
	private CustLinearView view;

	public SimpleLvAda(Context context, List<Memday> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings({"static-access" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.listitem_content);
		Memday memday = list.get(position);
		int d = 0;
		// d is the days from today to the date, negative once it has passed; 0 to 5 read in red.
		try {
			// m is zero-based, so 1 is added both here and in the text: m=4, d=12 shows "5月12日".
			d = CustomerService.getBwttunDay(memday.y, memday.m + 1, memday.d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(d >= 0 && d <= 5){
			tv.setText(memday.mdname + "," + (memday.m + 1) + "月" + memday.d + "日。" +
					(d == 0 ? "今天" : d + "天后"));
			tv.setTextColor(context.getResources().getColor(R.color.red));
		}else{
			tv.setText(memday.mdname + "," + (memday.m + 1) + "月" + memday.d + "日。");
		}
		return convertView;
	}

}
