/*
 * Schedules and cancels AlarmManager broadcasts for periodic sync, the sync-error retry, action
 * reminders and the repeating missed-call prompt, and also converts between date strings and
 * timestamps. Each start and stop pair must build its PendingIntent with the same receiver class
 * and request code, because cancel only matches an equal intent. Request code 0 is used for
 * SyncReceiver, MissCallReceiver and createAlarm's intent, code 1 for the sync-error retry, and
 * the action id for action alarms. Sync settings come from BaseSP, and pending missed calls come
 * from ActiDAO.
 */
package xt.crm.mobi.order.tool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.Debuger;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.broadcast.ActionReceiver;
import xt.crm.mobi.order.broadcast.MissCallReceiver;
import xt.crm.mobi.order.broadcast.SyncReceiver;
import xt.crm.mobi.order.dao.ActiDAO;

public class Alarm {
    public static void SyncAlarm(Context ctx){
    	BaseSP bsp = new BaseSP(Ctrler.getInstance(ctx));
    	// Schedules only when a pid other than "0" is stored and backup equals 1; otherwise it
    	// does nothing and leaves any existing alarm as it is.
    	if(!bsp.pid.equals("0") && bsp.backup == 1){
	        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	        // FLAG_UPDATE_CURRENT reuses the matching PendingIntent, so calling this again
	        // replaces the same repeating alarm instead of adding a second one.
	        PendingIntent sender = PendingIntent.getBroadcast(ctx.getApplicationContext(),0,
	                new Intent(ctx,SyncReceiver.class),PendingIntent.FLAG_UPDATE_CURRENT);
	        // backup_time is a millisecond string used as both the first delay and the period; for
	        // example "3600000" fires an hour from now and then hourly. Long.valueOf throws
	        // NumberFormatException on its empty default.
	        am.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+Long.valueOf(bsp.backup_time),Long.valueOf(bsp.backup_time),sender);
	        Debuger.d("alarm","start sync alarm");
    	}
    }
    
    public static void StopSyncAlarm(Context ctx){
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Rebuilds the request code 0 SyncReceiver intent so the cancel matches the alarm set by
        // SyncAlarm.
        alarmManager.cancel(PendingIntent.getBroadcast(ctx.getApplicationContext(),0,new Intent(ctx,SyncReceiver.class),PendingIntent.FLAG_UPDATE_CURRENT));
        Debuger.d("alarm","stop sync alarm");
    }
    
    public static void SyncErrAlarm(Context ctx){
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Request code 1 keeps this retry alarm apart from the regular sync alarm on code 0, so
        // each can be started and stopped on its own.
        PendingIntent sender = PendingIntent.getBroadcast(ctx.getApplicationContext(),1,
                new Intent(ctx,SyncReceiver.class),PendingIntent.FLAG_CANCEL_CURRENT);
        // Retries every 30 minutes (INTERVAL_HALF_HOUR = 1,800,000 ms), first firing 30 minutes from now.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+AlarmManager.INTERVAL_HALF_HOUR,AlarmManager.INTERVAL_HALF_HOUR,sender);
        Debuger.d("alarm","start syncerr alarm");
    }
    
    public static void StopSyncErrAlarm(Context ctx){
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Uses request code 1, so only the retry alarm is cancelled and the regular sync alarm
        // keeps running.
        alarmManager.cancel(PendingIntent.getBroadcast(ctx.getApplicationContext(),1,new Intent(ctx,SyncReceiver.class),PendingIntent.FLAG_CANCEL_CURRENT));
        Debuger.d("alarm","stop syncerr alarm");
    }
	    
    /**
     * 设置行动提醒闹钟
     * @param ctx
     * @param vo
     */
    public static void ActionAlarm(Context ctx,Action vo){
    	
        // Appending "" turns a null st2 into the text "null", which the check below rejects; st2
        // holds epoch seconds.
        String runtime = vo.st2 + "";
        String runtime1 = vo.st3 + "";
	    // Requires df not 1, status below 2, type 8, a time in st2 and an empty st3. When st3 has
	    // a value this does nothing, and ActionThinkAlarm schedules from st3 under the same other
	    // conditions.
	    if(vo.df!=1 && vo.status < 2 && !runtime.equals("null") && runtime.length() > 0 && vo.type == 8 && (runtime1.equals("null") || runtime1.length() == 0)){
	        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	        // The action id is the request code, giving one alarm slot per action that ActionAlarm
	        // and ActionThinkAlarm share; FLAG_CANCEL_CURRENT cancels the earlier PendingIntent in
	        // that slot. The Action travels as the "action" extra for ActionReceiver.
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx.getApplicationContext(),vo.id,
	        		new Intent(ctx,ActionReceiver.class).putExtra("action", vo),PendingIntent.FLAG_CANCEL_CURRENT);
	        // Converts seconds to milliseconds, so st2 = 1700000000 triggers at 1700000000000 ms.
	        alarmManager.set(AlarmManager.RTC_WAKEUP,Long.valueOf(runtime)*1000,pendingIntent);
	        Debuger.d("alarm","start action alarm:" + runtime + "|" + runtime1);
	    }
    }
    
    /**
     * 闹钟处理中处理行动倒计时提醒
     * @param ctx
     * @param vo
     */
    public static void ActionThinkAlarm(Context ctx,Action vo){
    	
    	String runtime = vo.st3 + "";
    		 
	    // st3 is also in epoch seconds; unlike ActionAlarm, st2 is not checked here.
	    if(vo.df!=1 && vo.status < 2 && !runtime.equals("null") && runtime.length() > 0 && vo.type == 8){
	        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
	        PendingIntent sender = PendingIntent.getBroadcast(ctx.getApplicationContext(),vo.id,
	                new Intent(ctx,ActionReceiver.class).putExtra("action", vo),PendingIntent.FLAG_CANCEL_CURRENT);
	        am.set(AlarmManager.RTC_WAKEUP,Long.valueOf(runtime)*1000,sender);
	        Debuger.d("alarm","start action think alarm:" + runtime);
	    }
    }
    
    @Deprecated
    public static void StopActionThinkAlarm(Context ctx,Action vo){
        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Extras don't take part in intent matching, so this bare intent with request code vo.id
        // still finds the action's alarm.
        alarmManager.cancel(PendingIntent.getBroadcast(ctx.getApplicationContext(),vo.id,new Intent(ctx,ActionReceiver.class),PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * 未接电话闹钟
     * @param ctx
     */
    public static void MissCallAlarm(Context ctx,Action vo){
    	ActiDAO actDao = new ActiDAO(ctx);
    	try {
			// Loads actions with df 0, type 2 and status 1.
			List<Action> list = actDao.DAO.queryBuilder().where().eq("df", 0).and().eq("type", 2).and().eq("status", 1).query();
			// With at least one match, a repeating 5-minute alarm (300,000 ms) is set for
			// MissCallReceiver; with none, that alarm is cancelled. Each call therefore brings the
			// alarm in line with the table.
			if(list.size() > 0){
	    		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		         PendingIntent sender = PendingIntent.getBroadcast(ctx.getApplicationContext(),0,
		        		 new Intent(ctx,MissCallReceiver.class),PendingIntent.FLAG_CANCEL_CURRENT);
		         am.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + 1000 * 60 * 5,1000 * 60 * 5,sender);
		         Debuger.d("alarm","start miss call alarm");
	    	}	else StopMissCallAlarm(ctx);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 停止未接电话闹钟
     * @param ctx
     */
    public static void StopMissCallAlarm(Context ctx){
    	AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with MissCallReceiver matches the alarm set by MissCallAlarm.
        alarmManager.cancel(PendingIntent.getBroadcast(ctx.getApplicationContext(),0,new Intent(ctx,MissCallReceiver.class),PendingIntent.FLAG_CANCEL_CURRENT));
        Debuger.d("alarm","stop miss call alarm");
    }
    
    /**
      * 设置闹铃时间
      * @param context
      * @param intent  广播发送的参数
      * @param triggerAtMillis 闹铃响铃的时间
      */
     public static void createAlarm(Context context,Intent intent, long triggerAtMillis) {
    	 
		Log.i("createAlarm", "createAlarm");
		AlarmManager mAlarmManager =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 is fixed, so a later call with an equal intent replaces this alarm, and
		// stopAlarm must be given an equal intent to cancel it.
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0,intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// triggerAtMillis is an absolute wall-clock time in ms, not an offset from now.
		mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, mPendingIntent);
	}
    
    /**
     * 停止闹铃
     * @param context
     * @param intent
     */
    public static void stopAlarm(Context context,Intent intent){
    	AlarmManager mAlarmManager =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		mAlarmManager.cancel(mPendingIntent);	
    }
    
    /**
     * 格式化时间为long
     * @param date
     * @return
     */
	public static long formatTime(String date) {
		// Input that doesn't parse as yyyy-MM-dd HH:mm:ss returns 0. Parsing uses the device's
		// default time zone.
		long timestamp = 0;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = df.parse(date);
			timestamp = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timestamp;
	}
	
	/**
	 * 格式化时间
	 * @param timestamp 毫秒时间戳
	 * @param format 格式类型
	 * @return
	 */
	public static String TimeStamp2Date(long timestamp,int format) {
		// A format code outside 1 to 5 returns the empty string.
		String date = "";
		if( format == 1)// 日期和时间
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp));
		if( format == 2)// 日期
			date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestamp));
		if( format == 3){
			// 日期和星期
			date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestamp));
			// The date is first formatted as yyyy-MM-dd so getWeek can parse it back, giving for
			// example "yyyy-MM-dd 周一" for a Monday.
			date = date + " " + getWeek(date.toString());
		}
		if( format == 4){
			// 倒计时
			long daojishi = timestamp - System.currentTimeMillis();
			if (timestamp - System.currentTimeMillis() > 0)
				date = (daojishi / (1000 * 60 * 60 * 24)) + "天" + ((daojishi % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60)) +"时" + 
				(((daojishi % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) /(1000 * 60)) + "分" ;
			else
				date = "已过期";
			date = "倒计时:" + date;
			System.out.println();
		}
		if( format == 5)
			date = new SimpleDateFormat("MM-dd HH:mm").format(new Date(timestamp));
	
		return date;
	}
	
	/**
     * 格式化星期
     * @param pTime
     * @return Week
     */
	public static String getWeek(String pTime) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is mapped to a Chinese day
		// character. If parsing fails, the calendar keeps the current time, so today's weekday is
		// returned.
		String Week = "周";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			Week += "天";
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
