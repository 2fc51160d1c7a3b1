/*
 * Watches the system call log and acts on the newest entry flagged as new. It looks the number up
 * among saved customers and, depending on the call type, saves the call as an action, shows a
 * missed-call window with vibration and sound and wakes the screen, or opens the hang-up SMS
 * screen. onChange throttles and deduplicates, bodaphone chooses the outcome, and addRecord and
 * sentact carry it out. The throttle time and the last record are static, so every instance shares
 * them.
 */
package xt.crm.mobi.order.broadcast;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.activity.HangUpSendSms;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.extview.FloatLayoutAlter;
import xt.crm.mobi.order.extview.FloatLayoutHangUp;
import xt.crm.mobi.order.service.CustomerService;
import xt.crm.mobi.order.tool.BaseSP;
import xt.crm.mobi.order.tool.MediaPlay;
import xt.crm.mobi.order.tool.Vibration;

public class MissedCallContentObserver extends ContentObserver{

	    private static final String TAG = "MissedCallContentObserver";
	    public static final Uri smsUri = Uri.parse("content://sms");
	    private Context ctx;
	    /**
	     * Text of the last call entry handled, shared across instances so that a newly registered
	     * observer skips an entry already processed.
	     */
	    private static String record = "";
	    private static long time = 0;//上次处理的时间
	    private Ctrler ctrler;
	    
		public MissedCallContentObserver(Context ctx, Handler handler) {

			super(handler);
			this.ctx = ctx;
			ctrler = Ctrler.getInstance(this.ctx);
		}
	    
