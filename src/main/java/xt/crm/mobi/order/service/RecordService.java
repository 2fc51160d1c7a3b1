/*
 * Reads the device call log, SMS store and contacts through ContentResolver queries and turns each
 * row into a JSON string built by hand, often grouped in maps keyed by a normalized phone number.
 * The call-log path starts with getCallLog(context, days), which groups records by number.
 * getRecordsFilter then drops numbers whose first stored record has no cached name or a name from
 * the qinren string array. getContsRecords or getNoCustFilter narrow the result further. Other
 * methods call CustomerService to keep only numbers that have customers, or to drop contacts that
 * already are customers. Every method is static and no state is kept between calls.
 */
package xt.crm.mobi.order.service;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.o.util.TimeUtil;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;

/**
 * Every method takes a Context for its ContentResolver or resources. The call-log methods put a
 * single number key, mapped to its record list, in each map they build.
 */
public class RecordService{
	/**
	 * 只查询最近top个
	 * @param top 展示数
	 * @param days 查询最近几天的通话记录
	 */
	public static List<Map<String,List<String>>> getTopCallLog(Context context,int top,SharedPreferences sp,int days){
		// The context is cast to Activity to reach its resources, so callers must pass an
		// Activity. The array entries are compared against cached contact names.
		String[] arr=((Activity) context).getResources().getStringArray(R.array.qinren);
		List<String> excludedNames=Arrays.asList(arr);
		// Filtering runs before ranking, so unnamed or excluded numbers never take one of the top
		// slots.
		List<Map<String,List<String>>> maplist=getCallLog(context,days);
		return getContsRecords(getRecordsFilter(maplist, excludedNames),top); 
	}
	
	
	/**
	 * 之查询最近top个联系人
	 * @param maplist 联系人通话记录
	 * @param top	展示数
	 * @return
	 */
	public static List<Map<String,List<String>>> getContsRecords(List<Map<String,List<String>>> maplist,int top){
		List<Map<String,List<String>>> maplistS=new ArrayList<Map<String,List<String>>>();
		// Merges all input maps into one. If a number appears in several maps, the record list of
		// the last one wins.
		Map<String,List<String>>  map= new HashMap<String, List<String>>();
		for (Map<String, List<String>> m : maplist) {  
			Set<Entry<String, List<String>>> set = m.entrySet();  
			Iterator<Entry<String, List<String>>> it = set.iterator();  
			while (it.hasNext()) {  
				Entry<String, List<String>> entry = it.next();  
				map.put(entry.getKey(),entry.getValue());
			}  
		}
		//通话记录多的排在前面
		List<Entry<String, List<String>>> mappingList = new ArrayList<Entry<String,List<String>>>(map.entrySet());  
	    //通过比较器实现比较排序  
	    Collections.sort(mappingList, new Comparator<Entry<String,List<String>>>(){  
	        public int compare(Entry<String, List<String>> object1,  
	                Entry<String, List<String>> object2) {  
	            // Sorts by record count, largest first. For example, sizes A=5, B=2 and C=3 sort
	            // to A, C, B. Collections.sort is stable, so numbers with equal counts keep the
	            // HashMap's iteration order, which is not defined.
	            return object2.getValue().size()-object1.getValue().size();
	        }  
	    }); 
		// i counts the entries emitted. A top of zero or less gives an empty list, and a top
		// larger than the number count returns every number.
		int i=0;
		for (Entry<String, List<String>> mapping:mappingList){   
			  // Each kept entry is wrapped in its own single-entry map, so callers get the same
			  // shape that getCallLog returns.
			  Map  m= new HashMap<String,List<String>>();
	    	if (i<top){
				m.put(mapping.getKey(), mapping.getValue());
				maplistS.add(m);
				i++;
			}else{
				break;
			}
		} 
		return maplistS;
	}
	
