/*
 * Reacts to phone state changes: it shows a floating caller window for known customers and, after
 * a call, opens HangUpSendSms with that call's record. Each callback first sets customer to the
 * last match CustomerService returns for the number. Ringing creates and shows a FloatLayout at
 * most once per listener, since floatPending is cleared after the first display and nothing here
 * sets it again. Idle, or any state with an empty number, hides the window and reads the first
 * call record from RecordService. Its type, duration and time decide whether to start
 * HangUpSendSms, compared against HangUpSendSms.customer and HangUpSendSms.time; customer is then
 * cleared.
 */
package xt.crm.mobi.order.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.util.List;

import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.activity.HangUpSendSms;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.extview.FloatLayout;
import xt.crm.mobi.order.service.CustomerService;
import xt.crm.mobi.order.service.RecordService;

public class TelListener extends PhoneStateListener {
	// 运行期间一直存在
	public static Customer cus = null;// 最后一个接电话的人
	private boolean floatPending = true;// 浮动窗口标志
	private int callCount = 1;// 响铃+通话次数初始化为一
	/**
	 * Set at the start of each callback from the number's matches and reset to null at the end of
	 * the idle branch.
	 */
	private Customer customer = null;
	private FloatLayout floatLa = null;
	private WindowManager wm;
	private Ctrler ctrler;
	private JSONObject callRecord;
	private Context context;

	public TelListener(){

	}
	public TelListener(Context context) {
		super();
		this.ctrler=Ctrler.getInstance(context);
		this.context=context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		if(!incomingNumber.equals("")){
			// When several customers share the number, the loop keeps the last one; an empty
			// result leaves customer as it was.
			for (Object cu : CustomerService.selectCusNum(context,incomingNumber)) {
				customer=(Customer)cu;
			}
		}
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			if ((customer!=null)&(floatPending)&(callCount==1)) {
				// 响铃进程只被执行一次
				floatLa=new FloatLayout(ctrler,context,incomingNumber);//来电显示
				
				floatLa.show(incomingNumber,false,customer);
				// 响铃完成后将响铃标志置为fales
				floatPending = false;
			}
		} else if (state == TelephonyManager.CALL_STATE_IDLE || incomingNumber.equals("")) {
			// 挂断流程
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			//隐藏来电显示界面
			if(floatLa!=null){
				floatLa.setVisiB();
			}
			if (!incomingNumber.equals("")&&customer!=null) {
				// 根据电话号码获取通话记录
				List<String> records = RecordService.getCallRecord(context,incomingNumber);
				int type = 0;
				int duration = 0;
				// With no record, or fields that do not parse, the exception is ignored and type
				// and duration stay 0, so neither startAct case below applies.
				try {
					callRecord = new JSONObject(records.get(0));
					type = Integer.parseInt(callRecord.getString("type"));
					duration = Integer.parseInt(callRecord.getString("duration"));
				} catch (Exception e) {
				}
				if(cus==null){
					if (type == 1 && duration!=0&&floatLa!=null) {
						// 来电呼叫成功

						startAct(incomingNumber);
					}
					// 未接电话的  没有通话记录
					else if (type == 3 && duration==0&&floatLa!=null) {
						// 未接电话
						startAct(incomingNumber);
					}
				}else if(cus!=null){
					//同一个客户连续二次呼叫只发一次短信
					if (cus!=null&&cus.id==customer.id) {
					}else if(cus!=null&&cus.id!=customer.id&&type!=2&&duration==0&&floatLa!=null){			
						cus=customer;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(context, HangUpSendSms.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("parm", customer);
						bundle.putString("number", incomingNumber);
						bundle.putString("phone", callRecord.toString());
						intent.putExtras(bundle);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					
				}
				
			} else if (incomingNumber.equals("")) {
				List<String> records=RecordService.getCallRecord(ctrler.getCurrentActivity(),incomingNumber);
				try {
					callRecord = new JSONObject(records.get(0));
					int type = Integer.parseInt(callRecord.getString("type"));
					int duration = Integer.parseInt(callRecord.getString("duration"));
					String time = callRecord.getString("time");
					long t=System.currentTimeMillis();
					boolean nowt =false;
						//判断拨打电话是否有效
					if( (t - ((duration+1) * 1000)) < Long.parseLong(time))
						nowt=true;
					if(type == 2 && duration!=0 && nowt){
						//呼出成功
						String number=callRecord.getString("number");
						//根据呼出手机号匹配手机号码
						List list=CustomerService.selectCusNum(context,number);
						Customer c=null;
						if(list.size()>0){
							for (Object match : list) {
								c=(Customer)match;
							}
						}
						// Both branches call sentact the same way, so a match is sent unless
						// HangUpSendSms already holds the same customer id and the same record
						// time.
						if(c!=null&&(HangUpSendSms.customer==null||c.id!=HangUpSendSms.customer.id)){
							sentact(number,c);
						}else if(c!=null&&HangUpSendSms.customer!=null&&c.id==HangUpSendSms.customer.id&&!time.equals(HangUpSendSms.time)){
							sentact(number, c);
						}
					}
				} catch (Exception e) {
				}
				
			}
			customer = null;
		}
	}

	
	
	/**
	 * 来电带入客户信息，来电挂断后执行操作
	 * @param incomingNumber 来电号码
	 */
	public void startAct(String incomingNumber) {
		try {
			// The value is unused, but a record without "number" throws here, and the catch skips
			// sending.
			callRecord.getString("number");
			String time=callRecord.getString("time");
			//判断是否是短号
			if(incomingNumber!=null&&incomingNumber.length()==0){
				return ;
			}
			// Both inner branches call sentact alike, so the send happens whenever
			// HangUpSendSms.customer is null, holds another id, or has a different time.
			if (HangUpSendSms.customer==null||customer.id != HangUpSendSms.customer.id
					|| !time.equals(HangUpSendSms.time)) {
				//客户重名
				if( HangUpSendSms.customer!=null&&customer.id != HangUpSendSms.customer.id
						&& !time.equals(HangUpSendSms.time)){
					sentact(incomingNumber, customer);
				}else{
					sentact(incomingNumber, customer);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The bundle carries the customer under "parm", the number, and the whole call record JSON
	 * under "phone"; FLAG_ACTIVITY_NEW_TASK is required because context need not be an Activity.
	 */
	public void sentact(String number,Customer cust){
		Intent intent = new Intent(context, HangUpSendSms.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("parm", cust);
		bundle.putString("number", number);
		bundle.putString("phone", callRecord.toString());
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
