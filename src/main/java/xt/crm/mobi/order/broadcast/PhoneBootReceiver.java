/*
 * Handles phone-state broadcasts by replacing one static PhoneStateListener. On a ringing call
 * from a saved customer the listener shows the incoming-call popup in floatLa and closes the
 * hang-up SMS screen. On off-hook it updates that popup. On every state change it re-registers the
 * call log observer that handles missed and finished calls. Static fields keep the throttle times,
 * the popup and both registrations across receiver instances.
 */
package xt.crm.mobi.order.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.extview.FloatLayout;
import xt.crm.mobi.order.service.CustomerService;

public class PhoneBootReceiver extends BroadcastReceiver
{
	private static long timer = 0;//上次弹屏或接通的时间
	private static long time = 0;//来电提示时间
	public static FloatLayout floatLa = null;
	private static PhoneStateListener listener = null;//已注册的来电监听
	private static MissedCallContentObserver observer = null;//已注册的通话记录监听
	private Ctrler ctrler;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("android.intent.action.PHONE_STATE"))// 通话状态改变时发送本广播
		{
			doReceivePhone(context);
		}
	}

	/**
	 * 處理電話的電話的廣播
	 * @param context
	 */
	private void doReceivePhone(final Context context)
	{
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);// 獲取電話通訊服務
		// The listener of an earlier broadcast is removed, so one listener is registered at a time.
		if (listener != null) telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
		telephony.listen(listener = new PhoneStateListener(){// 創建一個監聽對象，監聽電話狀態改變事件
			@Override
			public void onCallStateChanged(int state, String incomingNumber)
			{
				super.onCallStateChanged(state, incomingNumber);
				ctrler = Ctrler.getInstance(context);
				Customer customer = null;
				long tt = System.currentTimeMillis();
				System.out.println("来电监听---"+timer+"  "+time+"  "+tt);
				// The lookup runs only for a non-empty number at least 1001 ms after the previous
				// lookup; otherwise customer stays null and no popup shows. If several customers
				// match, the loop keeps the last one.
				if(!incomingNumber.equals("") & tt - time > 1000){
					time = System.currentTimeMillis();
					List cuslist = CustomerService.selectCusNum(context, incomingNumber);// 根据收到号码查询出客户
					if (cuslist.size() > 0) {
						for (Object object : cuslist) {
							customer = (Customer)object;
						}
					}
				}
				if (state == TelephonyManager.CALL_STATE_RINGING && customer != null) // 电话响铃，过滤未保存系统的客户
				{
				    long t = System.currentTimeMillis();
					// timer is refreshed on every ringing callback, so the popup shows only when
					// more than 1000 ms have passed since the last ring or pickup; ring callbacks
					// 300 ms apart give one popup.
					if (timer == 0 || t - timer > 1000)
					{
						System.out.println("弹屏记录开始弹出==========");
						floatLa = new FloatLayout(ctrler,context,incomingNumber);// 显示自己写的窗口
						floatLa.show(incomingNumber,false,customer);
						actFinish();//当弹屏的时候，关闭挂机短信页面
					}
					timer = System.currentTimeMillis();
				}
				// The observer of an earlier state change is unregistered, so one observer watches the call log.
				if (observer != null) context.getContentResolver().unregisterContentObserver(observer);
				context.getContentResolver().registerContentObserver(
						CallLog.Calls.CONTENT_URI, false,
						observer = new MissedCallContentObserver(context, new Handler()));
				if (state == TelephonyManager.CALL_STATE_OFFHOOK) // 电话接起
				{
					System.out.println("接通电话--  " + floatLa);
					// Stamping timer on pickup stops a ringing callback within the next 1000 ms
					// from reopening the popup.
					timer = System.currentTimeMillis();
					if (floatLa != null)
					{
						floatLa.setVisiB();
					}
				}
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);

	}
		//主动关闭页面
		public void actFinish(){

			if(ctrler!=null && 
					ctrler.getCurrentActivity()!=null && 
					ctrler.getCurrentActivity().getLocalClassName().equals("activity.HangUpSendSms"))
			   ctrler.getCurrentActivity().finish();
		}

}