	/**
	 * 只保留第一条记录有名称且名称不在filter中的联系人
	 * @param maplist 通话记录
	 * @param filter 要过滤的名称
	 */
	public static List<Map<String,List<String>>> getRecordsFilter(List<Map<String,List<String>>> maplist,List<String> filter){
			// Whole input maps are kept, not single entries, so a map is added once for each entry
			// that passes.
			List<Map<String,List<String>>> list=new ArrayList<Map<String,List<String>>>();
			for (Map<String, List<String>> m : maplist) {  
				Set<Entry<String, List<String>>> set = m.entrySet();  
				Iterator<Entry<String, List<String>>> it = set.iterator();  
				while (it.hasNext()) {  
					Entry<String, List<String>> entry = it.next();  		
			// j stays 0, so only the first record of each number is inspected. With getCallLog
			// input, that is the row with the highest _ID for the number. An empty record list is
			// skipped.
			int j = 0;
			if (j < entry.getValue().size()) {
				try {
					// A record that is not valid JSON, or has no name key, throws JSONException.
					// The stack trace is printed and that entry is dropped.
					JSONObject jsonObject = new JSONObject(entry.getValue().get(j));
					// The "name" key holds the cached contact name. An empty name means the caller
					// is not a saved contact.
					String name=jsonObject.getString("name");
					// Numbers whose first record has an empty name are dropped here, together with
					// the excluded ones.
					if (name!=null&&!name.equals("")){
						// Matching is an exact, case-sensitive equals through List.contains.
						if(!filter.contains(name)){
							list.add(m);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
		return list;
}
	
	/**
	 * A map is kept when CustomerService.selectCustomer returns null for its number. If the lookup
	 * throws, the trace is printed and the map is dropped.
	 */
	private static List<Map<String,List<String>>> getNoCustFilter(Context c,List<Map<String,List<String>>> list){
		List<Map<String,List<String>>> cusT=new ArrayList<Map<String,List<String>>>();
		for (Map<String, List<String>> m : list) {  
			Set<Entry<String, List<String>>> set = m.entrySet();  
			Iterator<Entry<String, List<String>>> it = set.iterator();  
			while (it.hasNext()) {  
				Entry<String, List<String>> entry = it.next();  
				try {
					Customer customer=CustomerService.selectCustomer(c, entry.getKey());
					if (customer==null){
						// The whole map is kept, so every record of a non-customer number stays
						// together.
						cusT.add(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	        	return cusT;
	}

	/**
	 * Returns true unless the preference stored under name is true. A missing key reads as false
	 * and so gives true.
	 */
	private static Boolean isCust(SharedPreferences sp,String name){
		if (sp.getBoolean(name, false)){
			return false;
		}else{
			return true;
		}
		}

	/**
	 * Escapes any value as a JSON string literal. String.valueOf turns null into the text null, so
	 * a null argument becomes the quoted string null, not JSON null.
	 */
	private static String quote(Object value) {
		return JSONObject.quote(String.valueOf(value));
	}
	
	/**
	 * 最近的非客户通话记录
	 * @param sum  最多条数
	 * @param days 查询最近几天的通话记录
	 */
	public static List<Map<String,List<String>>> getRecentlyContentLog(Context context,int sum,int days){
		// The steps run in this order: the call log for the period, then the name and exclusion
		// filter, then removal of numbers that have a customer, then a copy of at most sum
		// entries.
		List<Map<String,List<String>>>	maplist=getCallLog(context,days);
		List<Map<String,List<String>>> maplistS=new ArrayList<Map<String,List<String>>>(); 	
		String[] arr=((Activity) context).getResources().getStringArray(R.array.qinren);
		List<String> excludedNames=Arrays.asList(arr);
		maplist=getRecordsFilter(maplist,excludedNames);
		maplist=getNoCustFilter(context, maplist);
		for (int i = 0; i < maplist.size(); i++) {  
		Set<Entry<String, List<String>>> set = maplist.get(i).entrySet();  
		Iterator<Entry<String, List<String>>> it = set.iterator();  
		// The check i<sum is in the while condition, so maps from index sum onward yield nothing.
		// Each map from getCallLog has one entry, so at most sum entries come back. They are in
		// the order numbers first appear, most recent call first.
		while (it.hasNext()&&i<sum) {  
			// A fresh map for each entry keeps the single-entry shape.
			Map  map= new HashMap<String,List<String>>();
			Entry<String, List<String>> entry = it.next();  
				map.put(entry.getKey(),entry.getValue());
				maplistS.add(map);
		}  
    }
		return maplistS;
}
	
	/*
	 * 手机通话记录
	 */
	public static List<Map<String,List<String>>> getCallLog(Context context,int days) {
		// maplist and listname grow together. When a number is first seen, its map goes into
		// maplist and the number goes into listname at the same index, so listname.get(j) matches
		// maplist.get(j).
		List<Map<String,List<String>>> maplist=new ArrayList<Map<String,List<String>>>(); 	
		List<String> skipNames=new ArrayList<String>();
		List<String> listname=new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;		
   		// Selects rows dated from midnight of the day days back (see getTime) up to now, highest
   		// _ID first. So the first stored record of each number is its most recent row. new
   		// Date(ms).getTime() gives back the same millisecond value, which is passed as text.
   		cursor = cr.query(CallLog.Calls.CONTENT_URI,
    			new  String[] {CallLog.Calls.NUMBER,CallLog.Calls.CACHED_NAME,
    			CallLog.Calls.TYPE,CallLog.Calls.DATE,CallLog.Calls.DURATION, 
    			CallLog.Calls.CACHED_NUMBER_LABEL,CallLog.Calls._ID},CallLog.Calls.DATE+" between ? and ?",
    			new String[]{new Date(getTime(days)).getTime()+"",new Date().getTime()+""}, 
    			CallLog.Calls._ID+" desc ");
		// Walks the rows by position. Each row becomes a JSON record with name, type, id, time and
		// duration, and is then grouped under its normalized number.
		for(int i=0;i<cursor.getCount();i++)
    	{
			// map and list are created for every row but kept only when the row starts a new
			// number. Otherwise the record is appended to the existing list.
			Map  map= new HashMap<String,List<String>>();
			 List<String> list= new ArrayList<String>();
			// The record is built by hand as a JSON string. The name goes under "name" and is
			// escaped through quote. The other fields are inserted raw.
			StringBuffer sb = new StringBuffer("{");
    		cursor.moveToPosition(i);    
    		String name = cursor.getString(1);    
    		String number = cursor.getString(0).trim(); 
    		if (name==null){
    			sb.append("\"name\":\"" +"" + "\",");    
    		}else{
    			sb.append("\"name\":" + quote(name) + ",");    
    		}
    		int type = cursor.getInt(2);     
    		sb.append("\"type\":\"" + type + "\",");     
    		// The DATE column, in epoch milliseconds, is passed as text to TimeUtil.DateFormat
    		// with this pattern.
    		String time = TimeUtil.DateFormat("yyyy-MM-dd HH:mm:ss",cursor.getString(3));      
    		String id=cursor.getString(6);
    		sb.append("\"id\":\"" + id + "\",");  
    		sb.append("\"time\":\"" + time + "\",");  
    		String duration = TimeUtil.TimeAsk((int)cursor.getLong(4));     
    		sb.append("\"duration\":\"" + duration + "\"");     
    		sb.append("}");
    		// Spaces are removed, then only the last 11 characters are kept, so prefixed and bare
    		// forms of a number share one key. Example: +86 123 4567 8901 becomes +8612345678901,
    		// which has 14 characters, and then 12345678901.
    		number=number.replaceAll(" ","");
    		if(number.length()>11){
    			number=number.substring(number.length()-11,number.length());
    		}
    		// The first row always starts a group, named or not, because listname is still empty.
    		if (listname.size()==0){
    			if (name==null){
    	    			list.add(sb.toString());
        				map.put(number, list);
        				maplist.add(map);
        				listname.add(number);
    		}else{
    			if (name!=null){
    				list.add(sb.toString());
    				map.put(number, list);
    				maplist.add(map);
    				listname.add(number);
    				}else{
    					if (name!=null){
    					skipNames.add(name);
    					}
    			}
    			}
    		}else{
    			// For a new number, the group is added on the first pass and the loop breaks. For
    			// a known number, the loop runs until index j holds that number, then appends
    			// there. Rows with no cached name skip the skipNames check.
    			for (int j = 0; j < listname.size(); j++) {  
    				if (name==null){
    					if (!listname.contains(number)){
    	    					listname.add(number);
    	        				list.add(sb.toString());
    	        				map.put(number, list);
    	        				maplist.add(map);
    	    					break;
    	    				}else{
            					if (listname.get(j).equals(number)){
            						maplist.get(j).get(number).add(sb.toString());
            						break;
            					}
    					}
    				}else{
    					// Records whose cached name is in skipNames are not added. A named record that
    					// fails the check puts its name into skipNames.
    					if (name!=null&&!skipNames.contains(name)){
        					if (!listname.contains(number)){
        	    					listname.add(number);
        	        				list.add(sb.toString());
        	        				map.put(number, list);
        	        				maplist.add(map);
        	    					break;
        	    				}else{
                					if (listname.get(j).equals(number)){
                						maplist.get(j).get(number).add(sb.toString());
                						break;
                					}
        					}
        				}else{
    						skipNames.add(name);    						
    					}
    				}
           }
    	}
 	 	
        }
        // Returns one single-entry map per number, ordered by each number's most recent row.
        return maplist;
    }
	
	/*
	 * 根据起始时间获取客户号码的通话记录
	 */
	public static Map<String,List<String>> getCallLog(Context context,String date) {
		// Returns a single map keyed by number. It holds only numbers for which
		// CustomerService.selectCusNum finds at least one customer.
		Map<String,List<String>> maplist=new HashMap<String,List<String>>(); 	
		List<String> noCustNumbers=new ArrayList<String>();
		List<String> listname=new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;	
		// date is the start of the range as epoch-millisecond text. The projection has no _ID, so
		// these records have no id field.
		cursor = cr.query(CallLog.Calls.CONTENT_URI,
    			new  String[] {CallLog.Calls.NUMBER,CallLog.Calls.CACHED_NAME,
    			CallLog.Calls.TYPE,CallLog.Calls.DATE,CallLog.Calls.DURATION, 
    			CallLog.Calls.CACHED_NUMBER_LABEL},CallLog.Calls.DATE+" between ? and ?",
    			new String[]{date+"",new Date().getTime()+""}, 
    			CallLog.Calls._ID+" desc ");
    	for(int i=0;i<cursor.getCount();i++)
    	{
    		StringBuffer sb = new StringBuffer("{");
    		cursor.moveToPosition(i);    
    		String name = cursor.getString(1);    
    		// Keys lose every +86 and all spaces but are not cut to 11 characters, so they can
    		// differ from the keys of the days version.
    		String number = cursor.getString(0).trim().replace("+86", "").replaceAll(" ",""); 
    		if (name==null){
    			sb.append("\"name\":\"" +"" + "\",");    
    		}else{
    			sb.append("\"name\":" + quote(name) + ",");    
    		}
    // noCustNumbers keeps numbers already known to have no customer, so selectCusNum runs at most
    // once per number.
    if (!noCustNumbers.contains(number)){
    	// A number already in the map has passed the customer lookup, so its row is appended
    	// without another query.
    	if (maplist.containsKey(number)){
    		int type = cursor.getInt(2);     
            sb.append("\"type\":\"" + type + "\",");       
            String time = TimeUtil.DateFormat("yyyy-MM-dd HH:mm:ss",cursor.getString(3));        
            sb.append("\"time\":\"" + time + "\",");      
            String duration = TimeUtil.TimeAsk((int)cursor.getLong(4));         
            sb.append("\"duration\":\"" + duration + "\"");     
            sb.append("}");
            maplist.get(number).add(sb.toString());

    }else{
    	// The first record of a number looks up its customers. If none is found, the number goes
    	// into noCustNumbers and all its later records are skipped.
    	List<Customer> cuslist=CustomerService.selectCusNum(context, number);
    	if (cuslist.size()==0){
    		noCustNumbers.add(number); 
    		
    	}else{
    	    		int type = cursor.getInt(2);     
            		sb.append("\"type\":\"" + type + "\",");       
            		String time = TimeUtil.DateFormat("yyyy-MM-dd HH:mm:ss",cursor.getString(3));        
            		sb.append("\"time\":\"" + time + "\",");      
            		String duration = TimeUtil.TimeAsk((int)cursor.getLong(4));         
                	sb.append("\"duration\":\"" + duration + "\"");     
                	sb.append("}");
    		List<String>  newlist=new ArrayList<String>();
    		newlist.add(sb.toString());
    		maplist.put(number,newlist);
    	}
   }
    }
    int type = cursor.getInt(2);     
    sb.append("\"type\":\"" + type + "\",");       
    String time = TimeUtil.DateFormat("yyyy-MM-dd HH:mm:ss",cursor.getString(3));        
    sb.append("\"time\":\"" + time + "\",");      
    String duration = TimeUtil.TimeAsk((int)cursor.getLong(4));         
    sb.append("\"duration\":\"" + duration + "\"");     
    sb.append("}");
 	 	
        }
        // Each record list keeps query order, highest _ID first.
        return maplist;
    }
	
	/**
	 * Returns epoch milliseconds for midnight, in the default time zone, of the date days before
	 * today. Today is read in GMT+8.
	 */
	public static long getTime(int days) {
		int day = 0;
		int month = 0;
		int year = 0;
		// Month lengths of a non-leap year, indexed by the 1-based month minus one.
		int[] d = {31,28,31,30,31,30,31,31,30,31,30,31};
		String time = "";
		try {
	        Time t = new Time("GMT+8");
	        t.setToNow();
			year = t.year;
			// Time.month runs from 0 to 11, while monthDay starts at 1.
			month = t.month;
			day = t.monthDay;
			int thisDays = day - days;
			// A thisDays of zero or below puts the target in the previous month. Only one month
			// step is taken.
			if (thisDays <= 0) {
				// Moves to the previous month, counted from 1. January (0) becomes 12 of the
				// previous year, and March (2) goes to 1 and then back to 2, which is February.
				if (--month < 0) {
					month = 12;
					year--;
				} else {
					month += 1;
				}
				// Leap years are taken as year%4==0 and add one day to February. Example: March 5
				// with days=7 gives thisDays=-2, so day is 28-2=26, or 27 when year%4==0.
				if ((year%4==0) && month == 2) {
					day = d[month-1] + thisDays + 1;
				} else {
					// Example: January 3 with days=7 gives thisDays=-4, month 12 of the previous
					// year, and day 31-4=27. If days reaches past the previous month, day ends at
					// zero or below, and the parsed date then depends on SimpleDateFormat's
					// default lenient handling.
					day = d[month-1] + thisDays;
				}
				time = year + "-" + month + "-" + day;
			} else {
				// The target stays in the current month, and month+1 gives the 1-based month. For
				// example, March 20 with days=7 gives year-3-13.
				time = year + "-" + (month + 1) + "-" + thisDays; 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The pattern has no time part, so the parsed date is midnight in the default time zone.
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		Date dd = null;
		try {
			dd = myFormatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dd.getTime();
	}
	
/*
 * 指定手机的通话记录getnumberlabel
 */
	public static List<String> getCallRecord(Context context, String number) {

		List<String> list = new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
    	// Matches any logged number that contains the given text (LIKE %number%), highest _ID
    	// first. A % or _ inside number also acts as a wildcard.
    	Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI,
    			new  String[] {CallLog.Calls.NUMBER,CallLog.Calls.CACHED_NAME,
    			CallLog.Calls.TYPE,CallLog.Calls.DATE,CallLog.Calls.DURATION, 
    			CallLog.Calls.CACHED_NUMBER_LABEL,CallLog.Calls.NEW},CallLog.Calls.NUMBER+" like ?",
    			new String[]{"%"+number+"%"}, 
    			CallLog.Calls._ID+" desc ");
    	for(int i=0;i<cursor.getCount();i++)
    	{
    		StringBuffer sb = new StringBuffer("{");
    		cursor.moveToPosition(i);    
    		String name = cursor.getString(1);    
    		// The number is stored as logged, only trimmed, with no +86 or space removal.
    		String loggedNumber = cursor.getString(0).trim(); 
    		sb.append("\"number\":" + quote(loggedNumber) + ","); 
    		if (name==null){
    			sb.append("\"name\":\"" +"" + "\","); 
    		}else{
    			sb.append("\"name\":" + quote(name) + ","); 
    		}
    		int type = cursor.getInt(2);     
            sb.append("\"type\":\"" + type + "\","); 
            // time is the raw DATE text in epoch milliseconds, and duration is the raw column
            // value. getCallLog formats both fields instead.
            String time2 = cursor.getString(3);     
            sb.append("\"time\":\"" + time2 + "\","); 
            int duration = (int)cursor.getLong(4);    
            sb.append("\"duration\":\"" + duration + "\","); 
            // Column 6 of this projection is CallLog.Calls.NEW, and its int value is what goes
            // under the numberlabel key.
            int numberLabel=cursor.getInt(6);
            sb.append("\"numberlabel\":\""+numberLabel+"\"");
            sb.append("}");
            list.add(sb.toString());
    	}
	return list;
}
	
	/**
	 * Returns one JSON string per contact whose display name matches search, leaving out contacts
	 * found to be customers. search must not be null. An empty search lists every contact, sorted
	 * by name.
	 */
	public static List<String> getAllContent(Context context, String search) {
		
		List<String> list = new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
        String[] selPhoneCols = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.Contacts._ID, 
            ContactsContract.Contacts.HAS_PHONE_NUMBER
        };
        Cursor cursor=null;
        if (search.equals("")){
         cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,selPhoneCols, null, null,
        		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME+ " COLLATE LOCALIZED ASC");
        }else{
         cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,selPhoneCols, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME+ " like ?",
        		 new String[]{"%"+search+"%"}, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");;
        }
        
        // loop through cursor
        while(cursor.moveToNext()) {
        	// isCus starts true. It is cleared when any phone number matches a customer, or when a
        	// contact without phone rows matches one by name. A cleared flag drops the whole
        	// contact.
        	boolean isCus=true;
            //每个"联系人的下一步加{}"
        	String phoneName=cursor.getString(0);
        	StringBuffer sb = new StringBuffer("{\"name\":"+quote(phoneName)+",");
            String contactId = cursor.getString(1);
            int flag = 0;      
            String hasPhone = cursor.getString(2);    
            sb.append("\"phone\":{");
            // HAS_PHONE_NUMBER is compared as the text 1. Contacts without it skip both the phone
            // check and the name check, and are kept.
            if (hasPhone.compareTo("1") == 0) {
                // 查询电话号码
                Cursor phones = cr.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, 
                        ContactsContract.CommonDataKinds.Phone.TYPE }, 
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ " = " + contactId,
                        null, 
                        null);
                // 更改电话号码  然后加上"," 。
                while(phones.moveToNext())
                {
                	flag++;
                	// Each number loses +86 and spaces before the customer lookup and before it is
                	// stored.
                	String contactNumber = phones.getString(0).trim().replace("+86", "").replace(" ", "");
					if (CustomerService.selectCustomer(context, contactNumber)!=null){
						isCus=false;
					}
					String typenumber=phones.getString(1);
					System.out.println("ohoneType  "+typenumber) ;
                	// Phone entries put a comma before every entry after the first. Email and
                	// address entries put one after every entry but the last. Either way, the
                	// entries end up separated correctly.
                	if (flag>1){
                		sb.append(",");
                	}
                	// Keys join a running counter and the phone type, such as 1_2 and 2_2, so two
                	// numbers of the same type get different keys.
                	sb.append(quote(flag+"_"+typenumber)+":"+quote(contactNumber));
                	System.out.println(phones.getCount()+"---");
                }
                //如果没有联系方式也应该过滤
                if(phones.getCount()==0){
                	if (CustomerService.queryName(context, phoneName)!=null){
                		isCus=false;
                	}
                }
                phones.close();
                } 
            //phone end
            sb.append("},");
            // 如果是一个已存在的客户则过滤
            if (isCus){
            // 查看邮箱
            Cursor emails = cr.query(
              ContactsContract.CommonDataKinds.Email.CONTENT_URI,
              new String[] { ContactsContract.CommonDataKinds.Email.DATA,
              ContactsContract.CommonDataKinds.Email.TYPE }, 
              ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId,
              null, 
              null);
            // A kept contact gets email and address objects after phone, giving the shape {name,
            // phone:{...}, email:{...}, address:{...}}.
            sb.append("\"email\":{");
            flag = 0;
            // 输出数据  然后添加","
            while(emails.moveToNext())
            {
            	String emailAddress = emails.getString(0);
            	flag++;
            	String emailType = emails.getString(1);
            	sb.append(quote(flag+"_"+emailType)+":"+quote(emailAddress));
            	if (emails.getCount()!=flag){
            		sb.append(",");
            	} 
            }
            emails.close();
            sb.append("},");
          	// 获取地址
        	Cursor address = cr.query(
        			ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
        			null,
        			ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + contactId,
        			null,
        			null);
        	flag=0;
        	sb.append("\"address\":{");
        	while(address.moveToNext())
        	{	flag++;
        		String poBox = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
        		String street = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
        		String city  = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
        		String state = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
        		String postalCode  = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
        		String country  = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
        		// The key is the bare TYPE value, so two addresses of one type repeat a key. The
        		// value is city plus a space, street plus two spaces, then the postcode, with null
        		// parts left out. For example, city X, no street and postcode 100000 give X
        		// 100000.
        		String type=address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal .TYPE));
      		System.out.println(poBox+" "+city+"  "+street+"  "+postalCode+"  "+country+"  "+type);
//      			地址三级到区为省市信息
        		sb.append(quote(type) +":"+quote((city==null?"":city+" ")+(street==null?"":street+"  ")+(postalCode==null?"":postalCode)));
        		if (address.getCount()!=flag){
        			sb.append(","); 
        		} 
        	}
        	address.close();
            // Closes both the address object and the outer contact object.
            sb.append("}}");
            System.out.println(sb.toString());
            list.add(sb.toString());
            }
      }
       cursor.close();

	return list;
}
	
	public static Map<String,Object> getContent(Context context, String search, String number) {
		System.out.println("查询number---"+number);

		List<String> list = new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
        // The query below uses search as the whole LIKE pattern with no % added, so it matches the
        // full name unless the caller supplies wildcards.
        String[] selPhoneCols = {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.Contacts._ID, 
            ContactsContract.Contacts.HAS_PHONE_NUMBER
        };
        
        //每个"联系人的下一步加{}"
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                selPhoneCols, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME+ " like ? ", new String[]{search},
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        // Every matched contact writes into this one map, so later contacts replace the keys of
        // earlier ones. The map holds name, phoneN, emailN, address, company and title.
        Map m=new HashMap<String,Object>();
        // loop through cursor
        while(cursor.moveToNext()) {
            
        	String phoneName=cursor.getString(0);
        	m.put("name", phoneName);
            String contactId = cursor.getString(1);
            int flag = 0;      
            String hasPhone = cursor.getString(2);            
            if (hasPhone.compareTo("1") == 0) {
                // 查询电话号码
                Cursor phones = cr.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, 
                        ContactsContract.CommonDataKinds.Phone.TYPE }, 
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID+ " = " + contactId,
                        null, 
                        null);
                while(phones.moveToNext())
                {	flag++;
                	String contactNumber = phones.getString(0).trim().replace("+86", "").replace(" ", "");
                	System.out.println(contactNumber);
                	System.out.println("原来的========"+phones.getString(0));
                	String typenumber=phones.getString(1);
                	// flag restarts for each contact, so phone1 is the first phone row of the
                	// current contact.
                	m.put("phone"+flag, contactNumber);
                }
                System.out.println(phones.getCount());
                phones.close();
                } 
            //phone end
            // 查看邮箱
            Cursor emails = cr.query(
              ContactsContract.CommonDataKinds.Email.CONTENT_URI,
              new String[] { ContactsContract.CommonDataKinds.Email.DATA,
              ContactsContract.CommonDataKinds.Email.TYPE }, 
              ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId,
              null, 
              null);
            flag = 0;
            while(emails.moveToNext())
            {
            	String emailAddress = emails.getString(0);
            	flag++;
            	String emailType = emails.getString(1);
            	m.put("email"+flag, emailAddress);
            }
            emails.close();
          	// 获取地址
        	Cursor address = cr.query(
        			ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
        			null,
        			ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + contactId,
        			null,
        			null);
        	while(address.moveToNext())
        	{
        		String poBox = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal .POBOX));
        		String street = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal .STREET));
        		String city  = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal .CITY));
        		String state = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal .REGION));
        		String postalCode  = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal .POSTCODE));
        		String country  = address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal .COUNTRY));
        		// Each address row overwrites the address key, so the last row wins. The value is
        		// built the same way as in getAllContent.
        		String type=address.getString(address.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal .TYPE));
