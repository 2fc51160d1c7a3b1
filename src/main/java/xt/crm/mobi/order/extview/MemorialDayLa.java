/*
 * Shows one anniversary row: its date, its name and, when the day is near, a day-count text and
 * two highlight views. setText reads a Memday and gets a signed day difference from
 * CustomerService.getBwttunDay. A result from -5 to 15 gets the highlight color and a visible
 * DiXingView pair; any other result is shown plainly with the pair gone. Only the two-argument
 * constructor inflates the layout, so setText needs it.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Memday;
import xt.crm.mobi.order.service.CustomerService;
import xt.crm.mobi.v.extview.DiXingViewRight;

/**
 * 纪念日 list
 * 
 */
public class MemorialDayLa extends LinearLayout {
	private Context context;
	private TextView dateTv;// 纪念日时间
	private TextView nameTv;// 纪念日名称
	private TextView dayBwTv;// 与纪念日天数的问题
	private DiXingView diX;// 地形左边座标
	private DiXingViewRight diXr;
	private LinearLayout linearV;
	private LineView lineV;

	public MemorialDayLa(Context context) {
		super(context);
	}

	public MemorialDayLa(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.memorialdayla, this, true);
		dateTv = (TextView) findViewById(R.id.dateMeLaTv);
		nameTv = (TextView) findViewById(R.id.nameMeLaTv);
		dayBwTv = (TextView) findViewById(R.id.nameMeLaDay);
		diX = (DiXingView) findViewById(R.id.memdLtdss1);
		diXr = (DiXingViewRight) findViewById(R.id.memdLtdss2);
		linearV = (LinearLayout) findViewById(R.id.memzhanglv);
		this.context = context;
	}

	public void setText(Memday memday) {
		// The date is set only when mtype is not 1; for mtype 1, dateTv keeps whatever it showed
		// before.
		if (memday.mtype != 1) {
			// The month is stored zero-based and shown plus one without padding: m 2 and d 7
			// display as 3-7 after the year.
			dateTv.setText(memday.y + "-" + (memday.m + 1) + "-" + memday.d);
		}
		System.out.println("   memoraildayla " + memday.mtype);
		// Any exception here is only printed, so a failure can leave the row partly updated.
		try {
			nameTv.setText(memday.mdname);
			// The month is passed one-based here, unlike the stored field.
			int date = CustomerService.getBwttunDay(memday.y, memday.m + 1,
					memday.d);
			// Example: 20 falls outside -5..15 and shows plainly with blank count text; 3 shows
			// the count 3 with the highlight.
			if (date < -5 || date > 15) {
				diX.setVisibility(View.GONE);
				diXr.setVisibility(View.GONE);

				dayBwTv.setText("   ");
				nameTv.setTextColor(getResources()
						.getColor(R.color.contactviewname));
				dateTv.setTextColor(getResources()
						.getColor(R.color.contactviewname));
			} else {
				if (date<0) {
					dayBwTv.setText((date==0?"今天       ":-date+"天前     "));
				}else {
					dayBwTv.setText((date==0?"今天       ":date+"天后     "));
				}
				nameTv.setTextColor(getResources().getColor(
						R.color.custacttv));
				dateTv.setTextColor(getResources()
						.getColor(R.color.custacttv));
				diX.setVisibility(View.VISIBLE);
				diXr.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
