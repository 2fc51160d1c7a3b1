/*
 * Reads and writes the Android calendar content provider. The static block chooses the provider
 * URIs by API level. The methods take the first calendar account from the calendars table and
 * insert, update, read or delete rows in the events table. Events built from a Memday are all-day,
 * can repeat yearly or monthly, and get their start from getTime parsing a yyyy-MM-dd string.
 */
package xt.crm.mobi.order.tool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import xt.crm.mobi.order.bean.Memday;

public class CalendarUtil {

	private static  String calanderURL = "";
	private static  String calanderEventURL = "";
	private static  String calanderRemiderURL = "";

	static {

		// Build.VERSION.SDK is the API level as a string. From Froyo on the authority is
		// com.android.calendar; earlier builds use the older calendar authority.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
			calanderURL = "content://com.android.calendar/calendars";
			calanderEventURL = "content://com.android.calendar/events";
			calanderRemiderURL = "content://com.android.calendar/reminders";

		} else {
			calanderURL = "content://calendar/calendars";
			calanderEventURL = "content://calendar/events";
			calanderRemiderURL = "content://calendar/reminders";
		}
	}
	
	public static String getUser(Context context){
		//得到日历账户的查询结果集 
		Cursor userCursor = context.getContentResolver().query(     
		    Uri.parse(calanderURL), null, null, null, null);
		String userName = "";
		// If there is no calendar account, an empty name is returned.
		if (userCursor.getCount() > 0) {   
			userCursor.moveToFirst();
			userName = userCursor.getString(
					userCursor.getColumnIndex("name"));
		}
		return userName;
	}
	/**
	 * 返回所有事件的标题，遍历时会删除每个事件
	 * @param context
	 * @return
	 */
	public static List<String> getAllEvent(Context context){
		List<String> list = new ArrayList<String>();
		Cursor eventCursor = context.getContentResolver().query(     
				Uri.parse(calanderEventURL), null, null, null, null);
		while (eventCursor.moveToNext())  
		{   
			String s = "";
			String id = "0";
			// Joins every column name and value into a debug string and picks up _id along the
			// way; id stays "0" if no column is named _id.
			for(int i = 0; i < eventCursor.getColumnCount(); i ++){
				s += "  " + eventCursor.getColumnName(i) + " " + eventCursor.getString( eventCursor.getColumnIndex(eventCursor.getColumnName(i)));
				if(eventCursor.getColumnName(i).trim().equals("_id"))
					id = eventCursor.getString( eventCursor.getColumnIndex(eventCursor.getColumnName(i)));
			}
			System.out.println(id + "   ddddddddddd");
			delectEvent(context, id);
			System.out.println(s);
			list.add(eventCursor.getString( 
					eventCursor.getColumnIndex("title")));
		}
		return list;
	}
	/**
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static String getEvent(Context context, String id){
		String title = "";
		Cursor eventCursor = context.getContentResolver().query(     
				Uri.parse(calanderEventURL), null, "_id=?", 
				new String[]{id}, null);
		// If several rows match, the last title wins; with no match the result is empty.
		while (eventCursor.moveToNext())  
		{   
			title = eventCursor.getString( 
					eventCursor.getColumnIndex("title"));
		}
		return title;
	}
	
	public static void inputEvent(Context context, Memday memoday) {
		//得到日历账户的查询结果集 
		Cursor userCursor = context.getContentResolver().query(     
		    Uri.parse(calanderURL), null, null, null, null);
		String calId = "";
		// If there is no calendar account, calId stays empty and the event is inserted with that
		// value.
		if (userCursor.getCount() > 0) {   
		 userCursor.moveToFirst();
		 calId = userCursor.getString(
				 userCursor.getColumnIndex("_id"));
		}
		
		//往日历事件表插入一条记录 
		ContentValues event = new ContentValues();    
		event.put("title", memoday.mdname);
		event.put("description",    memoday.mdname );
		//插入账户
		event.put("calendar_id", calId);    
		// An all-day event starts at the day's midnight in UTC.
		event.put("eventTimezone", "UTC"); 
		// Memday.m is zero-based, hence the +1: m 0 with d 5 gives the string "y-1-5".
		long start = getTime(memoday.y + "-" + (memoday.m + 1) + "-" + memoday.d);
		// getTime returns local midnight, and adding the zone offset moves it to midnight UTC of
		// the same date. In UTC+8, local midnight is 16:00 UTC the day before, and adding 8 hours
		// gives 00:00 UTC.
		start += TimeZone.getDefault().getOffset(start);
		System.out.println(start);
		event.put("dtstart", start);
		//设置是否有闹钟提醒 
		event.put("hasAlarm", 1);    
		 event.put("allDay", 1);  
		 // All-day events with a repeat rule use duration P1D instead of dtend; others end a day later.
		 if (memoday.ftype == 1 || memoday.ftype == 2) event.put("duration", "P1D");
		 else event.put("dtend", start + 24 * 60 * 60 * 1000L);
		// 是否为循环事件,周期性事件的规则
		if (memoday.ftype == 1)
			event.put("rrule", "FREQ=YEARLY");
		else if (memoday.ftype == 2){
			// Repeats monthly on the Memday's day of the month; an ftype other than 1 or 2 adds no
			// rule, so the event happens once.
			event.put("rrule", "FREQ=MONTHLY;WKST=SU;BYMONTHDAY=" + memoday.d);
			System.out.println("FREQ=MONTHLY;WKST=SU;BYMONTHDAY=" + memoday.d);
		}
		//增加事件到日历 
		context.getContentResolver().insert(
				Uri.parse(calanderEventURL), event);
	}
	
	public static long getTime(String time) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		Date times = null;
		try {
			times = myFormatter.parse (time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A string that fails to parse leaves times null, and the getTime call here then throws
		// NullPointerException.
		return times.getTime();
	}
	
	/**
	 * 
	 * @param context
	 * @param id
	 * @param title
	 * @param description
	 * @param beginTime
	 * @param endTime
	 */
	
	public static void updateEvent(Context context, String id,
			String title, String description, String beginTime, String endTime) {
		//得到日历账户的查询结果集 
		Cursor userCursor = context.getContentResolver().query(     
		    Uri.parse(calanderURL), null, null, null, null);
		String calId = "";
		if (userCursor.getCount() > 0) {   
		 userCursor.moveToFirst();
		 calId = userCursor.getString(
				 userCursor.getColumnIndex("_id"));
		}
		
		//要更新的事件内容 
		ContentValues event = new ContentValues();    
		event.put("title", title);
		event.put("description",    description );
		//插入账户
		event.put("calendar_id", calId);    
		event.put("eventTimezone", "UTC"); 
		// Both strings must be yyyy-MM-dd, and each becomes local midnight of its date.
		long start = getTime(beginTime);
		long end = getTime(endTime);
		event.put("dtstart", start);
		event.put("dtend", end); 
		//设置是否有闹钟提醒 
		event.put("hasAlarm", 1);    
		//按id更新事件 
		context.getContentResolver().update(    
				Uri.parse(calanderEventURL), event, "_id=?", 
				new String[]{id});
	}
	
	/**
	 * 
	 * @param context
	 * @param id
	 */
	public static void delectEvent(Context context, String id){
		// Deletes by _id; an id that matches no row deletes nothing.
		context.getContentResolver().delete(    
				Uri.parse(calanderEventURL), "_id=?", new String[]{id});
	}

}
