/*
 * Second step of adding a follow-up: a dialog for picking a moment, either one of twelve preset
 * slots or a custom date and time, which is then saved as a type 8 action. dialog() inflates,
 * sizes and shows the window, findView caches the slots and routes all taps to onClick. Both
 * setTime and setDate end in showTime, which stores the moment in the time field that the save
 * branch reads. Save fills type, st1, st2, st3 and status on the shared Action and sends it with
 * the customer id and handler to "order.action.doAction" with code 6.
 */
package xt.crm.mobi.order.extview;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.tool.Alarm;

/**
 * 添加跟进第二步：选跟进时间（今天、明天、后天各四个时段，或自定日期时间），
 * 保存为类型8的任务（doAction 6），结果由 handler 收到；“上一步”回到 ActionDg。
 */
public class ActionTimeDg implements View.OnClickListener {
	/** 四个时段的钟点 */
	private static final int[] HOURS = { 9, 12, 15, 18 };
	private Dialog dialog;
	private Context context;
	private Customer customer;
	private Handler handler;
	private Action action;

	/**
	 * arrLt and arrIv are parallel: index i in both is the same slot, where i / 4 is the day
	 * offset and i % 4 picks the hour from HOURS.
	 */
	private LinearLayout[] arrLt;// 今天1..4，明天1..4，后天1..4
	private ImageView[] arrIv;
	private TextView timeTv;
	private TextView dateTv;
	private Button upBt;
	private Button saveBt;
	/** 选中的时间（毫秒），0 为未选 */
	private long time = 0;

	public ActionTimeDg(Context context, Customer customer, Handler handler, Action action) {
		this.context = context;
		this.customer = customer;
		this.handler = handler;
		this.action = action;
	}

	/**
	 * 同 ActionDg：宽为屏幕的 0.9，context 须为 Activity。
	 */
	public void dialog() {
		View DialogView = LayoutInflater.from(context).inflate(R.layout.actiontimedg, null);
		findView(DialogView);
		dialog = new Dialog(context, R.style.bklistDialog);
		dialog.setContentView(DialogView);
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// For example, a 1080 px wide display gives a dialog 972 px wide.
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		p.alpha = 1.0f;
		p.dimAmount = 0.8f;
		dialog.getWindow().setAttributes(p);
		dialog.show();
		// With -1 no slot matches, so all twelve markers get the unselected color while time stays
		// 0 and save still asks for a pick.
		setTime(-1);
	}

