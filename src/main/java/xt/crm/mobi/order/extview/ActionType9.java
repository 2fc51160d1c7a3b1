/*
 * Detail view for a goal-reached record. It inflates a fixed layout and fills a fixed icon, the
 * title, the st1 time and the memo. It keeps no reference to the action and wires no buttons, so
 * it can only display.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.tool.Alarm;

/**
 * 目标达成（type 9）的详情：达成的目标与时间。不能编辑，act 不影响显示。
 */
public class ActionType9 extends LinearLayout {

	public ActionType9(Context context, Action action, int act) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.actionytpe9, this, true);

		ImageView iconIv = (ImageView) findViewById(R.id.actionhisivmb);
		TextView titleTv = (TextView) findViewById(R.id.actiontitle);
		TextView timeTv = (TextView) findViewById(R.id.actiontime);
		TextView memoTv = (TextView) findViewById(R.id.memo);
		iconIv.setImageResource(R.drawable.mbdc);
		titleTv.setText(action.title);
		// An empty or missing st1 shows time 0, through ActionType1.getSecond.
		timeTv.setText(Alarm.TimeStamp2Date(ActionType1.getSecond(action.st1) * 1000, 1));
		memoTv.setText(action.memo);
	}
}
