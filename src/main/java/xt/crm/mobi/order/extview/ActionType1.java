/*
 * Detail view for a call record, built as a LinearLayout that inflates one of two layouts
 * depending on act. Both fill the icon from getIcon, the title and the st1 time. For act 2 the
 * memo is editable, and save writes it through ActiDAO, sets result 11 and finishes the host
 * Activity. Otherwise a text block shows the number, the duration for types 1 and 5, and the memo,
 * and two buttons pass telnum to the controller's call and SMS actions. getSecond is shared with
 * the other record views.
 */
package xt.crm.mobi.order.extview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.TimeUtil;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.dao.ActiDAO;
import xt.crm.mobi.order.tool.Alarm;

/**
 * 通话往来（type 1-5）的详情。act 为 1 时查看，可回拨电话、回复短信；act 为 2 时编辑备注。
 */
public class ActionType1 extends LinearLayout {
	private Context context;
	private Action action;
	private EditText memoEt;

	public ActionType1(Context context, Action action, int act) {
		super(context);
		this.context = context;
		this.action = action;
		setOrientation(VERTICAL);
		// Any act other than 2 gets the read-only layout.
		LayoutInflater.from(context).inflate(
				act == 2 ? R.layout.actionytpe1_edit : R.layout.actionytpe1, this, true);

		ImageView iconIv = (ImageView) findViewById(R.id.actionhisivdh);
		TextView titleTv = (TextView) findViewById(R.id.actiontitle);
		TextView timeTv = (TextView) findViewById(R.id.actiontime);
		iconIv.setImageResource(getIcon(action.type));
		titleTv.setText(action.title);
		// st1 holds seconds; it is scaled to milliseconds, and an empty or null st1 shows time 0.
		timeTv.setText(Alarm.TimeStamp2Date(getSecond(action.st1) * 1000, 1));

		if (act == 2) {
			memoEt = (EditText) findViewById(R.id.et);
			memoEt.setText(action.memo);
			findViewById(R.id.bc).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
			findViewById(R.id.qx).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) ActionType1.this.context).finish();
				}
			});
		} else {
			TextView memoTv = (TextView) findViewById(R.id.memo);
			// 接通的（type 1 来电、5 去电）带通话时长
			String info = "号码：" + (action.telnum == null ? "" : action.telnum);
			if (action.type == 1 || action.type == 5) {
				info += "\n通话时长：" + TimeUtil.TimeAsk(action.tlong);
			}
			// A null or empty memo adds no extra line.
			if (action.memo != null && !action.memo.equals("")) {
				info += "\n" + action.memo;
			}
			memoTv.setText(info);
			findViewById(R.id.hbdh).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Ctrler.getInstance(null).doAction("order.action.doCallPhone",
							ActionType1.this.action.telnum);
				}
			});
			findViewById(R.id.hfdx).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Ctrler.getInstance(null).doAction("order.action.doSendSms",
							ActionType1.this.action.telnum, "");
				}
			});
		}
	}

	/** 与往来列表（doAction.getData）相同的图标 */
	private int getIcon(int type) {
		// Types 2 and 3 share one icon; 5 and every unlisted type fall through to qd.
		switch (type) {
		case 1:
			return R.drawable.ld;
		case 2:
		case 3:
			return R.drawable.ldwt;
		case 4:
			return R.drawable.qdwt;
		default:
			return R.drawable.qd;
		}
	}

	static long getSecond(String s) {
		// Null or "" is read as "0", so "1200" gives 1200 and an empty value gives 0; other
		// non-numeric text still throws NumberFormatException.
		return Long.parseLong(s != null && !s.equals("") ? s : "0");
	}

	private void save() {
		action.memo = memoEt.getText().toString();
		// Only the memo changes here; the whole action is written back and the context must be an
		// Activity for the cast below.
		new ActiDAO(context).modi(action);
		Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
		Activity activity = (Activity) context;
		// Result 11 tells the caller that a change was saved.
		activity.setResult(11);
		activity.finish();
	}
}
