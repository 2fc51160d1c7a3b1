/*
 * Records one customer action: the user picks one of thirteen types laid out in four radio groups,
 * a date, a time and a memo, and a save button writes the shared Action field through ActiDAO. It
 * updates the record when its id is positive and inserts it otherwise. The "parm" map in the
 * intent extras supplies the Customer and, optionally, an existing Action whose stored seconds
 * prefill the date and time. Radio listeners write title and sel into that Action, and the pickers
 * fill riqi and shijian, which are joined into st2 at save time. Both save paths end with result
 * code 11 and finish; the back button finishes without setting a result.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.dao.ActiDAO;
import xt.crm.mobi.order.tool.Alarm;

/**
 * 添加历史
 */
public class HistoryAddActivity extends BaseActivity {

	Customer customer;
	TextView nameTv;
	/**
	 * Single record shared by every listener; a null title means no type has been chosen, which
	 * both save buttons reject, and the listeners set sel to 1 through 13 to identify the chosen
	 * button.
	 */
	Action action;
	
	//活动类型    action.title
	RadioGroup type1;
	RadioGroup type2;
	RadioGroup type3;
	RadioGroup type4;
	RadioButton dld,qd,dyj,fyj,bf,kfjc,yl,qy,fh,sk,ck,hf,qt;
	private Button baocun;
	private Button zxx;
	private Button returnbt;
	Intent intent;
	TextView tvrq;
	TextView tvsj;
	/**
	 * Time text, "HH:mm:ss" when editing an existing record or unpadded hour and minute plus ":00"
	 * from the picker; it is joined after riqi with a space and passed to Alarm.formatTime.
	 */
	String shijian;
	/**
	 * Date text from Alarm.TimeStamp2Date (format 2) when editing, or zero-padded year-month-day
	 * from the date dialog; null until one of those sets it.
	 */
	String riqi;
	String selectrb;
	
