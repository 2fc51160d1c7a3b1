/*
 * Grid adapter where each position is a map from a phone number to that number's JSON record
 * strings. getView inflates a fresh cell on each call, walks the map's entries and calls setRecord
 * for each, so when a map holds several entries the last one's label stays. Each cell is a
 * NewButton showing a name or the number with an avatar picked by position.
 */
package xt.crm.mobi.v.extview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.order.R;

public class GridAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, List<String>>> nocontactList;
	/**
	 * Indexed directly by position.
	 */
	private int image[] = { R.drawable.tx_01, R.drawable.tx_02,
			R.drawable.tx_03, R.drawable.tx_04, R.drawable.tx_05,
			R.drawable.tx_06, };

	public GridAdapter(Context context,
			List<Map<String, List<String>>> nocontactList) {
		this.context = context;
		this.nocontactList = nocontactList;
	}

	@Override
	public int getCount() {
		return nocontactList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("----------------------------");
		View view = LayoutInflater.from(context).inflate(R.layout.graviewadapter, null);
		NewButton bt = (NewButton) view.findViewById(R.id.custVNameTv);
		Set<Map.Entry<String, List<String>>> set = nocontactList.get(position).entrySet();
		Iterator<Map.Entry<String, List<String>>> it = set.iterator();
		Map.Entry<String, List<String>> entry = null;
		while (it.hasNext()) {
			entry = it.next();
			System.out.println(entry.getKey() + "  " + entry.getValue());
			setRecord(entry.getValue(), bt, entry.getKey(), position);
		}
		return view;
	}
	@SuppressWarnings("deprecation")
	public void setRecord(List<String> list, NewButton bt, String number, int position) {
		String name = "";
		JSONObject record;
		for (int j = 0; j < list.size(); j++) {
			try {
				record = new JSONObject(list.get(j));
				// Takes the name of the first record whose time is non-empty, and records that
				// are not valid JSON are skipped.
				if (record.getString("time") != null && !record.getString("time").equals("")) {
					name = record.getString("name");
					break;
				}
			} catch (JSONException e) {
				continue;
			}
		}
		bt.setEnabled(true);
		// With no name found the phone number is shown instead.
		if (!name.equals("") && name != null) {
			bt.setInfo(name, image[position]);
			bt.setView(R.color.loginfgtv, 16);
		} else {
			bt.setInfo(number, image[position]);
			bt.setView(R.color.loginfgtv, 16);
		}
	}
}
