/*
 * Loads, searches, adds and summarizes follow-up records and replies through a Handler passed in
 * params[0], with params[1] choosing the operation. Record lists from UniversalService or
 * ActionService become display maps either in getData, which also adds counters and per-type
 * totals, or in getCustHistoryData, which adds relative-day labels for one customer's history.
 * xingqi supports getData by testing whether a timestamp falls in the current Monday-to-Sunday
 * week. The key field carries a type 2 search text into getData, so it must be set before getData
 * runs.
 */
package xt.crm.mobi.order.action;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.o.util.TimeUtil;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.service.ActionService;
import xt.crm.mobi.order.service.CustomerService;
import xt.crm.mobi.order.service.UniversalService;
import xt.crm.mobi.order.tool.Alarm;

public class doAction extends BaseAction {
	/**
	 * Search text from the last type 2 request; getData reads it for the keyed total, and it
	 * persists across calls on the same instance.
	 */
	String key = "";

	@Override
	public void actionRun(Object... params) {
		// params layout: [0] the reply Handler, [1] the operation type, [2] and [3] depending on
		// the type; a type matching no branch still sends the message, with obj left null.
		Handler handler = (Handler) params[0];
		Message msg = handler.obtainMessage();
		int  type=(Integer) params[1];
		if (type == 1) {// 获取所有跟进
			HashMap<String, Boolean> order = new HashMap<String, Boolean>();
			order.put("st1", false);
			List list = UniversalService.listShow(ctrler.getCurrentActivity(), "Action", new HashMap<String, String>(), order, true, false, 0, (Integer) params[3]);
			HashMap<String, Object> item = getData(list, type);
			msg.obj = item;
		}
		if (type == 2) {// 搜索跟进
			// Kept in the field so getData can total matches for this same text, which is matched
			// against both title and memo.
			key = (String) params[2];
			HashMap<String, String> w = new HashMap<String, String>();
			w.put("title", key);
			w.put("memo", key);
			HashMap<String, Boolean> order = new HashMap<String, Boolean>();
			order.put("st1", false);
			List res = UniversalService.listShow(ctrler.getCurrentActivity(), "Action", w, order, false, false, 0, (Integer) params[3]);
			HashMap<String, Object> item = getData(res, type);
			msg.obj = item;
		}
		if (type == 3) {// 获取历史跟进
			int cu_id = (Integer) params[2];
			 int num=(Integer) params[3];
			 // History for one customer with params[3] as the row argument; type 6 repeats this
			 // query with -1 instead.
			 List res = ActionService.querycu_id(ctrler.getCurrentActivity(),cu_id,num);
			 HashMap<String, Object> item = getCustHistoryData(res);
			msg.obj = item;
		}
		if (type == 4) { // 获取所有任务
			// Only type 8 records are fetched; getData with type 4 then keeps just open ones and
			// fills the today, week and yesterday counters.
			List res = ActionService.queryType(ctrler.getCurrentActivity(), 8);
			HashMap<String, Object> item = getData(res, type);
			msg.obj = item;
		}
		if (type == 5) {// 动态跟进列表
			List res = UniversalService.selectAct(ctrler.getCurrentActivity(),(Integer) params[2], (Integer) params[3]);
			// Passes type 1 so this reply gets the same per-type totals as the full list.
			HashMap<String, Object> item = getData(res, 1);
			msg.obj = item;
		}
		if (type == 6) {// 添加跟进
			int cu_id = (Integer) params[2];
			Action action=(Action)params[3];
			// The record is added first so the refreshed history below includes it.
			ActionService.addAct(ctrler.getCurrentActivity(),action);
			List res = ActionService.querycu_id( ctrler.getCurrentActivity(), cu_id,-1);
			HashMap<String, Object> item = getCustHistoryData( res);
			msg.obj = item;
		}
		if (type == 7) { // 根据客户ID查询跟进
			int cu_id = (Integer) params[2];
			HashMap<String, Object> item =  ActionService.getAct(ctrler.getCurrentActivity(),cu_id);
			msg.obj = item;
		}
		if (type == 8) { // 完成率
			int cu_id = (Integer) params[2];
			int  rate=  ActionService.sumTarg(ctrler.getCurrentActivity(),cu_id);
			System.out.println(rate +" ===================");
			// Here msg.obj is an Integer rather than a map.
			msg.obj=rate;
		}
		msg.sendToTarget();
	}