	@Override
	public void onChange(boolean selfChange) {
		// A change within 1000 ms of the last handled one is dropped entirely, e.g. after handling
		// at t=5000 the next query runs only at t=6001 or later.
		long t = System.currentTimeMillis();
		if(t - time>1000){
			time = System.currentTimeMillis();
			// DEFAULT_SORT_ORDER is newest first, so moveToFirst reads the latest call only.
			Cursor csr = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI,new String[] {CallLog.Calls.NUMBER,
            	 CallLog.Calls.TYPE,CallLog.Calls.NEW,CallLog.Calls.DATE,CallLog.Calls.DURATION,CallLog.Calls.CACHED_NAME},
             null,null,CallLog.Calls.DEFAULT_SORT_ORDER);
			if(csr!=null){
				 if (csr.moveToFirst()) {
					 int	type = csr.getInt(csr
							 .getColumnIndex(CallLog.Calls.TYPE));
					 String  number= csr.getString(csr
							 .getColumnIndex(CallLog.Calls.NUMBER));
					 int news = csr.getInt(csr.getColumnIndex(CallLog.Calls.NEW));
					 int  duration= csr.getInt(csr
							 .getColumnIndex(CallLog.Calls.DURATION));
					 String  date= csr.getString(csr
							 .getColumnIndex(CallLog.Calls.DATE));
					 String name = csr.getString(csr
							 .getColumnIndex(CallLog.Calls.CACHED_NAME));
					 System.out.println(selfChange+ number+ " duration " + duration+ "   " + date+" news  "+news+" type "+type);
					 // A null cached name becomes an empty string; the text serves both as the
					 // dedup key and as the record saved with the action.
					 StringBuffer sb = new StringBuffer("{");
						sb.append("\"number\":\"" + number + "\",");
						if(name == null)
						{
							sb.append("\"name\":\"" + "\",");
						}
						else
						{
							sb.append("\"name\":\"" + name + "\",");
						}
						sb.append("\"type\":\"" + type + "\",");
						sb.append("\"time\":\"" + date + "\",");
						sb.append("\"duration\":\"" + duration + "\",");
						sb.append("\"news\":\"" + news + "\"");
						sb.append("}");
					 // Only entries still flagged NEW=1 whose text differs from the last handled
					 // one go on, so a repeat notification for the same call does nothing.
					 if(news==1 && !record.equals(sb.toString())){
						 record = sb.toString();
						 System.out.println("通话记录=="+record);
						 bodaphone(ctx,number,type,duration,record);
					 }
				 }
				csr.close();
			}
		}
	}

	@Override
	public boolean deliverSelfNotifications() {
		return super.deliverSelfNotifications();
	}
	
	//主动关闭页面
	public void actFinish(){

		if(ctrler!=null && 
				ctrler.getCurrentActivity()!=null && 
				ctrler.getCurrentActivity().getLocalClassName().equals("activity.HangUpSendSms"))
		   ctrler.getCurrentActivity().finish();
	}
	/**
	 * Uses the first customer matching the number and ignores numbers with no customer. An
	 * outgoing call (type 2) with zero duration is saved as unanswered. A missed call (3) closes
	 * the incoming popup, is saved, vibrates, shows the SMS-alert window when sendSms is 1 (the
	 * default) or else the hang-up window, plays the sound when missAlert is 1, and wakes the
	 * screen. Any other type opens HangUpSendSms, first closing the popup for incoming (1) or
	 * rejected (5) calls.
	 */
	public void bodaphone(Context context,String number,int type,int duration,String phoneInfo){
		List cuslist = CustomerService.selectCusNum(context, number);// 根据收到号码查询出客户
		if (cuslist.size() > 0) {
			Customer cus = (Customer)cuslist.get(0);
			System.out.println("---查询到的客户---"+cus.toString());
			if (type == 2 && duration == 0){
				addRecord(record,cus);
				System.out.println("无人接听");
			}else if(type == 3){
				System.out.println("电话漏接");
				if(PhoneBootReceiver.floatLa!=null)
				    PhoneBootReceiver.floatLa.closeShow();//漏接时关闭来电弹框
				addRecord(record,cus);
				Vibration vibration = Vibration.getInstance(context);
				vibration.start();
				BaseSP bSP = new BaseSP(ctrler);
				MediaPlay media = new MediaPlay(context);
				if(context!=null && bSP.sp.getInt("sendSms", 1) == 1)
					new FloatLayoutAlter(context, cus,number,vibration,media).show();
				else new FloatLayoutHangUp(context, cus,number,vibration,media).show();
				if(bSP.sp.getInt("missAlert", 1) == 1)
				    media.play();
				disKeyguard(context);
			}else{
				if(type == 1 || type == 5){
					if(PhoneBootReceiver.floatLa!=null)
					    PhoneBootReceiver.floatLa.closeShow();//避免两次调用出现同个弹框
				}
				System.out.println("进入。。跳转页面");
				sentact(context,number, cus,phoneInfo);
			}
		}
	}
	@SuppressWarnings("unchecked")
	public void addRecord(String record,Customer cus){
		List<String> l = new ArrayList<String>();
		l.add(record);
		ctrler.doAction("order.action.doHangUpSendSms", "save_action_record", l, cus.id);
	}

	public void sentact(Context context,String number,Customer cus,String phoneInfo){
		Intent intent = new Intent(context,
				HangUpSendSms.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("parm",cus);
		bundle.putString("number", number);
		bundle.putString("phone", phoneInfo);
		intent.putExtras(bundle);
		// Starting an activity from a context that is not an Activity requires a new task; the
		// customer, number and call text travel in the bundle.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	//点亮屏幕,无密码锁
		private void disKeyguard(Context context){
			PowerManager  pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			final PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
					| 
					PowerManager.ACQUIRE_CAUSES_WAKEUP
					, "bright");
			wl.acquire();
			
			KeyguardManager kM = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
			final KeyguardManager.KeyguardLock kl = kM.newKeyguardLock("unLock");
			kl.disableKeyguard();
		    Handler handler = new Handler();//定时关闭
		    handler.postDelayed(new Runnable() {  
		        public void run() {  
		        	if(kl!=null  && wl!=null){
		        		kl.reenableKeyguard();
						wl.release();
		        	}
		        }  
		    }, 10000);  
		}


}
