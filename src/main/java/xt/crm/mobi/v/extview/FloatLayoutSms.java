/*
 * Shows a floating overlay window for one phone number, with call, sms, open and close buttons and
 * a label of minutes since it appeared. show() fills FloatView.params, calls init to inflate the
 * view, bind buttons and start a timer thread, then adds the view to the window manager. The
 * thread posts a minute count every 60 seconds to handlers, which updates the label on the main
 * thread. Any button click runs its action, removes the window, clears send and interrupts the
 * thread so its loop ends.
 */
package xt.crm.mobi.v.extview;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.activity.CustView;
import xt.crm.mobi.order.extview.FloatView;

public class FloatLayoutSms implements OnClickListener {
	private Context context;
	private TextView name, com, pos, time, infoTv;
	private Button callBt, smsBt, openBt, closeBt;
	private View tv;
	private String info;
	private WindowManager wm;
	private String number;
	/**
	 * Loop flag shared by the timer thread and the handler; onClick clears it.
	 */
	private boolean send = true;
	private Thread thread;
	/**
	 * context shows the window; number is what the call and sms buttons act on.
	 */
	public FloatLayoutSms(Context context, String number) {
		this.context = context;
		this.number = number;
	}
	public void show() {
		wm = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		// FloatView.params is a shared static object, so these settings change it for every user
		// of that field.
		LayoutParams params = FloatView.params;
		// 设置window type
		params.type = LayoutParams.TYPE_PRIORITY_PHONE;
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.format = PixelFormat.RGBA_8888;
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.alpha = 25.0F;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// 以屏幕左上角为原点，设置x、y初始值
		params.x = 100;
		params.y = 50;
		init();
		// Must follow init, which creates tv.
		wm.addView(tv, params);
	};

	public void init() {
		tv = LayoutInflater.from(context).inflate(R.layout.floatlayoutsms, null);
		tv.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// 调用手势事件
				FloatView.onTouchEvent(event, tv);
				// Returning false lets the touch reach the buttons inside.
				return false;
			}
		});
		getViewById();
		initDate();
		// counts the minutes since the window was shown
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// Counts from 0, so the first message, one minute in, carries "1".
				int mins = 0;
				while (send) {
					try {
						Thread.sleep(1000 * 60);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					Bundle bun = new Bundle();
					bun.putString("time", ++mins + "");
					msg.setData(bun);
					handlers.sendMessage(msg);
				}
			};
		};
		thread = new Thread(run);
		thread.start();
	}
	public void getViewById() {
		name = (TextView) tv.findViewById(R.id.ftLaSmsName);
		com = (TextView) tv.findViewById(R.id.ftLaSmsCom);
		pos = (TextView) tv.findViewById(R.id.ftLaSmsPos);
		time = (TextView) tv.findViewById(R.id.ftLaSmsTime);
		infoTv = (TextView) tv.findViewById(R.id.ftLaSmsInfo);
		callBt = (Button) tv.findViewById(R.id.ftLaSmsCall);
		smsBt = (Button) tv.findViewById(R.id.ftLaSmsSms);
		openBt = (Button) tv.findViewById(R.id.ftLaSmsOpen);
		closeBt = (Button) tv.findViewById(R.id.ftLaSmsClose);
		smsBt.setOnClickListener(this);
		closeBt.setOnClickListener(this);
		callBt.setOnClickListener(this);
		openBt.setOnClickListener(this);
	};

	public void initDate() {
	}
	private Handler handlers = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Below 10 the exact count shows, otherwise it rounds down to tens: 7 gives "7分钟前", 23
			// gives "20分钟前", 60 and up give "1小时前".
			int i = Integer.parseInt(msg.getData().getString("time"));
			System.out.println(send + "  dddddddddddddd " + i + "  "
					+ ((i / 10 + 1) * 10) + "  --" + i / 10 + "  " + (i / 10 == 0 ? i : i / 10 * 10));
			if (send) {
				if (i < 60) {
					time.setText((i / 10 == 0 ? i : i / 10 * 10) + "分钟前");
				} else {
					time.setText("1小时前");
				}
			}
		}
	};

	public void closeShow() {
		FloatView.close(context, tv);
	}

	/**
	 * 单击触发事件
	 */
	@SuppressWarnings("unused")
	@Override
	public void onClick(View v) {
		Ctrler ctrler = Ctrler.getInstance(null);
		switch (v.getId()) {
		case R.id.ftLaSmsCall: {
			ctrler.doAction("order.action.doCallPhone", number);
			break;
		}
		case R.id.ftLaSmsSms: {
			ctrler.doAction("order.action.doSendSms", number, "");
			break;
		}
		case R.id.ftLaSmsOpen: {
			Intent intent = new Intent(context, CustView.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			// Needed because context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		}
		default:
			break;
		}
		// Every branch, default included, closes the window and stops the timer.
		this.closeShow();
		send = false;
		thread.interrupt();
	}
}