	public void findView(View DialogView) {
		// The order of these ids defines the slot index: 0-3 today, 4-7 tomorrow, 8-11 the day
		// after; ivIds must list the markers in the same positions.
		int[] ltIds = { R.id.actTimeDgTdLt1, R.id.actTimeDgTdLt2, R.id.actTimeDgTdLt3, R.id.actTimeDgTdLt4,
				R.id.actTimeDgYdLt1, R.id.actTimeDgYdLt2, R.id.actTimeDgYdLt3, R.id.actTimeDgYdLt4,
				R.id.actTimeDgHdLt1, R.id.actTimeDgHdLt2, R.id.actTimeDgHdLt3, R.id.actTimeDgHdLt4 };
		int[] ivIds = { R.id.actTimeDgTdIv1, R.id.actTimeDgTdIv2, R.id.actTimeDgTdIv3, R.id.actTimeDgTdIv4,
				R.id.actTimeDgYdIv1, R.id.actTimeDgYdIv2, R.id.actTimeDgYdIv3, R.id.actTimeDgYdIv4,
				R.id.actTimeDgHdIv1, R.id.actTimeDgHdIv2, R.id.actTimeDgHdIv3, R.id.actTimeDgHdIv4 };
		arrLt = new LinearLayout[ltIds.length];
		arrIv = new ImageView[ivIds.length];
		for (int i = 0; i < ltIds.length; i++) {
			arrLt[i] = (LinearLayout) DialogView.findViewById(ltIds[i]);
			arrIv[i] = (ImageView) DialogView.findViewById(ivIds[i]);
			// Only the layouts get listeners; the markers are just recolored by setTime.
			arrLt[i].setOnClickListener(this);
		}
		timeTv = (TextView) DialogView.findViewById(R.id.actTimeDgTimeTv);
		dateTv = (TextView) DialogView.findViewById(R.id.actTimeDgdDatev);
		upBt = (Button) DialogView.findViewById(R.id.actTimeDgUpBt);
		saveBt = (Button) DialogView.findViewById(R.id.actTimeDgSaveBt);
		dateTv.setOnClickListener(this);
		upBt.setOnClickListener(this);
		saveBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actTimeDgUpBt:
			// 上一步：带着已填的 action 回到选类型
			new ActionDg(context, customer, handler, action).dialog();
			dialog.dismiss();
			break;
		case R.id.actTimeDgdDatev:
			setDate();
			break;
		case R.id.actTimeDgSaveBt:
			// 0 means neither a slot nor a custom time has been chosen since the dialog opened.
			if (time == 0) {
				Toast.makeText(context, "请选择时间", Toast.LENGTH_SHORT).show();
				break;
			}
			action.type = 8;
			// st1 is the moment of saving and st2 the chosen moment, both as whole seconds in
			// decimal text; for example time 90061500 ms gives st2 "90061".
			action.st1 = System.currentTimeMillis() / 1000 + "";
			action.st2 = time / 1000 + "";
			action.st3 = "";
			action.status = 0;
			Ctrler.getInstance(null).doAction("order.action.doAction", handler, 6, customer.id, action);
			Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
			dialog.dismiss();
			break;
		default:
			// The default branch matches the tapped id against the twelve slot layouts and stops
			// at the first match.
			for (int i = 0; i < arrLt.length; i++) {
				if (v.getId() == arrLt[i].getId()) {
					setTime(i);
					break;
				}
			}
			break;
		}
	}

	/**
	 * 选中时段 index（今天/明天/后天 × 四个钟点），-1 只清除选中样式。
	 */
	public void setTime(int index) {
		for (int i = 0; i < arrIv.length; i++) {
			// Only the marker at index gets actdgbtbg; every other marker, and all of them for -1,
			// gets stdgdragb.
			arrIv[i].setBackgroundColor(context.getResources().getColor(
					i == index ? R.color.actdgbtbg : R.color.stdgdragb));
		}
		if (index >= 0) {
			Calendar c = Calendar.getInstance();
			// Example: index 6 gives 6 / 4 = 1 day ahead and HOURS[6 % 4] = 15, so tomorrow at
			// 15:00:00.000; Calendar.add carries over month ends.
			c.add(Calendar.DAY_OF_MONTH, index / 4);
			c.set(Calendar.HOUR_OF_DAY, HOURS[index % 4]);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			showTime(c.getTimeInMillis());
		}
	}

	private void showTime(long t) {
		time = t;
		// substring(11, 16) needs the format 1 text to be at least 16 characters long, or it
		// throws.
		timeTv.setText(Alarm.TimeStamp2Date(t, 3) + " " + Alarm.TimeStamp2Date(t, 1).substring(11, 16));
	}

	/**
	 * 自定时间：先选日期，再选钟点。
	 */
	private void setDate() {
		// The calendar starts at now, so both pickers open on the current date and time.
		final Calendar c = Calendar.getInstance();
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				c.set(year, month, dayOfMonth);
				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {
						c.set(Calendar.HOUR_OF_DAY, hourOfDay);
						c.set(Calendar.MINUTE, minute);
						c.set(Calendar.SECOND, 0);
						c.set(Calendar.MILLISECOND, 0);
						// A custom time deselects every preset marker before showTime stores the
						// new moment.
						setTime(-1);
						showTime(c.getTimeInMillis());
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
}