//      			地址三级到区为省市信息
        		m.put("address", (city==null?"":city+" ")+(street==null?"":street+"  ")+(postalCode==null?"":postalCode));
        	}
        	address.close();
        	 // Only the contact's organization rows give company and title.
        	 String where = ContactsContract.Data.CONTACT_ID  +  "  = " + contactId + " and " + ContactsContract.Data.MIMETYPE + " = ?";
        	Cursor organizationCursor = cr.query(ContactsContract.Data.CONTENT_URI,  
                    new String[] {  
                        ContactsContract.Data._ID,  
                        ContactsContract.CommonDataKinds.Organization.COMPANY,  
                        ContactsContract.CommonDataKinds.Organization.TITLE  
                    },  
                    where,  
                    new String[] { ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE },  
                    null);  
        	 while (organizationCursor.moveToNext()) {  
                 String company = organizationCursor.getString(organizationCursor  
                         .getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));  
                 String title = organizationCursor.getString(organizationCursor  
                         .getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));  
                     // Only the company and title of the last organization row remain.
                     m.put("company", company);
                     m.put("title", title);
             }  
      } 
        cursor.close();
     System.out.println(m.toString());
	return m;
}
	
	/*
     * 获取短信息记录
     */
	public static List<String> getSMS(Context context,String number) {

		List<String> list = new ArrayList<String>();
		
		ContentResolver cr = context.getContentResolver();
		try {
			String[] projection = new String[] { "_id", "address", "person",
					"body", "date", "type", "read", "thread_id" };
			Uri uri = Uri.parse("content://sms/");
			Cursor cur = cr.query(uri, projection,
					"address like ?",
					new String[] {"%"+ number + "%" }, "date desc");
			while (cur.moveToNext()) {
				StringBuffer sb = new StringBuffer("{");
					String name = cur.getString(cur
						.getColumnIndex("person"));
					String phoneNumber = cur.getString(cur
						.getColumnIndex("address"));
				    String body = cur.getString(cur
						.getColumnIndex("body"));
				    String date = TimeUtil.DateFormat("yyyy-MM-dd HH:mm:ss",cur.getString(cur
							.getColumnIndex("date")));                     
				    int threadId = cur.getInt(cur.getColumnIndex("thread_id"));    
				    int type = cur.getInt(cur.getColumnIndex("type"));        
				    // address and body are escaped through quote, while type and the formatted
				    // date are inserted as they are.
				    sb.append("\"address\":" + quote(phoneNumber) + ",")    
				    .append("\"type\":\"" + type + "\",")    
				    .append("\"date\":\"" + date + "\",")    
				    .append("\"body\":" + quote(body) + "}");
				    list.add(sb.toString());                     
				}                     
			if (!cur.isClosed()) {                         
				cur.close();
				cur = null;
			}
		} catch (SQLiteException ex) {
		}
		// A SQLiteException ends the read without output. The method then returns the records
		// built before it was thrown.
		return list;
	}
	
	/*
     * 获取短信息历史记录
     */
	public static List<Map<String,Object>> getSMSHis(Context context,String time,List<Object> cuslist) {
		// Starts as the empty string, which is the key used while the first messages have no
		// address.
		String phoneNumber = "";
		// map holds number to list of JSON records. mapcus holds number to the first customer from
		// selectCusNum. Both are returned as the two elements of the result list.
		Map<String,Object>  map= new HashMap<String,Object>();
		Map<String,Object>  mapcus= new HashMap<String,Object>();
		List<String> skipNumbers=new ArrayList<String>();
		List<Map<String,Object>> maplist=new ArrayList<Map<String,Object>>(); 	
		ContentResolver cr = context.getContentResolver();
		try {
			String[] projection = new String[] { "_id", "address", "person",
					"body", "date", "type", "read", "thread_id" };
			Uri uri = Uri.parse("content://sms/");
			// time is the start of the range as epoch-millisecond text. Rows come newest first.
			Cursor cur = cr.query(uri, projection, "date between ? and ?",
					new String[] {time+"",new Date().getTime()+"" }, "date desc");
			while (cur!=null&&cur.moveToNext()) {
				StringBuffer sb = new StringBuffer("{");
				// 号码为空时沿用上一条短信的号码
				if(cur.getString(cur
						.getColumnIndex("address"))!=null){
					 phoneNumber = cur.getString(cur
						.getColumnIndex("address")).trim().replace("+86", "").replace(" ", "");    
				} if (cuslist!=null&&cuslist.size()!=0){
					// Every phone of the customers in cuslist goes into skipNumbers, so messages from
					// those numbers are excluded from both maps.
					for (Object obj: cuslist) {
						  // Every element of cuslist must be a Customer. Otherwise the cast throws
						  // ClassCastException, which the SQLiteException handler does not catch.
						  Customer c=(Customer)obj;
						  if (c.mphone1!=null&&!c.mphone1.equals("")){
							  skipNumbers.add(c.mphone1);
						  }
						  if (c.mphone2!=null&&!c.mphone2.equals("")){
							  skipNumbers.add(c.mphone2);
						  }
					}
				}
				// Skipped numbers, whether from cuslist or from a failed lookup, produce no entry
				// in either map.
				if (!skipNumbers.contains(phoneNumber)){
			    // A number already in map has passed the customer lookup, so its message is
			    // appended directly.
			    if (map.containsKey(phoneNumber)){
					String name = cur.getString(cur
							.getColumnIndex("person"));
				    String body = cur.getString(cur
						.getColumnIndex("body"));
				    String date = TimeUtil.DateFormat("yyyy-MM-dd HH:mm:ss",cur.getString(cur
							.getColumnIndex("date")));                     
				    int threadId = cur.getInt(cur.getColumnIndex("thread_id"));    
				    int type = cur.getInt(cur.getColumnIndex("type")); 
				    sb.append("\"address\":" + quote(phoneNumber) + ",")    
				    .append("\"type\":\"" + type + "\",")    
				    .append("\"date\":\"" + date + "\",")  
				    .append("\"body\":" + quote(body) + "}");
			         ((List<String>) map.get(phoneNumber)).add(sb.toString());
			    }else{
			    	// A number with no customer goes into skipNumbers, so it is looked up only once.
			    	List<Customer> list=CustomerService.selectCusNum(context, phoneNumber);
			    	if (list.size()==0){
			    		skipNumbers.add(phoneNumber);
			    	}else{
			    		// Only the first customer found is kept for the number.
			    		mapcus.put(phoneNumber, list.get(0));
			    		String name = cur.getString(cur
								.getColumnIndex("person"));
					    String body = cur.getString(cur
							.getColumnIndex("body"));
					    String date = TimeUtil.DateFormat("yyyy-MM-dd HH:mm:ss",cur.getString(cur
								.getColumnIndex("date")));                     
					    int threadId = cur.getInt(cur.getColumnIndex("thread_id"));    
					    int type = cur.getInt(cur.getColumnIndex("type")); 
					    sb.append("\"address\":" + quote(phoneNumber) + ",")    
					    .append("\"type\":\"" + type + "\",")    
					    .append("\"date\":\"" + date + "\",")  
					    .append("\"body\":" + quote(body) + "}");
					    List<String>  newlist=new ArrayList<String>();
				        newlist.add(sb.toString());
		                map.put(phoneNumber, newlist);
			    	}
			    }
				}
					String name = cur.getString(cur
							.getColumnIndex("person"));
				   
			    
			}                     
			if (cur!=null && !cur.isClosed()) {                         
				cur.close();
			}
		} catch (SQLiteException ex) {
		}
	    // The result always has two elements: index 0 is the message map and index 1 is the
	    // customer map. After a SQLiteException, both may be partly filled or empty.
	    maplist.add(map);
	    maplist.add(mapcus);
		return maplist;
	}
}
