/*
 * Inflates the follow-up layout into itself and keeps a single Calendar as the reminder time,
 * starting one hour after construction. The date and time labels each open a picker seeded from
 * that Calendar. The chosen fields are written back into it, and showTime redraws both labels, so
 * the labels and getTime() read from the same Calendar.
 */
package xt.crm.mobi.order.extview;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import xt.crm.mobi.order.R;

/**
 * 通话结束后的跟进面板：写一条通话记录，勾选后在所选时间提醒跟进。
 * 提醒时间默认是一小时后，点日期、时间可重新选择。
 */
public class HangUpAlert extends LinearLayout {
	private Context context;
	private EditText memoEt;
	private CheckBox alertCb;
	private TextView dateTv;
	private TextView timeTv;
	/** 提醒时间 */
	private Calendar cal = Calendar.getInstance();

	public HangUpAlert(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.hangupalert, this, true);
		memoEt = (EditText) findViewById(R.id.hangupnewEt);
		alertCb = (CheckBox) findViewById(R.id.hangupalertcb);
		dateTv = (TextView) findViewById(R.id.hangupalertime0);
		timeTv = (TextView) findViewById(R.id.hangupalertime1);

		// Adding to HOUR_OF_DAY carries into the date, so a panel built at 23:30 starts at 00:30
		// on the next day.
		cal.add(Calendar.HOUR_OF_DAY, 1);
		showTime();

		dateTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(HangUpAlert.this.context,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int month, int day) {
								// DatePicker months are 0-based like Calendar's, so they pass
								// straight through; the hour and minute already set are kept.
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
				new TimePickerDialog(HangUpAlert.this.context,
						new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								// Only hour and minute change. Seconds and milliseconds from
								// construction remain, but none of the formats show them.
								cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
								cal.set(Calendar.MINUTE, minute);
								showTime();
							}
						}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
			}
		});
	}

	private void showTime() {
		// SimpleDateFormat uses the device's default time zone, the same one
		// Calendar.getInstance() used.
		dateTv.setText(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()));
		timeTv.setText(new SimpleDateFormat("HH:mm").format(cal.getTime()));
	}

	/** 通话记录内容，没写时为 "" */
	public String getText() {
		return memoEt.getText().toString().trim();
	}

	/** 是否要提醒跟进 */
	public boolean isCb() {
		return alertCb.isChecked();
	}

	/** 提醒时间，格式 yyyy-MM-dd HH:mm */
	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(cal.getTime());
	}
}