	/**
	 * Builds one display map per record and wraps them with counters. For type 4 only open tasks
	 * are listed; for other types every record is listed. all_count starts as the list size but
	 * for types up to 2 is replaced by the total from actionTypeSum, and for type 2 by the total
	 * for the search key.
	 */
	private HashMap<String, Object> getData(List list, int type) {
		ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>();
		int all_count = list.size();
		int today_count = 0;
		int week_count = 0;
		int yesterday_count = 0;
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				System.out.println(list.toString());
				HashMap<String, Object> item = new HashMap<String, Object>();
				Action act = (Action) list.get(i);
				item.put("id", act.id);
				int t = act.type;
				item.put("type", t);
				System.out.println();
				// Icon and memo depend on record type: types 1 and 5 show title, formatted
				// duration and number, message types show title and memo, and a type outside 1 to
				// 9 gets neither.
				if (t == 1) {// 通话
					item.put("img", R.drawable.ld);
					item.put("memo", act.title+"/"+ TimeUtil.TimeAsk(act.tlong)+"."+ act.telnum);
				}
				if (t == 2 || t == 3) {// 未接
					item.put("img", R.drawable.ldwt);
					item.put("memo", act.title+"/"+act.telnum);
				}
				if (t == 4) {// 去电未通
					item.put("img", R.drawable.qdwt);
					item.put("memo",  act.title+"/"+act.telnum);
				}
				if (t == 5) {// 去电
					item.put("img", R.drawable.qd);
					item.put("memo", act.title+"/"+TimeUtil.TimeAsk(act.tlong)+"."+ act.telnum);
				}
				if (t == 6) {// 短信发
					item.put("img", R.drawable.dxf);
					item.put("memo",  act.title+ "/"+act.memo);
				}
				if (t == 7) {// 短信收
					item.put("img", R.drawable.dxs);
					item.put("memo",  act.title+"/"+act.memo);
				}
				if (t == 8) {
					// Task icon follows status: below 2 unfinished, 2 done, 3 abandoned; a higher
					// status leaves no icon.
					if (act.status < 2) {
						item.put("img", R.drawable.rwwwc);//未完成
					}
					if (act.status == 2) {
						item.put("img", R.drawable.rwywc);// 已完成
					}
					if (act.status == 3) {
						item.put("img", R.drawable.rwyfq);// 已放弃
					}
					// When the title is the literal checked here, memo is shown alone instead of
					// title/memo.
					if(act.title!=null&&act.title.equals("其他"))
					{
						item.put("memo",act.memo);
					}
					else
					{
					item.put("memo",  act.title+"/" + act.memo);
					}
				}
				if(t==9)//会议
				{
					item.put("img", R.drawable.mbdc);
					if(act.title!=null&&act.title.equals("其他"))
					{
						item.put("memo",act.memo);
					}
					else
					{
					item.put("memo",  act.title+"/" + act.memo);
					}
				}
				System.out.println(new Date());
				System.out.println(System.currentTimeMillis());
				// st1, st2 and st3 hold seconds as strings; null or empty becomes 0 and the value
				// is scaled by 1000 to milliseconds. title keeps the date text from its sixth
				// character on, while the full text stays in time for the today comparison below.
				String time = Alarm.TimeStamp2Date(Long.parseLong(act.st2 != null&& !act.st2.equals("") ? act.st2:"0") * 1000, 2);
				item.put("title",time.substring(5));
				item.put("st1",Alarm.TimeStamp2Date(Long.parseLong(act.st1 != null&& !act.st1.equals("") ? act.st1:"0") * 1000, 2));
				item.put("telnum", act.telnum);// 电话
				item.put("st2", act.title);
				item.put("status",act.status);// 跟进状态值
				item.put("tlong", act.tlong);// 通话时间长
				item.put("st3", Long.parseLong(act.st3 != null && !act.st3.equals("") ? act.st3 : "0") * 1000);
				
				item.put("runlog", act.runlog);// 通话录音
				item.put("scolevel", act.scolevel);// 分数
				item.put("m", act.memo);
				item.put("st",Alarm.TimeStamp2Date(Long.parseLong(act.st2 != null	&& !act.st2.equals("") ? act.st2 : "0") * 1000,5));
				// Looked up per record with no cache; customer, bean and info are added only when
				// a customer is found.
				Object customerObj = UniversalService.showById(ctrler.getCurrentActivity(), "Customer", act.cu_id);// 客户名
				// times is yyyy-MM-dd, so characters 0-4, 5-7 and 8 onward give year, month and
				// day; a parse failure only leaves datetime unset.
				String times = TimeUtil.DateFormat("yyyy-MM-dd",Long.parseLong(act.st1 != null && !act.st1.equals("") ? act.st1 : "0") * 1000 + "");
				try {
					String date=TimeUtil.getBwttunDay(Integer.parseInt(times.substring(0, 4)), Integer
							.parseInt(times.substring(5, 7)), Integer
							.parseInt(times.substring(8)),1, 0);
					item.put("datetime", date);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (customerObj != null) {
					Customer c = (Customer) customerObj;
					item.put("cu_name", c.name);
					item.put("customer", c);
					item.put("bean", act);
					item.put("info", c.name+ act.title+"/");
				}
				if (type == 4) { 
					// Only open tasks (status 0 or 1) are listed; today_count compares the full
					// due date text with today's, and week_count checks the same st2 time with
					// xingqi.
					if ((act.status==0||act.status==1)&& act.type == 8) {// 所有代办任务
						if (time.equals(Alarm.TimeStamp2Date(System.currentTimeMillis(), 2))) {
							today_count++;
						}
						if(xingqi(Long.parseLong(act.st2 != null&& !act.st2.equals("") ? act.st2:"0") * 1000))
						{
							week_count++;
							
						}
						listitems.add(item);
					}
					// yesterday_count counts completed tasks whose mt date equals the date 24
					// hours before now, whether or not the item was listed above.
					if(act.mt!=null)
					{
					if (Alarm.TimeStamp2Date(Long.parseLong(act.mt)* 1000, 2)
							.equals(Alarm.TimeStamp2Date(System
									.currentTimeMillis()
									- (1000 * 60 * 60 * 24), 2))
							&& act.status == 2 && act.type == 8) {// 昨日已完成
						yesterday_count++;
					}
					}
				} else {
					listitems.add(item);
				}
			}
		}
		System.out.println(listitems.toString());
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("listitems", listitems);
		item.put("today_count", today_count);
		item.put("week_count", week_count);
		item.put("yesterday_count", yesterday_count);
		item.put("newCustomerCount", CustomerService.selectCustomer(ctrler.getCurrentActivity()));
		item.put("all_count", all_count);
		// Types 1 and 2, and type 5 which passes 1, get per-type totals from actionTypeSum with an
		// empty key.
		if (type <= 2) {
			HashMap citem = ActionService.actionTypeSum(ctrler.getCurrentActivity(),"");
			item.put("rw_count", citem.get("rw"));
			item.put("th_count", citem.get("th"));
			item.put("sms_count", citem.get("dx"));
			item.put("mb_count", citem.get("mb"));
			item.put("all_count", citem.get("allcount"));
			if(type==2)
			{
				HashMap ccitem = ActionService.actionTypeSum(ctrler.getCurrentActivity(),key);
				item.put("all_count", ccitem.get("allcount"));
			}
			
		}
		item.put("key", "action");
		return item;
	}
 
	/**
	 * Builds display maps for one customer's history. Unlike getData it adds relative-day labels,
	 * caches customers by cu_id and sets bean on every record; all_count is simply the list size.
	 */
	private HashMap<String, Object> getCustHistoryData(List list) {
		ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>();
		// Only customers that were found are cached, so a missing cu_id is looked up again for
		// each of its records.
		Map<Integer, Object> customerCache = new HashMap<Integer, Object>();
		String separator=":";
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				Action act = (Action) list.get(i);
				item.put("id", act.id);
				int t = act.type;
				item.put("type", t);
				System.out.println();
				// Types 1 and 5 use the opposite icons from getData.
				if (t == 1) {// 通话
					item.put("img", R.drawable.qd);
					item.put("memo", act.title + separator + TimeUtil.TimeAsk(act.tlong)+ "." + act.telnum);
				}
				if (t == 2 || t == 3) {// 未接
					item.put("img", R.drawable.ldwt);
					item.put("memo", act.title + separator + act.telnum);
				}
				if (t == 4) {// 去电未通
					item.put("img", R.drawable.qdwt);
					item.put("memo", act.title + separator + act.telnum);
				}
				if (t == 5) {// 去电
					item.put("img", R.drawable.ld);
					item.put("memo", act.title + separator + TimeUtil.TimeAsk(act.tlong) + "." + act.telnum);
				}
				if (t == 6) {// 短信发
					item.put("img", R.drawable.dxf);
					item.put("memo", act.title + separator + act.memo);
				}
				if (t == 7) {// 短信收
					item.put("img", R.drawable.dxs);
					item.put("memo", act.title + separator + act.memo);
				}
				if (t == 8) {// 任务
					if (act.status < 2) {
						item.put("img", R.drawable.rwwwc);//未完成
						item.put("status", R.color.red);
					}else
					{
						item.put("status", R.color.contactviewname);
					}
					if (act.status == 2) {
						item.put("img", R.drawable.rwywc);// 已完成
					}
					if (act.status == 3) {
						item.put("img", R.drawable.rwyfq);// 已放弃
					}
					System.out.println("------------"+act.title);
					// The separator and memo are appended only when memo is non-empty.
					item.put("memo", act.title
							+ (act.memo.equals("") ? "" : separator + act.memo));
				}
				if(t==9)//会议
				{
					item.put("img", R.drawable.mbdc);
					if(act.title!=null&&act.title.equals("其他"))
					{
						item.put("memo",act.memo);
					}
					else
					{
						item.put("memo",  act.title+separator + act.memo);
					}
				}
				// Applies to every type and replaces the status color set in the task branch
				// above.
				if (act.status < 2) {
					item.put("status", R.color.custacttv);
				}else
				{
					item.put("status", R.color.contactviewname);
				}
				String time = Alarm.TimeStamp2Date(Long.parseLong(act.st2 != null	&& !act.st2.equals("") ? act.st2 : "0") * 1000,	2);
				item.put("title",time.substring(5));
				item.put("st1",Alarm.TimeStamp2Date(Long.parseLong(act.st1 != null	&& !act.st1.equals("") ? act.st1 : "0") * 1000,	2));
				String times = TimeUtil.DateFormat("yyyy-MM-dd", Long.parseLong(act.st1 != null && !act.st1.equals("") ? act.st1 : "0") * 1000 + "");
				System.out.println(times+"dddddd");
				int daysAgo=0;
				System.out.println(times + "   "
						+ times.substring(0, 4));
				try {
					 // The result is negated so that a positive daysAgo counts back; if parsing
					 // fails daysAgo stays 0 and the item shows a time of day.
					 daysAgo = -CustomerService.getBwttunDay(Integer.parseInt(times.substring(0, 4)), Integer
							.parseInt(times.substring(5, 7)), Integer
							.parseInt(times.substring(8)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				String[] arr  = ctrler.getCurrentActivity().getResources().getStringArray(R.array.date);				
				String dateText = "";
				// Zero shows HH:mm; a positive count maps through CustomerService.setDate to an
				// index in the date string array; a negative count leaves the text empty.
				if(daysAgo==0){
					dateText=TimeUtil.DateFormat("HH:mm", Long.parseLong(act.st1 != null && !act.st1.equals("") ? act.st1 : "0") * 1000 + "");
				}else{
					System.out.println(new StringBuilder("------").append(daysAgo));
					if(daysAgo>=0) dateText =arr[CustomerService.setDate(daysAgo)];
				}
				item.put("date", dateText);
				// Seven or more days back also gets an MM-dd date.
				if(daysAgo>=7)
				{
					item.put("bwtdate", TimeUtil.DateFormat("MM-dd", Long.parseLong(act.st1 != null && !act.st1.equals("") ? act.st1 : "0") * 1000 + ""));
				}else
				{
					item.put("bwtdate", "");
				}
				item.put("st2", act.title);
				item.put("tlong", act.tlong);// 通话时间长
				item.put("m", act.memo);
				item.put("st",Alarm.TimeStamp2Date(Long.parseLong(act.st2 != null	&& !act.st2.equals("") ? act.st2 : "0") * 1000,	5));
				if (customerCache.get(act.cu_id) == null) {
					Object customerObj = UniversalService.showById(ctrler.getCurrentActivity(), "Customer", act.cu_id);// 客户名
					if (customerObj != null) {
						Customer c = (Customer) customerObj;
						item.put("cu_name", c.name);
						item.put("customer", c);
						customerCache.put(act.cu_id, c);
					}
				} else {
					item.put("customer", customerCache.get(act.cu_id));
					item.put("cu_name", ((Customer) customerCache.get(act.cu_id)).name);// 客户名
				}
				item.put("bean", act);
				listitems.add(item);
			}
		}
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("listitems", listitems);
		item.put("all_count", list.size());
		return item;
	}
	
	/**
	 * Returns true when time, in milliseconds, lies between this week's Monday 00:00:00 and its
	 * Sunday end, both bounds inclusive. The largest offset, 1000*3600*24*6 = 518,400,000, fits in
	 * an int, so these int products do not overflow.
	 */
	public boolean xingqi(long time)
	{
		long start = 0;
	    long end = 0;
		boolean tag=false;
		Calendar   cal=Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// DAY_OF_WEEK minus 1 maps Sunday to 0 and Monday through Saturday to 1 through 6; each
		// branch steps back to Monday and forward to Sunday, so on day 3 start is now minus 2 days
		// and end now plus 4 days.
		int day=cal.get(Calendar.DAY_OF_WEEK)-1;
			if(day==1)//星期一
			{
				start=Alarm.formatTime(Alarm.TimeStamp2Date(System.currentTimeMillis(), 2)+" 00:00:00");
				 end = Alarm.formatTime(Alarm.TimeStamp2Date(System.currentTimeMillis()+(1000*3600*24*6), 2)+" 24:59:59");
			}
			if(day==2)
			{
				start=Alarm.formatTime(Alarm.TimeStamp2Date(System.currentTimeMillis()-(1000*3600*24), 2)+" 00:00:00");
				end = Alarm.formatTime(Alarm.TimeStamp2Date(System.currentTimeMillis()+(1000*3600*24*5), 2)+" 24:59:59");
			}
			if(day==3)
			{
				start=Alarm.formatTime(Alarm.TimeStamp2Date(System.currentTimeMillis()-(1000*3600*24*2), 2)+" 00:00:00");
				end = Alarm.formatTime(Alarm.TimeStamp2Date(System.currentTimeMillis()+(1000*3600*24*4), 2)+" 24:59:59");
			}
			if(day==4)
			{
				start=Alarm.formatTime(Alarm.TimeStamp2Date(System.currentTimeMillis()-(1000*3600*24*3), 2)+" 00:00:00");
				end = Alarm.formatTime(Alarm.TimeStamp2Date(System.currentTimeMillis()+(1000*3600*24*3), 2)+" 24:59:59");
			}
			if(day==5)
			{
				start=Alarm.formatTime(Alarm.TimeStamp2Date(System.currentTimeMillis()-(1000*3600*24*4), 2)+" 00:00:00");
				end = Alarm.formatTime(Alarm.TimeStamp2Date(System.currentTimeMillis()+(1000*3600*24*2), 2)+" 24:59:59");
			}
			if(day==6)
			{
				start=Alarm.formatTime(Alarm.TimeStamp2Date(System.currentTimeMillis()-(1000*3600*24*5), 2)+" 00:00:00");
				end = Alarm.formatTime(Alarm.TimeStamp2Date(System.currentTimeMillis()+(1000*3600*24*1), 2)+" 24:59:59");
			}
			if(day==0)
			{
				start=Alarm.formatTime(Alarm.TimeStamp2Date(System.currentTimeMillis()-(1000*3600*24*6), 2)+" 00:00:00");
				end = Alarm.formatTime(Alarm.TimeStamp2Date(System.currentTimeMillis(), 2)+" 24:59:59");
			}
			if(time>=start&&time<=end)
			{
				tag=true;
			}
			return tag;
	}
}
