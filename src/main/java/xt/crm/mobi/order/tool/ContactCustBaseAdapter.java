/*
 * Shows JSON-encoded contacts two to a row and lets the user toggle each contact's selection.
 * getCount and getView map row p to entries 2p and 2p+1. resolutionJson fills one ContactView from
 * an entry's name and phone fields. The click listeners record selections in the static
 * contactCust.relectMap, keyed by flat list index with the JSON string as value. Because selection
 * lives in that map rather than in the views, each getView redraws the highlight from it.
 */
package xt.crm.mobi.order.tool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.order.R;
import xt.crm.mobi.order.activity.contactCust;

public class ContactCustBaseAdapter extends BaseAdapter {
	private List<String> list;
	private Context context;
	private int[] image;

	public ContactCustBaseAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
		image = new int[] { R.drawable.tx_01, R.drawable.tx_02,
				R.drawable.tx_03, R.drawable.tx_04, R.drawable.tx_05,
				R.drawable.tx_06 };
	}

	@Override
	public int getCount() {
		int length = 0;
		// Rounds up: five entries give three rows, the last holding one contact.
		if (list.size() % 2 == 0) {
			length = list.size() / 2;
		} else {
			length = list.size() / 2 + 1;
		}
		return length;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.contactcustlistview, null);
			viewholder = new ViewHolder();
			viewholder.contactView1 = (ContactView) convertView
					.findViewById(R.id.myContactView1);
			viewholder.contactView2 = (ContactView) convertView
					.findViewById(R.id.myContactView2);
			convertView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder) convertView.getTag();
		}
		resolutionJson(list.get(position * 2), viewholder.contactView1,
				position * 2);
		if (position * 2 + 1 < list.size()) {
			resolutionJson(list.get(position * 2 + 1), viewholder.contactView2,
					position * 2 + 1);
		} else {
			// With an odd count the last row has no second entry, so a reused view's texts and
			// backgrounds are cleared.
			viewholder.contactView2.getPhoneTv().setText("");
			viewholder.contactView2.getTelTv().setText("");
			viewholder.contactView2.getNameTv().setText("");
			viewholder.contactView2.setBackgroundResource(0);
			viewholder.contactView2.getSelect().setBackgroundResource(0);
		}
		// Runs after resolutionJson, which resets the background to the unselected drawable, so a
		// selected entry gets its highlight back when scrolled into view.
		if (contactCust.relectMap.get(position * 2) != null) {
			viewholder.contactView1
					.setBackgroundResource(R.drawable.contactselectdra);
		}
		if (contactCust.relectMap.get(position * 2 + 1) != null) {
			viewholder.contactView2
					.setBackgroundResource(R.drawable.contactselectdra);
		}
		viewholder.contactView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contactCust.relectMap.get(position * 2) == null) {
					v.setBackgroundResource(R.drawable.contactselectdra);
					contactCust.relectMap.put(position * 2, list
							.get(position * 2));
				} else {
					v.setBackgroundResource(R.drawable.contactselectdrafalse);
					contactCust.relectMap.remove(position * 2);
				}
			}
		});
		final ViewHolder holder = viewholder;
		viewholder.contactView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Taps on an empty second slot do nothing; otherwise the slot toggles between
				// selected and unselected.
				if (position * 2 + 1 < list.size()
						&& contactCust.relectMap.get(position * 2 + 1) == null) {
					holder.contactView2
							.setBackgroundResource(R.drawable.contactselectdra);
					contactCust.relectMap.put(position * 2 + 1, list
							.get(position * 2 + 1));
				} else if (position * 2 + 1 < list.size()) {
					holder.contactView2.setBackgroundResource(R.drawable.contactselectdrafalse);
					contactCust.relectMap.remove(position * 2 + 1);
				}
			}
		});
		return convertView;
	}

	/**
	 * The phone field is itself JSON text mapping labels to numbers. The value of the first key in
	 * names() order goes to the phone text, the second to the tel text, and further keys are
	 * ignored. The avatar cycles through the six images, so position 7 uses tx_02. On a
	 * JSONException the trace is printed and the view keeps whatever was set before the failure.
	 */
	public void resolutionJson(String json, ContactView contactView,
			int position) {
		try {
			JSONObject contact = new JSONObject(json);
			System.out.println(json.toString());
			contactView.getNameTv().setText(contact.getString("name"));
			JSONObject phones = new JSONObject(contact.getString("phone"));
			JSONArray phoneKeys = phones.names();
			contactView.getPhoneTv().setText("");
			contactView.getTelTv().setText("");
			if (phoneKeys != null) {
				for (int i = 0; i < phoneKeys.length(); i++) {
					String key = phoneKeys.getString(i);
					String value = phones.getString(key);
					switch (i) {
					case 0:
						contactView.getPhoneTv().setText(value);
						break;
					case 1:
						contactView.getTelTv().setText(value);
						break;
					}
				}
			}
			contactView.getSelect().setBackgroundResource(image[position % 6]);
			contactView.setBackgroundResource(R.drawable.contactselectdrafalse);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class ViewHolder {
		ContactView contactView1;
		ContactView contactView2;
	}

}
