/*
 * Shows a focusable floating window after a missed call. It names the caller, counts that caller's
 * unseen missed calls in the system call log and offers a reply SMS that the user can edit. show()
 * must run first: it inflates the layout through FloatView.window, binds and fills the views, then
 * adds the window, and onClick and getActionSmsDate use the views it set. Both registered buttons
 * end in closeShow, which removes the window and stops the vibration and ringtone the caller
 * passed in. Send first asks Ctrler to send the text and then to save it as a follow-up Action.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.tool.MediaPlay;
import xt.crm.mobi.order.tool.Vibration;

/**
 * 漏接提醒（设置“挂机短信”打开时）：悬浮窗显示漏接的客户和未读漏接次数，带一条可改的回复短信；
 * 发送即发短信并记为“短信(发)”跟进，关闭或发送都停止振动和铃声。
 */
public class FloatLayoutAlter implements OnClickListener {
	private Context context;
	private Customer customer;
	private String number;
	private Vibration vibration;
	private MediaPlay media;
	private WindowManager wm;
	private View tv;
	private TextView titleTv, infoTv, timesTv;
	private EditText smsEt;
	private Button sendBt, closeBt;

	public FloatLayoutAlter(Context context, Customer customer, String number,
			Vibration vibration, MediaPlay media) {
		this.context = context;
		this.customer = customer;
		this.number = number;
		this.vibration = vibration;
		this.media = media;
	}

	public void show() {
		wm = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		// 要能在输入框里改短信，所以不加 FLAG_NOT_FOCUSABLE
		tv = FloatView.window(context, R.layout.floatlltalter, 0);
		getViewById();
		// Fills the views before addView, so the window appears already populated.
		initDate();
		wm.addView(tv, FloatView.params);
	}

	public void getViewById() {
		titleTv = (TextView) tv.findViewById(R.id.ftaltertv);
		infoTv = (TextView) tv.findViewById(R.id.ftaltertv1);
		timesTv = (TextView) tv.findViewById(R.id.ftaltertvtimes);
		smsEt = (EditText) tv.findViewById(R.id.ftalteret);
		sendBt = (Button) tv.findViewById(R.id.ftaltersend);
		closeBt = (Button) tv.findViewById(R.id.ftalterclose);
		sendBt.setOnClickListener(this);
		closeBt.setOnClickListener(this);
	}

	public void initDate() {
		titleTv.setText("漏接来电  " + number);
		// The company is appended after two spaces only when it is neither null nor empty; for
		// example, name "Wang" with com "" shows just "Wang".
		infoTv.setText(customer.name
				+ (customer.com != null && !customer.com.equals("") ? "  " + customer.com : ""));
		timesTv.setText(missedTimes() + "次");
		smsEt.setText("您好,非常抱歉,刚才未能接听您的电话,稍后立即给您回电.【做单】");
	}

	/**
	 * 通话记录里这个号码还没看过的漏接次数。
	 */
	private int missedTimes() {
		int times = 0;
		// The selection binds the number as text, so only call-log rows whose stored number equals
		// it exactly are counted. NEW = 1 restricts the count to entries not yet marked as seen.
		// The result is the row count, and a null cursor gives 0.
		Cursor csr = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER },
				CallLog.Calls.NUMBER + "=? and " + CallLog.Calls.TYPE + "=? and "
						+ CallLog.Calls.NEW + "=?",
				new String[] { number, CallLog.Calls.MISSED_TYPE + "", "1" }, null);
		if (csr != null) {
			times = csr.getCount();
			csr.close();
		}
		return times;
	}

	/**
	 * 发出的短信记为一条“短信(发)”跟进（类型6），同 HangUpEdit。
	 */
	public Action getActionSmsDate() {
		Action action = new Action();
		action.status = 1;
		action.type = 6;
		action.telnum = number;// 电话号码
		// st1 and st2 get the same value in seconds since the epoch, so the follow-up starts and
		// ends at the same instant.
		action.st1 = System.currentTimeMillis() / 1000 + "";
		action.st2 = System.currentTimeMillis() / 1000 + "";
		action.cu_id = customer.id;// 用户id
		action.title = "短信(发)";
		// Reads the edit box at click time, so any changes the user made to the default text are
		// saved.
		action.memo = smsEt.getText().toString();
		return action;
	}

	public void closeShow() {
		FloatView.close(context, tv);
		vibration.close();
		media.stop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ftaltersend: {
			Ctrler ctrler = Ctrler.getInstance(null);
			// 发送短信
			ctrler.doAction("order.action.doHangUpSendSms", "send_sms", number,
					smsEt.getText().toString());
			// 保存短信
			ctrler.doAction("order.action.doHangUpSendSms", "save_action",
					getActionSmsDate());
			Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
			break;
		}
		default:
			break;
		}
		// Runs after the switch, so Send and Close both dismiss the window and silence the alert.
		this.closeShow();
	}
}
