/*
 * Adds a memorial day for a customer, or changes one passed in through the intent. init() picks
 * the mode from the "parm" extra and seeds mYear/mMonth/mDay, mtype and ytype. Every date or
 * option change then goes through updateDateDisplay(), which redraws the date label and both
 * repeat labels. Save sends "add" or "update" through ctrler and finishes straight away. The two
 * static fields carry state to MemorialDayShow: memday is the entry under edit (null in add mode),
 * and memoday is the entry built for an add, whose id is filled in when ctrler.mHandler later
 * receives an Integer.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.o.util.DateParse;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Memday;

public class MemorialDayEdit extends BaseActivity implements View.OnClickListener{
	private TextView user,dateTv;
	private Button returnBt,saveBt;
	private EditText infoEt;
	private RadioButton yangliRb,yinliRb,monthRb,yearRb;
	private RadioGroup riliRg,reRg;
	/**
	 * Holds the day built by getData() for an add; MemorialDayShow reads it when memday is null.
	 */
	public static Memday memoday = null;
	/**
	 * mMonth is zero-based, like Calendar.MONTH and DatePicker, so every label adds one to it.
	 */
	private int mYear,mMonth,mDay;
	private Calendar c  = null;
	/**
	 * 0 while yangliRb is chosen and 1 while yinliRb is chosen; selects the branch in
	 * updateDateDisplay() and is stored as Memday.mtype.
	 */
	private int mtype = 0;
	/**
	 * 1 for yearRb ("每年", every year) and 2 for monthRb ("每月", every month); stored as
	 * Memday.ftype.
	 */
	private int ytype = 1;
	/**
	 * The entry being edited; null marks add mode for onClick, and MemorialDayShow reads it too.
	 */
	public static Memday memday = null;
	private String cu_name = "";
	
	@Override
	@SuppressLint("HandlerLeak")
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.memorialdayedit);
		getViewFindById();
		// init() runs before listener(), so the setChecked calls it makes do not yet fire the
		// group listeners.
		init();
		listener();
		// An Integer reply is taken as the id of the entry just added and written into the static
		// memoday; any other payload is ignored.
		ctrler.mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.obj instanceof Integer){
					Integer id = (Integer) msg.obj;
					System.out.println(id);
					memoday.id = id;
				}
			}
		};
	}

	public void inintViewData() {
		
	}
	private void init(){
		c  = Calendar.getInstance();
		// Add mode when there is no "parm" extra; without any extras the name stays empty.
		if(getIntent().getExtras() == null || getIntent().getExtras().getSerializable("parm") == null){
			cu_name = getIntent().getExtras() == null ? "" : (String) getIntent().getExtras().getSerializable("cu_name");
			memday = null;
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			yangliRb.setChecked(true);
			yearRb.setChecked(true);
		}else{
			memday = (Memday) getIntent().getExtras().getSerializable("parm");
			// The id arrives as a separate "id" extra and overwrites the one on the deserialized
			// entry.
			memday.id = getIntent().getExtras().getInt("id");
			System.out.println(" memorialdayedit  cu_name "+getIntent().getExtras().getString("cu_name"));
			cu_name = getIntent().getExtras().getString("cu_name");
			mYear = memday.y;
			mMonth = memday.m;
			mDay = memday.d;
			infoEt.setText(memday.mdname);
			mtype = memday.mtype;
			ytype = memday.ftype;
			// Clearing memoday makes MemorialDayShow read memday instead of an entry left over
			// from an earlier add.
			memoday = null;
		}
		user.setText(cu_name);
		updateDateDisplay();
	}
	public void getViewFindById() {
		dateTv = (TextView) findViewById(R.id.showdateMeEt);
		user = (TextView) findViewById(R.id.nameMeTv);
		riliRg = (RadioGroup) findViewById(R.id.riliMeRg);
		reRg = (RadioGroup) findViewById(R.id.reMeRg);
		yangliRb = (RadioButton) findViewById(R.id.yangliMeRb);
		yinliRb = (RadioButton) findViewById(R.id.yinliMeRb);
		yearRb = (RadioButton) findViewById(R.id.yearMeRb);
		monthRb = (RadioButton) findViewById(R.id.monthMeRb);
		infoEt = (EditText) findViewById(R.id.infoMeEt);
		saveBt = (Button) findViewById(R.id.saveMeBt);
		returnBt = (Button) findViewById(R.id.returnMeIv);
		returnBt.setOnClickListener(this);
		dateTv.setOnClickListener(this);
		saveBt.setOnClickListener(this);
	}

	
	public void listener() {
		riliRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch sets the mode and redraws. The setChecked inside updateDateDisplay
				// hits the button that is already checked, so this listener does not fire again.
				if(checkedId == yinliRb.getId()){
					mtype = 1;
					updateDateDisplay();
				}else if(checkedId == yangliRb.getId()){
					mtype = 0;
					updateDateDisplay();
				}
				
			}
		});
		reRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == yearRb.getId()){
					ytype = 1;
					updateDateDisplay();
				}else{
					ytype = 2;
					updateDateDisplay();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showdateMeEt:
			this.showDateDialog();
			break;
		case R.id.returnMeIv:
			finish();
			break;
		case R.id.saveMeBt:
			// getData() builds memoday first, so the "add" call sends the new object rather than
			// null.
			if(memday == null){
				getData();
				// The request carries ctrler.mHandler, whose Integer reply fills memoday.id,
				// possibly after this screen has finished.
				ctrler.doAction("order.action.doMemoday", "add",memoday, ctrler.mHandler, memoday.cu_id);
			}else{
				memday.y = mYear;
				memday.m = mMonth;
				memday.d = mDay;
				memday.mdname = infoEt.getText().toString();
				memday.mtype = mtype;
				memday.ftype = ytype;
				ctrler.doAction("order.action.doMemoday", "update", memday, ctrler.mHandler, memday.cu_id);
			}
			// Both paths finish right after sending the request, without waiting for a reply.
			finish();
			break;
		}
	}
	protected Dialog showDateDialog() {
		System.out.println(" dsfsdafasdd dd");
		// The picker opens on the stored date. Its month is zero-based like mMonth, so the chosen
		// value is stored unchanged.
		DatePickerDialog dialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {
				System.out.println(year+"  "+month+"  "+dayOfMonth);
				mYear = year;
				mMonth = month;
				mDay = dayOfMonth;
				updateDateDisplay();
			}
		}, mYear, mMonth, mDay);
		dialog.show();
		return dialog;
	}
	private  void updateDateDisplay() {
		switch(mtype){
		case 0:
			yangliRb.setChecked(true);
			// Month and day are padded to two digits so getWeek can parse yyyy-MM-dd; for example,
			// mMonth 8 and mDay 5 give "-09-05".
			String date = new StringBuilder().append(mYear).append("-").append(mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").append((mDay < 10) ? "0" + mDay : mDay).toString();
			String wask = getWeek(date);
			dateTv.setText(new StringBuilder(date).append("  ").append(wask));
			// In this mode both repeat labels are refreshed, so either choice shows its current
			// wording.
			switch(ytype){
			case 1:
				yearRb.setChecked(true);
				yearRb.setText("每年"+(mMonth+1)+"月"+(mDay)+"日");
				monthRb.setText("每月"+(mDay)+"日");
				break;
			case 2:
				ytype = 2;
				monthRb.setChecked(true);
				monthRb.setText("每月"+(mDay)+"日");
				yearRb.setText("每年"+(mMonth+1)+"月"+(mDay)+"日");
				break;
			}
			break;
		case 1:
			yinliRb.setChecked(true);
			Calendar calendar;
			calendar = Calendar.getInstance(); 
			// The conversion gets an unpadded y-m-d string, and the resulting calendar's YEAR,
			// MONTH and DATE drive the labels.
			calendar.setTime(DateParse.getLunarCalendar(mYear+"-"+(mMonth+1)+"-"+mDay));   
			int day = calendar.get(Calendar.DATE);  
			String yinli = "";
			// Day naming: 1–10 give "初" plus getdate(day), 11–19 give "十" plus getdate(day-10),
			// 20–29 give "廿" plus getdate(day-20), and 30 or more give "三" plus getdate(day-30).
			// For example, day 23 gives "廿" + getdate(3).
			if(day<=10){
				yinli = "初"+DateParse.getdate(day);
			}
			if(day>10 && day <20){
				yinli = "十"+DateParse.getdate(day-10);
			}
			if(day>=20 && day<30){
				yinli = "廿"+DateParse.getdate(day-20);
			}
			if(day >= 30){
				yinli = "三"+DateParse.getdate(day-30);
			}
			String dates = new StringBuilder().append(mYear).append("-").append(mMonth + 1 < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").append((mDay < 10) ? "0" + mDay : mDay).toString();
			// The weekday still comes from the stored date, not from the converted one.
			String wasks = getWeek(dates);
			dateTv.setText(calendar.get(Calendar.YEAR) +" "+(calendar.get(Calendar.MONTH)+1)+"月"+yinli+"  "+wasks);
			mtype = 1;
			switch(ytype){
			case 1:
				yearRb.setChecked(true);
				yearRb.setText("每年"+(calendar.get(Calendar.MONTH)+1)+"月"+yinli);
				// In this mode only the selected repeat option gets a label; the other one is
				// blanked.
				monthRb.setText("");
				break;
			case 2:
				ytype = 2;
				monthRb.setChecked(true);
				monthRb.setText("每月"+yinli);
				yearRb.setText("");
				break;
			}
			break;
		}
	}
	
	public void getData(){
		// Each call puts a new object in the static memoday, built from the form values plus fixed
		// defaults: status 1, empty strings and zeros elsewhere.
		memoday = new Memday();
		memoday.y = mYear;
		memoday.m = mMonth;
		memoday.d = mDay;
		memoday.mdname = infoEt.getText().toString();
		memoday.mtype = mtype;
		memoday.ftype = ytype;
		System.out.println(CustView.customer.id);
		// cu_id comes from CustView.customer, not from the cu_name extra.
		memoday.cu_id = CustView.customer.id;
		memoday.status = 1;
		memoday.scolevel = 0;
		memoday.memst = "";
		memoday.af = "";
		memoday.ct = "";
		memoday.mt = "";
		memoday.log = "";
		memoday.mst = 0;
		memoday.mstat = 0;
		memoday.df = 0;
		memoday.sid = 0;
		memoday.astat = 0;
		
		System.out.println(" memoralday edit    "+memoday.mdname);
	}
	
	private String getWeek(String pTime) {
		String Week = "周";  
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
		Calendar c = Calendar.getInstance(); 
		try {  
			// If parsing fails, c keeps the current time, so the weekday of today is returned.
			c.setTime(format.parse(pTime));  
		} catch (ParseException e) {  
			e.printStackTrace();  
		} 
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); for example, 4 appends "三", giving
		// "周三".
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {  
			Week += "日";  
		}   
		if (c.get(Calendar.DAY_OF_WEEK) == 2) {  
			Week += "一";  
		}   
		if (c.get(Calendar.DAY_OF_WEEK) == 3) {  
			Week += "二";  
		}   
		if (c.get(Calendar.DAY_OF_WEEK) == 4) {  
			Week += "三";  
		}   
		if (c.get(Calendar.DAY_OF_WEEK) == 5) {  
			Week += "四";  
		}   
		if (c.get(Calendar.DAY_OF_WEEK) == 6) {  
			Week += "五";  
		}   
		if (c.get(Calendar.DAY_OF_WEEK) == 7) {  
			Week += "六";  
		}   
	return Week;  
	}  
}
