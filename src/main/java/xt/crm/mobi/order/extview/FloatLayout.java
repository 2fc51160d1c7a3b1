/*
 * show() builds a fresh window view, binds its widgets, fills them from the customer and adds the
 * view to the WindowManager. setVisiB() and closeShow() later act on that same view. isShow
 * records whether the view is currently added, so closeShow() removes it at most once per show(),
 * whether called from the close button or by the caller.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.service.ActionService;
import xt.crm.mobi.order.tool.Alarm;

/**
 * 来电弹屏：响铃时在其他应用之上显示来电客户的名片（姓名、公司、职务、号码、待办任务、备注、目标），
 * 接通后隐藏（setVisiB），漏接或挂断后移除（closeShow）。
 */
public class FloatLayout implements OnClickListener {
	private Ctrler ctrler;
	private Context context;
	/**
	 * show() overwrites this; the title line shows it.
	 */
	private String number;
	private WindowManager wm;
	private View tv;
	private TextView titleTv, nameTv, comTv, posTv, actTv, memoTv, targTv;
	private LinearLayout actLt, memoLt;
	private Button closeBt;
	private boolean isShow = false;// 悬浮窗是否在窗口中

	public FloatLayout(Ctrler ctrler, Context context, String number) {
		this.ctrler = ctrler;
		this.context = context;
		this.number = number;
	}

	/**
	 * @param number 来电号码
	 * @param b true 为去电，false 为来电
	 * @param c 号码对应的客户
	 */
	public void show(String number, boolean b, Customer c) {
		this.number = number;
		wm = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		// FLAG_NOT_FOCUSABLE keeps key input with the app underneath while the card is shown.
		tv = FloatView.window(context, R.layout.newfloatlft, LayoutParams.FLAG_NOT_FOCUSABLE);
		getViewById();
		// Must follow getViewById(), which sets the fields initDate writes to; c must not be null.
		initDate(b, c);
		wm.addView(tv, FloatView.params);
		isShow = true;
	}

	public void getViewById() {
		titleTv = (TextView) tv.findViewById(R.id.newftlTv);
		nameTv = (TextView) tv.findViewById(R.id.newftlName);
		comTv = (TextView) tv.findViewById(R.id.newftlCom);
		posTv = (TextView) tv.findViewById(R.id.newftlPos);
		actLt = (LinearLayout) tv.findViewById(R.id.newftlAct);
		actTv = (TextView) tv.findViewById(R.id.newftlActTv);
		memoLt = (LinearLayout) tv.findViewById(R.id.newftlMemo);
		memoTv = (TextView) tv.findViewById(R.id.newftlMemoTv);
		targTv = (TextView) tv.findViewById(R.id.newftlTarg);
		closeBt = (Button) tv.findViewById(R.id.newftlclose);
		closeBt.setOnClickListener(this);
	}

	public void initDate(boolean b, Customer c) {
		titleTv.setText((b ? "去电  " : "来电  ") + number);
		nameTv.setText(c.name);
		comTv.setText(c.com);
		posTv.setText(c.headship);
		// 待办任务：该客户未完成（状态0、1）中最新的一条
		Object obj = ActionService.querycu_idlimt(context, c.id).get("action");
		if (obj != null) {
			Action act = (Action) obj;
			// Uses st2 in seconds, with null or empty read as 0, turned into milliseconds for
			// Alarm.TimeStamp2Date.
			String time = Alarm.TimeStamp2Date(Long.parseLong(act.st2 != null
					&& !act.st2.equals("") ? act.st2 : "0") * 1000, 5);
			actTv.setText(time + "  " + act.title
					+ (act.memo != null && !act.memo.equals("") ? "/" + act.memo : ""));
			actLt.setVisibility(View.VISIBLE);
		} else {
			actLt.setVisibility(View.GONE);
		}
		if (c.memo != null && !c.memo.equals("")) {
			memoTv.setText(c.memo);
			memoLt.setVisibility(View.VISIBLE);
		} else {
			memoLt.setVisibility(View.GONE);
		}
		// Example: targ2 "renewal" with hold 80 gives "目标：renewal  80%把握"; an empty target leaves
		// the line blank.
		targTv.setText(c.targ2 != null && !c.targ2.equals("") ? "目标：" + c.targ2 + "  " + c.hold + "%把握" : "");
	}

	/**
	 * 电话接通：隐藏弹屏，窗口仍在，挂断后由 closeShow 移除。
	 */
	public void setVisiB() {
		if (tv != null) {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * 移除弹屏。
	 */
	public void closeShow() {
		// Guarded so a second close, such as the button followed by the caller's own close, does
		// not remove the view again.
		if (isShow) {
			FloatView.close(context, tv);
			isShow = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newftlclose:
			closeShow();
			break;
		default:
			break;
		}
	}
}
