/*
 * Shows one memorial day read-only, with delete and edit actions. init() takes the entry from
 * MemorialDayEdit's static fields. An intent with a "cu_name" extra first writes its "parm" entry
 * and "id" into MemorialDayEdit.memday. Otherwise "parm" is read as the customer name, and
 * whatever that static already holds is used, falling back to MemorialDayEdit.memoday when it is
 * null. The date label and the single repeat label are then drawn from mtype and ftype. Delete
 * sends a "delete" request with ctrler.handler, and edit reopens MemorialDayEdit with the entry
 * and closes this screen.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.DateParse;
import xt.crm.mobi.o.util.TimeUtil;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Memday;

public class MemorialDayShow extends BaseActivity implements View.OnClickListener{
	private TextView dateTv,user,nameTv;
	private Button returnBt,deleteBt,editBt,yesBt;
	private RadioGroup reRg;
	private RadioButton reRb;
	private Memday memoday = null;
	private String cu_name = "";
	@Override
	@SuppressLint("HandlerLeak")
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.memorialdayshow);
		getViewFindById();
		init();
		listener();
		// ctrler.handler, not mHandler, is set to a handler that ignores every message; it is the
		// handler passed with the delete request.
		ctrler.handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}
	
	private void init(){
		if(getIntent().getExtras() != null){
			// A "cu_name" extra tells the two intent shapes apart; without it, "parm" holds the
			// customer name as a string.
			if(getIntent().getExtras().getSerializable("cu_name") != null){
				MemorialDayEdit.memday = (Memday) getIntent().getExtras().getSerializable("parm");
				MemorialDayEdit.memday.id = getIntent().getExtras().getInt("id");
				cu_name = (String) getIntent().getExtras().getSerializable("cu_name");
			}else{
				cu_name = (String) getIntent().getExtras().getSerializable("parm");
			}
		}
		user.setText(cu_name);
		if(MemorialDayEdit.memday == null){
			// Right after an add, the shown day is the one built by getData(); its id may still be
			// unset.
			memoday = MemorialDayEdit.memoday;
		}else{
			System.out.println("   jupdda");
			memoday = MemorialDayEdit.memday;
		}
		// These plain labels stay only when mtype is neither 0 nor 1, since both switch cases
		// overwrite the date text and, for ftype 1 or 2, the repeat text.
		dateTv.setText(memoday.y+"-"+(memoday.m+1)+"-"+memoday.d);
		if(memoday.ftype == 1){
			reRb.setText("每年"+(memoday.m+1)+"月"+(memoday.d)+"日");
		}else if(memoday.ftype == 2){
			reRb.setText("每月"+(memoday.d)+"日");
		}
		switch(memoday.mtype){
		case 0:
			// Unlike the edit screen, the date is not zero-padded; it goes to TimeUtil.getWeek as
			// built.
			String date = new StringBuilder().append(memoday.y).append("-").append(memoday.m+1).append("-").append(memoday.d).toString();
			String wask = TimeUtil.getWeek(date);
			dateTv.setText(new StringBuilder(date).append(" ").append(wask));
			if(memoday.ftype == 1){
				reRb.setText("每年"+(memoday.m+1)+"月"+(memoday.d)+"日");
			}else if(memoday.ftype == 2){
				reRb.setText("每月"+(memoday.d)+"日");
			}
			break;
		case 1:
			Calendar calendar;
			calendar = Calendar.getInstance(); 
			calendar.setTime(DateParse.getLunarCalendar(memoday.y+"-"+(memoday.m+1)+"-"+memoday.d));
			// Same conversion and day naming as MemorialDayEdit.updateDateDisplay(); for example,
			// a converted day of 15 gives "十" + getdate(5).
			int day = calendar.get(Calendar.DATE);  
			String yinli = "";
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
			String dates = new StringBuilder().append(memoday.y).append("-").append(memoday.m+1).append("-").append(memoday.d).toString();
			String wasks = TimeUtil.getWeek(dates);
			dateTv.setText(calendar.get(Calendar.YEAR) +" "+(calendar.get(Calendar.MONTH)+1)+"月"+yinli+"  "+wasks);
			if(memoday.ftype == 1){
				reRb.setText("每年"+(calendar.get(Calendar.MONTH)+1)+"月"+yinli);
			}else if(memoday.ftype == 2){
				reRb.setText("每月"+yinli);
			}
			break;
		}
		nameTv.setText(memoday.mdname);
	}
	
	public void inintViewData() {
		
	}

	public void getViewFindById() {
		dateTv = (TextView) findViewById(R.id.dateMeShowTv);
		nameTv = (TextView) findViewById(R.id.infoMeShowTv);
		user = (TextView) findViewById(R.id.userMeShowTv);
		reRb = (RadioButton) findViewById(R.id.reMeShowRb);
		reRg = (RadioGroup) findViewById(R.id.reMeShowRg);
		yesBt = (Button) findViewById(R.id.yesMeshowBt);
		yesBt.setOnClickListener(this);
		deleteBt = (Button) findViewById(R.id.deleteMeShowBt);
		editBt = (Button) findViewById(R.id.editMeShowBt);
		returnBt = (Button) findViewById(R.id.returnMeShowIv);
		returnBt.setOnClickListener(this);
		deleteBt.setOnClickListener(this);
		editBt.setOnClickListener(this);
		// reRb is checked once here, and init() only changes its text.
		reRb.setChecked(true);
	}

	public void listener() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnMeShowIv:
			finish();
			break;
		case R.id.deleteMeShowBt:
			// The dialog is built on Ctrler.currentActivity, not on this activity, and its
			// negative button only closes it.
			new AlertDialog.Builder(Ctrler.currentActivity).setIcon(null).setTitle("删除").setMessage("确认删除").
			setPositiveButton("删除", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					ctrler.doAction("order.action.doMemoday", "delete",memoday, ctrler.handler);
					// The toast appears right after the request is sent, without any reply.
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_LONG).show();
					finish();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			break;
		case R.id.editMeShowBt:
			Intent intent = new Intent(this,MemorialDayEdit.class);
			Bundle bundle = new Bundle();
			// The entry, its id and cu_name fill the extras that MemorialDayEdit.init() reads, and
			// the "parm" extra puts that screen into edit mode.
			bundle.putSerializable("parm", memoday);
			bundle.putInt("id", memoday.id);
			bundle.putString("cu_name", cu_name);
			intent.putExtras(bundle);  
			startActivity(intent);
			// This screen closes as soon as the edit screen is started.
			finish();
			break;
		}
		
	}
}
