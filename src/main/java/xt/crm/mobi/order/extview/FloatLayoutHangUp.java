/*
 * Shows a non-focusable floating window after a missed call, with the customer's name, company and
 * position and a label of how long ago the call was, and offers call back, SMS or close. show()
 * adds the window and schedules timeRun one minute later. timeRun reposts itself every minute on
 * the same Handler until the hour is reached. closeShow removes any pending run before removing
 * the window, so no further label update is queued for a detached view.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.tool.MediaPlay;
import xt.crm.mobi.order.tool.Vibration;

/**
 * 漏接提醒（设置“挂机短信”关闭时）：悬浮窗显示漏接的客户和已过的分钟数，可回电或发短信；
 * 任一按钮都关闭窗口并停止振动和铃声。
 */
public class FloatLayoutHangUp implements OnClickListener {
	private Context context;
	private Customer customer;
	private String number;
	private Vibration vibration;
	private MediaPlay media;
	private WindowManager wm;
	private View tv;
	private TextView titleTv, nameTv, comTv, posTv, timeTv;
	private Button callBt, smsBt, closeBt;
	private int mins = 0;// 漏接后已过的分钟数
	private Handler handler = new Handler();
	// 每分钟刷新一次“N分钟前”
	private Runnable timeRun = new Runnable() {
		@Override
		public void run() {
			// Under 10 minutes the exact count shows; from 10 on it rounds down to tens: 9 gives
			// "9分钟前", 17 gives "10分钟前" and 59 gives "50分钟前". At 60 the label becomes "1小时前" and
			// the runnable stops reposting.
			mins++;
			if (mins < 60) {
				timeTv.setText((mins / 10 == 0 ? mins : mins / 10 * 10) + "分钟前");
				handler.postDelayed(this, 1000 * 60);
			} else {
				timeTv.setText("1小时前");
			}
		}
	};

	public FloatLayoutHangUp(Context context, Customer customer, String number,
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
		// FLAG_NOT_FOCUSABLE keeps key focus with the app underneath, since this window has no
		// text input.
		tv = FloatView.window(context, R.layout.floatllthangup, LayoutParams.FLAG_NOT_FOCUSABLE);
		getViewById();
		initDate();
		wm.addView(tv, FloatView.params);
		// The first tick comes a minute after showing; until then the label reads "刚刚".
		handler.postDelayed(timeRun, 1000 * 60);
	}

	public void getViewById() {
		titleTv = (TextView) tv.findViewById(R.id.fthangupTitle);
		nameTv = (TextView) tv.findViewById(R.id.fthangupName);
		comTv = (TextView) tv.findViewById(R.id.fthangupCom);
		posTv = (TextView) tv.findViewById(R.id.fthangupPos);
		timeTv = (TextView) tv.findViewById(R.id.fthangupTime);
		callBt = (Button) tv.findViewById(R.id.fthangupCall);
		smsBt = (Button) tv.findViewById(R.id.fthangupSms);
		closeBt = (Button) tv.findViewById(R.id.fthangupClose);
		callBt.setOnClickListener(this);
		smsBt.setOnClickListener(this);
		closeBt.setOnClickListener(this);
	}

	public void initDate() {
		titleTv.setText("漏接来电  " + number);
		nameTv.setText(customer.name);
		comTv.setText(customer.com);
		posTv.setText(customer.headship);
		timeTv.setText("刚刚");
	}

	public void closeShow() {
		handler.removeCallbacks(timeRun);
		FloatView.close(context, tv);
		vibration.close();
		media.stop();
	}

	/**
	 * 单击触发事件：回电、发短信或关闭，之后都关闭窗口。
	 */
	@Override
	public void onClick(View v) {
		Ctrler ctrler = Ctrler.getInstance(null);
		switch (v.getId()) {
		case R.id.fthangupCall: {
			ctrler.doAction("order.action.doCallPhone", number);
			break;
		}
		case R.id.fthangupSms: {
			// Passes an empty body, so the SMS starts with no text.
			ctrler.doAction("order.action.doSendSms", number, "");
			break;
		}
		default:
			break;
		}
		this.closeShow();
	}
}
