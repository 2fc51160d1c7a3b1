/*
 * Row of up to four tappable tag labels that edit a comma-separated tag list stored in the shared
 * BiaoQianExit.jsonX. The key for that list is the map's "shen" entry. On construction, tags
 * already stored under that key are loaded into listS, and setText highlights them. A tap toggles
 * the tag in the stored list, writes it back, sends Msg.BQ_LOVE to BiaoQianExit.handler and
 * finishes the hosting activity.
 */
package xt.crm.mobi.v.extview;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import xt.crm.mobi.order.R;
import xt.crm.mobi.order.activity.BiaoQianExit;
import xt.crm.mobi.order.tool.Msg;

public class BiaoQianText extends LinearLayout implements View.OnClickListener {
	private LinearLayout lt;
	private int page;
	private List<String> list;
	private List<String> listS = new ArrayList<String>();
	private Context context;
	private TextView bq1, bq2, bq3, bq4;
	private Map<String, Object> map;

	/**
	 * Inflates nothing, so bq1 to bq4 and map stay null on instances built this way.
	 */
	public BiaoQianText(Context context) {
		super(context);
	}

	public BiaoQianText(Context context, AttributeSet attrs,
			Map<String, Object> map) {
		super(context, attrs);
		this.context = context;
		this.map = map;
		LayoutInflater.from(context)
				.inflate(R.layout.biaoqiantext, this, true);
		bq1 = (TextView) findViewById(R.id.bqText1);
		bq2 = (TextView) findViewById(R.id.bqText2);
		bq3 = (TextView) findViewById(R.id.bqText3);
		bq4 = (TextView) findViewById(R.id.bqText4);
		// With a null map no labels get listeners and listS stays empty, so setText highlights
		// nothing.
		if (null != map) {
			bq1.setOnClickListener(this);
			bq2.setOnClickListener(this);
			bq3.setOnClickListener(this);
			bq4.setOnClickListener(this);

			if (!BiaoQianExit.jsonX.isNull((String) map.get("shen"))) {
				try {
					String[] str = BiaoQianExit.jsonX.getString(
							(String) map.get("shen")).split(",");
					// Arrays.asList returns a fixed-size list. It is only read with contains here.
					listS = Arrays.asList(str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void init(LinearLayout lt, int page) {

	}

	/**
	 * Same hiding rule as setText, but no label is highlighted.
	 */
	public void setTextBQ(String tv1, String tv2, String tv3, String tv4) {
		if (tv1.equals("")) {
			bq1.setVisibility(INVISIBLE);
		} else {
			bq1.setText(tv1);
		}
		if (tv2.equals("")) {
			bq2.setVisibility(INVISIBLE);
		} else {
			bq2.setText(tv2);
		}
		if (tv3.equals("")) {
			bq3.setVisibility(INVISIBLE);
		} else {
			bq3.setText(tv3);
		}
		if (tv4.equals("")) {
			bq4.setVisibility(INVISIBLE);
		} else {
			bq4.setText(tv4);
		}
	}

	public void setText(String tv1, String tv2, String tv3, String tv4) {
		if (tv1.equals("")) {
			bq1.setVisibility(INVISIBLE);
		} else {
			bq1.setText(tv1);
			if (listS.contains(tv1)) {
				bq1.setBackgroundResource(R.drawable.biaoqiantextyes);
			}
		}
		if (tv2.equals("")) {
			bq2.setVisibility(INVISIBLE);
		} else {
			bq2.setText(tv2);
			if (listS.contains(tv2)) {
				bq2.setBackgroundResource(R.drawable.biaoqiantextyes);
			}
		}
		if (tv3.equals("")) {
			bq3.setVisibility(INVISIBLE);
		} else {
			bq3.setText(tv3);
			if (listS.contains(tv3)) {
				bq3.setBackgroundResource(R.drawable.biaoqiantextyes);
			}
		}
		if (tv4.equals("")) {
			bq4.setVisibility(INVISIBLE);
		} else {
			bq4.setText(tv4);
			if (listS.contains(tv4)) {
				bq4.setBackgroundResource(R.drawable.biaoqiantextyes);
			}
		}
	}

	/**
	 * Left empty, so setVisibility calls on this row are ignored. The labels' own setVisibility
	 * still works.
	 */
	@Override
	public void setVisibility(int visibility) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bqText1:
			setOnClick(bq1);
			break;
		case R.id.bqText2:
			System.out.println(bq2.getText().toString());
			setOnClick(bq2);
			break;
		case R.id.bqText3:
			System.out.println(bq3.getText().toString());
			setOnClick(bq3);
			break;
		case R.id.bqText4:
			setOnClick(bq4);
			break;
		}

	}

	/**
	 * If the key has no value yet, the tapped text alone becomes the stored value. Otherwise the
	 * stored string is split with empty parts skipped, and the tag is toggled. With "a,b" stored,
	 * tapping "b" writes "a" and resets the background, while tapping "c" writes "a,b,c".
	 */
	public void setOnClick(TextView text) {
		System.out.println();
		if (BiaoQianExit.jsonX.isNull((String) map.get("shen"))) {
			addMarkList(text, text.getText().toString());
			text.setBackgroundResource(R.drawable.biaoqiantextyes);
		} else {
			try {
				String[] str;
				str = BiaoQianExit.jsonX.getString((String) map.get("shen")).split(
						",");

				System.out.println(str.length);
				list = new ArrayList<String>();
				for (int i = 0; i < str.length; i++) {
					if (!str[i].equals("")) {
						list.add(str[i]);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			System.out.println(list.size() + "-----------" + list.toString());
			text.setBackgroundResource(R.drawable.biaoqiantextyes);
			if (list.contains(text.getText().toString())) {
				list.remove(text.getText().toString());
				text.setBackgroundResource(R.drawable.biaoqiantext);
			} else {
				list.add(text.getText().toString());
			}

			System.out.println(list.size() + "-----------" + list.toString());
			addMarkList(text, getStr(list));
		}
	}

	/**
	 * Joins with bare commas, for example [a,b] gives "a,b", and an empty list gives "".
	 */
	public String getStr(List<String> list) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < list.size(); i++) {
			sb.append(list.size() == (i + 1) ? list.get(i) : list.get(i) + ",");
		}
		System.out.println("zifuc  " + sb.toString());
		return sb.toString();
	}

	/**
	 * put replaces any earlier value under the key. The context must be an Activity, since the
	 * activity is finished right after the message is sent. A JSONException skips both the message
	 * and the finish.
	 */
	public void addMarkList(TextView text, String sbStr) {

		System.out.println("标签添加前-" + BiaoQianExit.jsonX.toString());
		try {
			BiaoQianExit.jsonX.put((String) map.get("shen"), sbStr);
			Message msg = new Message();
			msg.what = Msg.BQ_LOVE;
			BiaoQianExit.handler.sendMessage(msg);
			((Activity) context).finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		System.out.println("标签添加后-" + BiaoQianExit.jsonX.toString());
	}

	/**
	 * Removes the key equal to the tag's text from BiaoQianExit.jsonM, not from jsonX, and
	 * restores the plain background.
	 */
	public void removeMarkList(TextView text) {
		System.out.println("标签删除前-" + BiaoQianExit.jsonM.toString());
		BiaoQianExit.jsonM.remove(text.getText().toString());
		text.setBackgroundResource(R.drawable.biaoqiantext);
		System.out.println("标签删除后-" + BiaoQianExit.jsonM.toString());
	}
}
