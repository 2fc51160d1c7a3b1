/*
 * Inflates the custlinearview layout into this LinearLayout and binds its name label and a Ctrler
 * instance.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;

public class custRedView extends LinearLayout {
	private List<Map<String, Object>> list;
	private Context context;
	private TextView nameTv;
	private TextView dateTv;
	private TextView timeTv;
	private TextView actionTv;
	private TextView comTv;
	private String[] arr;
	Ctrler ctrler;
	/**
	 * Only stores context; no layout is inflated, so the TextView fields and ctrler stay null.
	 */
	public custRedView(Context context) {
		super(context);
		this.context=context;
	}
	public custRedView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
		ctrler=Ctrler.getInstance(context);
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because a root is given without an attach flag, inflate attaches the layout to this
		// view, which lets findViewById find the name label.
		inflater.inflate(R.layout.custlinearview, this);
		nameTv=(TextView) findViewById(R.id.custLvNameTv);
	}
}
