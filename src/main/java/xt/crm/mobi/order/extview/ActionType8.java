/*
 * Detail view for a task record. The constructor picks one of three layouts and fills it. The two
 * view layouts share initLook, and the open-task buttons funnel into setStatus. The edit layout
 * uses initEdit, where the date and time pickers change cal, showTime redraws both labels from it,
 * and save writes cal back into st2. Each path that saves ends the same way: ActiDAO.modi on the
 * whole action, a toast, result 11 and finish of the host Activity.
 */
package xt.crm.mobi.order.extview;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.dao.ActiDAO;
import xt.crm.mobi.order.tool.Alarm;

/**
 * 任务往来（type 8）的详情。act 为 1 时查看：未完成（status 0、1）的显示倒计时，可完成或放弃；
 * 已完成（2）、已放弃（3）的只显示结果。act 为 2 时编辑内容和计划时间（st2）。
 * 改动保存后以结果码 11 关闭所在界面。
 */
public class ActionType8 extends LinearLayout {
	private Context context;
	private Action action;
	private EditText memoEt;
	private TextView dateTv;
	private TextView timeTv;
	/** 编辑中的计划时间 */
	private Calendar cal = Calendar.getInstance();

	public ActionType8(Context context, Action action, int act) {
		super(context);
		this.context = context;
		this.action = action;
		setOrientation(VERTICAL);
		// act is checked first, so the edit layout is used even for finished or abandoned tasks.
		if (act == 2) {
			LayoutInflater.from(context).inflate(R.layout.actionytpe8_edit, this, true);
			initEdit();
		} else if (action.status >= 2) {
			LayoutInflater.from(context).inflate(R.layout.actionytpe8_wc, this, true);
			initLook();
			TextView ywcTv = (TextView) findViewById(R.id.tvywc);
			ywcTv.setText(action.status == 3 ? "已放弃" : "已完成");
		} else {
			LayoutInflater.from(context).inflate(R.layout.actionytpe8, this, true);
			initLook();
			TextView djsTv = (TextView) findViewById(R.id.djs);
			// The countdown text is Alarm's format 4 applied to st2 in milliseconds.
			djsTv.setText(Alarm.TimeStamp2Date(ActionType1.getSecond(action.st2) * 1000, 4));
			findViewById(R.id.wcrw).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setStatus(2, "任务已完成");
				}
			});
			findViewById(R.id.fqrw).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setStatus(3, "任务已放弃");
				}
			});
		}
	}

	/** 查看：图标、标题、计划时间与内容 */
	private void initLook() {
		ImageView iconIv = (ImageView) findViewById(R.id.actionhisiv);
		TextView titleTv = (TextView) findViewById(R.id.actiontitle);
		TextView timeTv = (TextView) findViewById(R.id.actiontime);
		TextView memoTv = (TextView) findViewById(R.id.memo);
		// Status 2 gets the done icon, 3 the abandoned icon, and any other value the open-task
		// icon.
		if (action.status == 2) {
			iconIv.setImageResource(R.drawable.rwywc);
		} else if (action.status == 3) {
			iconIv.setImageResource(R.drawable.rwyfq);
		} else {
			iconIv.setImageResource(R.drawable.rwwwc);
		}
		titleTv.setText(action.title);
		// Unlike the other record types, the time shown here is the planned time st2, not st1.
		timeTv.setText(Alarm.TimeStamp2Date(ActionType1.getSecond(action.st2) * 1000, 1));
		memoTv.setText(action.memo);
	}

	private void setStatus(int status, String info) {
		// The new status is stored on the shared Action before the whole record is written back;
		// the context must be an Activity for the cast below.
		action.status = status;
		new ActiDAO(context).modi(action);
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
		Activity activity = (Activity) context;
		activity.setResult(11);
		activity.finish();
	}

	private void initEdit() {
		TextView titleTv = (TextView) findViewById(R.id.actiontitle);
		memoEt = (EditText) findViewById(R.id.et);
		dateTv = (TextView) findViewById(R.id.nyr);
		timeTv = (TextView) findViewById(R.id.sfm);
		titleTv.setText(action.title);
		memoEt.setText(action.memo);
		long st2 = ActionType1.getSecond(action.st2);
		// An st2 of 0 or empty keeps cal at now.
		if (st2 > 0) {
			cal.setTimeInMillis(st2 * 1000);
		}
		showTime();

		dateTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// Only year, month (0-based, as the picker returns it) and day change; the
						// hour and minute already chosen are kept.
						cal.set(year, month, day);
						showTime();
					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		timeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
						cal.set(Calendar.MINUTE, minute);
						// Seconds are zeroed; leftover milliseconds are dropped by the division at
						// save, e.g. 90061500 ms becomes "90061".
						cal.set(Calendar.SECOND, 0);
						showTime();
					}
				}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
			}
		});
		findViewById(R.id.bc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action.memo = memoEt.getText().toString();
				// st2 is stored as whole seconds in decimal text.
				action.st2 = cal.getTimeInMillis() / 1000 + "";
				new ActiDAO(context).modi(action);
				Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
				Activity activity = (Activity) context;
				activity.setResult(11);
				activity.finish();
			}
		});
		findViewById(R.id.qx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
	}

	/**
	 * Works only in edit mode, because dateTv and timeTv are assigned only in initEdit.
	 */
	private void showTime() {
		String date = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		// Alarm.getWeek gets the same yyyy-MM-dd text that is displayed.
		dateTv.setText(date + "  " + Alarm.getWeek(date));
		timeTv.setText(new SimpleDateFormat("HH:mm").format(cal.getTime()));
	}
}
