/*
 * Feeds a list view from the public list of maps, one row per map, inflating history_gr_list only
 * when no recycled row is given. Each map must hold an Integer under img (a background resource),
 * Strings under date, memo and bwtdate, and an Integer color resource under status. A missing key
 * or a wrong type makes getView throw NullPointerException or ClassCastException.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import xt.crm.mobi.order.R;

public class History_grAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Callers fill this list directly and must then call notifyDataSetChanged so getCount and
	 * getView see the change.
	 */
	public ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();//历史跟踪数据

	private ImageView tagIv;
	private TextView timeTv;
	private TextView memoTv;
	private TextView dateTv;

	public History_grAdapter(Context context) {
		this.context=context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.history_gr_list, null);
		}
		HashMap<String, Object> map=list.get(position);
		System.out.println(tagIv);
		// Views are looked up again on every call and kept in fields, so the fields only describe
		// the row bound last.
		tagIv=(ImageView)convertView.findViewById(R.id.img);
		timeTv=(TextView)convertView.findViewById(R.id.his_gr_date);
		memoTv=(TextView)convertView.findViewById(R.id.title);
		dateTv=(TextView)convertView.findViewById(R.id.date);
		System.out.println(tagIv+"  "+ map);
		tagIv.setBackgroundResource(((Integer)map.get("img")).intValue());
		timeTv.setText((String)map.get("date"));
		memoTv.setText((String)map.get("memo"));
		memoTv.setTextColor(context.getResources().getColor(((Integer)map.get("status")).intValue()));
		// An empty bwtdate hides the date view but keeps its space; any other value is shown. A
		// null value throws here.
		if (((String)map.get("bwtdate")).equals("")) {
			dateTv.setText("09-12");
			dateTv.setVisibility(View.INVISIBLE);	
		}else {
			dateTv.setText((String)map.get("bwtdate"));
			dateTv.setVisibility(View.VISIBLE);	
		}
		return convertView;
	}
}
