/*
 * Inflates the reminder panel into itself, pre-checks the 5-minute option and, on request, turns
 * the checked option into a delay in milliseconds.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import xt.crm.mobi.order.R;

/**
 * 发完短信后的"提醒我回电"面板：选 5、10、30 或 60 分钟后提醒，默认 5 分钟。
 */
public class HangUpAction extends LinearLayout {
	private RadioGroup timeRg;

	public HangUpAction(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.hangupaction, this, true);
		timeRg = (RadioGroup) findViewById(R.id.hangupRg);
		timeRg.check(R.id.hangupRg5);
	}

	/** 所选的提醒时间距现在的毫秒数，如 10 分钟为 600000 */
	public long getTime() {
		// Any id other than the 10, 30 and 60 buttons falls through to 5 minutes. That includes
		// the pre-checked 5-minute button and -1 when nothing is checked.
		int minutes = 5;
		switch (timeRg.getCheckedRadioButtonId()) {
		case R.id.hangupRg10:
			minutes = 10;
			break;
		case R.id.hangupRg30:
			minutes = 30;
			break;
		case R.id.hangupRg60:
			minutes = 60;
			break;
		default:
			break;
		}
		// The 1000L literal makes the product a long; 60 minutes gives 3,600,000.
		return minutes * 60 * 1000L;
	}
}