	EditText xx;
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.historyadd);
		intent = getIntent();
		action = new Action();
		// Without extras, customer stays null (the name shows blank) and action remains a fresh
		// record.
		if(getIntent().getExtras() != null){
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>)getIntent().getExtras().getSerializable("parm");
			customer = (Customer) map.get("customer");
			// With extras present, "customer" is required by the save buttons, which read its ids.
			action = map.get("bean")!=null? (Action) map.get("bean"):new Action();
		}
		
		
		type1 = (RadioGroup) findViewById(R.id.actionadd_type1);
		type2 = (RadioGroup) findViewById(R.id.actionadd_type2);
		type3 = (RadioGroup) findViewById(R.id.actionadd_type3);
		type4 = (RadioGroup) findViewById(R.id.actionadd_type4);
		dld = (RadioButton) findViewById(R.id.rb_dld);
		qd	= (RadioButton) findViewById(R.id.rb_qd);
		dyj = (RadioButton) findViewById(R.id.rb_dyj);
		fyj = (RadioButton) findViewById(R.id.rb_fyj);
		bf = (RadioButton) findViewById(R.id.rb_bf);
		kfjc = (RadioButton) findViewById(R.id.rb_kfjc);
		yl = (RadioButton) findViewById(R.id.rb_yl);
		qy = (RadioButton) findViewById(R.id.rb_qy);
		fh = (RadioButton) findViewById(R.id.rb_fh);
		sk = (RadioButton) findViewById(R.id.rb_sk);
		ck = (RadioButton) findViewById(R.id.rb_ck);
		hf = (RadioButton) findViewById(R.id.rb_hf);
		qt = (RadioButton) findViewById(R.id.rb_qt);
		baocun = (Button) findViewById(R.id.actionadd_baocun);
		zxx = (Button) findViewById(R.id.actionadd_zxx);
		tvrq = (TextView) findViewById(R.id.tvrq);
		tvsj = (TextView) findViewById(R.id.tvsj);
		nameTv = (TextView) findViewById(R.id.namehist);
		returnbt = (Button) findViewById(R.id.backhist);
		nameTv.setText(customer == null ? "" : customer.name);
		xx = (EditText) findViewById(R.id.actionadd_qttext);
		xx.clearFocus();
		
		xx.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Typing a memo before any type is chosen defaults the type to "其它": groups 1 to 3
				// are cleared and qt is checked, and once the group listeners below are attached,
				// type4's listener then sets that title and sel 13.
				if(action.title==null||action.title.equals("")){
					type1.clearCheck();
					type2.clearCheck();
					type3.clearCheck();
					qt.setChecked(true);
				}
			
			}
		});
		
		
		// Editing: st2 holds epoch seconds as text, so it is scaled by 1000 to milliseconds before
		// formatting; riqi and shijian are preset here, so saving works without reopening the
		// pickers.
		if(action.id>0){ // 编辑
			xx.setText(action.memo);
			riqi = Alarm.TimeStamp2Date(Long.valueOf(action.st2)*1000, 2);
			SimpleDateFormat format1 = new SimpleDateFormat("HH:mm:ss");
			shijian =  format1.format(new Date(Long.valueOf(action.st2)*1000));
			tvrq.setText(Alarm.TimeStamp2Date(Long.valueOf(action.st2)*1000, 3));
			SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");
			tvsj.setText(format2.format(new Date(Long.valueOf(action.st2)*1000)));
		}
		// Runs before the group listeners are attached, so restoring the checked button neither
		// clears other groups nor rewrites title and sel.
		switch (action.sel) {
		case 1: qd.setChecked(true);
			break;
		case 2: dld.setChecked(true);
			break;
		case 3: dyj.setChecked(true);
			break;
		case 4: fyj.setChecked(true);
			break;
		case 5: bf.setChecked(true);
			break;
		case 6: kfjc.setChecked(true);
			break;
		case 7: yl.setChecked(true);
			break;
		case 8: qy.setChecked(true);
			break;
		case 9: fh.setChecked(true);
			break;
		case 10: sk.setChecked(true);
			break;
		case 11: ck.setChecked(true);
			break;
		case 12: hf.setChecked(true);
			break;
		case 13: qt.setChecked(true);
			break;
		default:
			break;
		}
		
		returnbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
				
		
		tvrq.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
					Dialog dialog = new DatePickerDialog(HistoryAddActivity.this,
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
										// Zero-pads month and day, e.g. month index 2 and day 5
										// give "-03-05"; DatePicker months start at 0, hence month
										// + 1.
										String date = year + "-"
												+ ((month + 1)<10? ("0"+(month + 1)) : (month + 1) ) + "-"
												+ (dayOfMonth<10? ("0"+dayOfMonth) : dayOfMonth);
										String week = Alarm.getWeek(date);
										tvrq.setText(date +"  "+ week);
										riqi = date;
									}

								}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
								c.get(Calendar.DAY_OF_MONTH));
						dialog.show();
			}
		});
		
		tvsj.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				
				Dialog dialog = new TimePickerDialog(HistoryAddActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						try {
							// shijian keeps the unpadded form (9 and 5 give "9:5:00"), while the
							// label is parsed and reformatted to "09:05"; a parse failure only
							// prints a stack trace and leaves the label unchanged.
							shijian = hourOfDay +":" +minute +":00";
							SimpleDateFormat parser = new SimpleDateFormat("hh:mm");
							SimpleDateFormat format = new SimpleDateFormat("HH:mm");
							String timeText = hourOfDay + ":" + minute;
							Date picked = parser.parse(timeText);
							tvsj.setText(format.format(picked));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
					}
				}, c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE), true);
				dialog.show();
			}
		});
		
		
		
		type1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
		
				// The four groups act as one choice: a newly checked button clears the other
				// three. clearCheck reports checkedId -1, for which findViewById returns null, so
				// a cleared group does not cascade and leaves title and sel untouched.
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				if(radioButton != null && radioButton.isChecked()){
					type2.clearCheck();
					type3.clearCheck();
					type4.clearCheck();
				}
				
				// Each sel value here matches the case that the edit switch above uses to re-check
				// this button.
				if(checkedId==dld.getId()){
					action.title = "等来电";
					action.sel = 2;
				}else if(checkedId==qd.getId()){
					action.title = "去电";
					action.sel = 1;
				}else if(checkedId==fyj.getId()){
					action.title = "发邮件";
					action.sel = 4;
				}else if(checkedId==dyj.getId()){
					action.title = "等发邮件";
					action.sel = 3;
				}
				
				
			}
			
		});
		
		
		type2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
 
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				if(radioButton != null && radioButton.isChecked()){
					type1.clearCheck();
					type3.clearCheck();
					type4.clearCheck();
				}				
				
				if(checkedId==bf.getId()){
					action.title = "拜访";
					action.sel = 5;
				}else if(checkedId==kfjc.getId()){
					action.title = "咖啡/聚餐";
					action.sel = 6;
				}else if(checkedId==yl.getId()){
					action.title = "KTV/娱乐";
					action.sel = 7;
				}
			}
			
		});

		
		type3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				if(radioButton != null && radioButton.isChecked()){
					type2.clearCheck();
					type1.clearCheck();
					type4.clearCheck();
				}				
				
				if(checkedId==qy.getId()){
					action.title = "签约";
					action.sel = 8;
				}else if(checkedId==fh.getId()){
					action.title = "发货";
					action.sel = 9;
				}else if(checkedId==sk.getId()){
					action.title = "收款";
					action.sel = 10;
				}else if(checkedId==ck.getId()){
					action.title = "催款";
					action.sel = 11;
				}
			}
			
		});
		
		type4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				if(radioButton != null && radioButton.isChecked()){
					type2.clearCheck();
					type3.clearCheck();
					type1.clearCheck();
				}				
				
				if(checkedId==hf.getId()){
					action.title = "回访";
					action.sel = 12;
				}else if(checkedId==qt.getId()){
					action.title = "其它";
					action.sel = 13;
				}
			}
		});
		
		
		
		
	
			baocun.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Every save attempt overwrites type, memo, st1 (current epoch seconds), st3
					// and the customer ids before validation runs.
					action.type = 8;
					action.memo = xx.getText().toString();
					action.st1 = (System.currentTimeMillis()/1000)+"";
					action.st3 = "";
					action.cu_id = customer.id;
					action.scu_id = customer.sid;
					action.scolevel = customer.scolevel;
						
					if(action.title!=null){
						// A time is accepted if the record already has st2 or both picker values
						// are non-empty; st2 is then recomputed from riqi and shijian.
						if((action.st2!=null &&  action.st2.length() > 0 )|| (riqi!=null && riqi.length() >0 && shijian!=null && shijian.length() >0)){
						    action.st2 =  (Alarm.formatTime(riqi+ " " +shijian) / 1000)+"";
							

							// A moment before now asks whether to save as completed: "是" sets
							// status 2, "否" keeps status unchanged; both write, return result 11
							// and finish, while cancelling the dialog writes nothing and keeps the
							// form open.
							if(Alarm.formatTime(riqi +" "+ shijian) < System.currentTimeMillis()){
								 AlertDialog.Builder builder=new AlertDialog.Builder(HistoryAddActivity.this);
								 	builder.setIcon(null);
							        builder.setTitle("注意：已过期");
							        builder.setMessage("所选日期时间为过去，是否按已完成任务保存？");
							        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
							            @Override
							            public void onClick(DialogInterface dialog, int which) {
							            	action.status =2;
							            	ActiDAO actiDAO = new ActiDAO(HistoryAddActivity.this);
											// A positive id means the record is already stored, so
											// it is modified; otherwise it is inserted.
											if(action.id>0)
												actiDAO.modi(action);
											else
												actiDAO.add(action);
							                dialog.dismiss();
							                setResult(11, intent);
						    				finish();
							            }
    
							        });  
							        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {  
							            @Override  
							            public void onClick(DialogInterface dialog, int which) {
							            	ActiDAO actiDAO = new ActiDAO(HistoryAddActivity.this);
											if(action.id>0)
												actiDAO.modi(action);
											else
												actiDAO.add(action);
							                dialog.dismiss();
							                setResult(11, intent);
						    				finish();
							            }
							        });
							        builder.create().show();
								
							}else{
									ActiDAO actiDAO = new ActiDAO(HistoryAddActivity.this);
									if(action.id>0)
										actiDAO.modi(action);
									else
										actiDAO.add(action);
									setResult(11, intent);
									try {
										// Blocks the UI thread for 300 ms after the write, before
										// closing.
										Thread.sleep(300);
						            } catch (InterruptedException e) {
							         e.printStackTrace();
							        }
				    				HistoryAddActivity.this.finish();
							}
						}else
							Toast.makeText(HistoryAddActivity.this, "请选择时间", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(HistoryAddActivity.this, "请选择类型", Toast.LENGTH_LONG).show();
					}
					
					
				}
			});
		
		
		zxx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// This path needs a type and both picker values (preset when editing); st2 is
				// built from riqi and shijian.
				if(action.title!=null && riqi!=null && shijian!=null){
						action.type = 8;
						action.memo = xx.getText().toString();
						action.st1 = (System.currentTimeMillis()/1000)+"";
						action.st2 =  (Alarm.formatTime(riqi+ " " +shijian) / 1000)+"";
						// Unlike the other save button, this path sets st3 to now plus 7200
						// seconds (2*3600*1000 ms divided by 1000), never asks about past times
						// and leaves status unchanged.
						action.st3 =  ((System.currentTimeMillis()+(2*3600*1000)) / 1000+"");
						action.cu_id = customer.id;
						action.scu_id = customer.sid;
						action.scolevel = customer.scolevel;
						
						ActiDAO actiDAO = new ActiDAO(HistoryAddActivity.this);
						if(action.id>0)
							actiDAO.modi(action);
						else
							actiDAO.add(action);
						setResult(11, intent);
						try {
							Thread.sleep(300);
	                    } catch (InterruptedException e) {
	                    	e.printStackTrace();
	                    }
	    				HistoryAddActivity.this.finish();
			}else if(action.title!=null){
					Toast.makeText(HistoryAddActivity.this, "请选择时间", Toast.LENGTH_LONG).show();
			}else{
					Toast.makeText(HistoryAddActivity.this, "请选择类型", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		
		// Message 93 only writes a console line. mHandler below ignores every message.
		ctrler.handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 93:
					System.out.println("++++++++++++++++++++++++");
					break;
				}
			}
		};
		
		ctrler.mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
			}
		};
	}
}
