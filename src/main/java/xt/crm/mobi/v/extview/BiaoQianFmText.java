/*
 * Compound view that inflates a layout holding up to three tag TextViews and fills them from
 * strings. An empty string hides its view. Which views exist depends on the constructor used.
 */
package xt.crm.mobi.v.extview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import xt.crm.mobi.order.R;

public class BiaoQianFmText extends LinearLayout {
	private LinearLayout lt;
	private int page;
	private List<String> list;
	private List<String> listS = new ArrayList<String>();
	private Context context;
	private TextView bq1, bq2, bq3;

	/**
	 * Inflates nothing here, so bq1 to bq3 stay null and setTextBQ would throw on this instance.
	 */
	public BiaoQianFmText(Context context) {
		super(context);
	}

	public BiaoQianFmText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.biaoqianfmtext, this,
				true);
		bq1 = (TextView) findViewById(R.id.bqText1);
		bq2 = (TextView) findViewById(R.id.bqText2);
		bq3 = (TextView) findViewById(R.id.bqText3);
	}

	/**
	 * Only bq1 is bound here, so only the one-argument setTextBQ can be used on an instance built
	 * this way.
	 */
	public BiaoQianFmText(Context context, AttributeSet attrs, String str) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.biaoqianfmtext, this,
				true);
		bq1 = (TextView) findViewById(R.id.bqText1);

	}

	public void init(LinearLayout lt, int page) {

	}

	/**
	 * An empty string makes the view INVISIBLE, so it keeps its space in the layout, and nothing
	 * here makes it visible again. A null argument throws.
	 */
	public void setTextBQ(String tv1) {
		if (tv1.equals("")) {
			bq1.setVisibility(INVISIBLE);
		} else {
			bq1.setText(tv1);
		}
	}

	public void setTextBQ(String tv1, String tv2, String tv3) {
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
	}
}
