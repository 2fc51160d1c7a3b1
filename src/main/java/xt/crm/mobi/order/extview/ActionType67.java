/*
 * Detail view for an SMS record. It inflates one fixed layout and fills the icon, the title with
 * the number, the st1 time and the message text. It then wires the call-back and reply buttons to
 * the controller actions using the stored telnum. The action is kept in a field only so those
 * listeners can read telnum later.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.tool.Alarm;

/**
 * 短信往来（type 6 发、7 收）的详情：号码、时间与短信内容，可回拨电话、回复短信。
 * 短信不能编辑，act 不影响显示。
 */
public class ActionType67 extends LinearLayout {
	private Action action;

	public ActionType67(Context context, Action action, int act) {
		super(context);
		this.action = action;
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.actionytpe67, this, true);

		ImageView iconIv = (ImageView) findViewById(R.id.actionhisivdx);
		TextView titleTv = (TextView) findViewById(R.id.actiontitle);
		TextView timeTv = (TextView) findViewById(R.id.actiontime);
		TextView memoTv = (TextView) findViewById(R.id.memo);
		// Only type 6 gets dxf; type 7 and any other value get dxs.
		iconIv.setImageResource(action.type == 6 ? R.drawable.dxf : R.drawable.dxs);
		// A null number shows nothing after the two spaces.
		titleTv.setText(action.title + "  " + (action.telnum == null ? "" : action.telnum));
		// Shares ActionType1.getSecond, so an empty st1 displays time 0.
		timeTv.setText(Alarm.TimeStamp2Date(ActionType1.getSecond(action.st1) * 1000, 1));
		memoTv.setText(action.memo);

		findViewById(R.id.hbdh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Ctrler.getInstance(null).doAction("order.action.doCallPhone",
						ActionType67.this.action.telnum);
			}
		});
		findViewById(R.id.hfdx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Ctrler.getInstance(null).doAction("order.action.doSendSms",
						ActionType67.this.action.telnum, "");
			}
		});
	}
}
