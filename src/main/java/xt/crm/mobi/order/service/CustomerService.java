/*
 * Manages customer records for the app. It turns contact JSON into Customer rows, and SMS and
 * call-log JSON into Action rows. It also edits and marks customers, runs filtered customer
 * searches together with their actions, and starts dial, SMS and email intents. The import path is
 * contactSave, then save, then saveHis; saveHis reads message history since the stored "sms_date"
 * through RecordService and passes each customer's messages to actionSave, which writes them with
 * saveAction in one transaction. getCust and getCusHis run getCus inside a transaction and hand
 * back their results through the static fields map and list, so each call replaces what the
 * previous call returned. Most queries keep only rows whose df is 0, and deleteCustomer sets df to
 * 1 on the customer, its Action rows and its Memday rows.
 */
package xt.crm.mobi.order.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.format.Time;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.TimeUtil;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.bean.Memday;
import xt.crm.mobi.order.bean.UserInfo;
import xt.crm.mobi.order.dao.ActiDAO;
import xt.crm.mobi.order.dao.BaseDAO;
import xt.crm.mobi.order.dao.CustDAO;
import xt.crm.mobi.order.dao.MemdDAO;
import xt.crm.mobi.order.tool.Alarm;
import xt.crm.mobi.order.tool.Ilevel;

/**
 * Every member is static; the map and list fields are the only state shared between calls.
 */
public class CustomerService {
	/*_____________________设置星级_____________________*/
	public static int  ilevel(Customer customer) {
		// Delegates entirely to Ilevel.ilevel; nothing is computed here.
		return Ilevel.ilevel(customer);
	}
	
	/*___________联系人导入导出__________*/
	
	public static void contactSave(Context currentactivity,Map<Integer, String> relectMap,Handler handler) {
		// Each map value is a JSON object for one contact, with optional keys "name", "phone",
		// "email" and "address". The last three hold nested JSON objects, stored as strings, whose
		// values are read in order. The integer keys are only iterated.
		Set<Entry<Integer, String>> set = relectMap.entrySet();
		List<Object> list = new ArrayList<Object>();
		for(Iterator<Entry<Integer, String>> it = set.iterator(); it.hasNext();){  //遍历
    		Entry<Integer, String> entry = it.next();
			// A JSONException drops only the current contact; the loop continues and the other
			// contacts are still imported.
			try {
				Customer customer = new Customer();
				JSONObject jsonObject = new JSONObject(entry.getValue());
				System.out.println("----"+jsonObject.toString());
				// names() returns null for an object with no keys, so the null check keeps an
				// empty contact from throwing; such a contact is still added below.
				JSONArray prnames = jsonObject.names();
				if(prnames!=null&&prnames.length()>0){
					for(int i=0;i<prnames.length();i++){
						 String key = prnames.getString(i);
						 if(key.equals("name")){
							 customer.name = jsonObject.getString(key);
						 }else if(key.equals("phone")){
							 JSONObject jsonObjectP = new JSONObject(jsonObject.getString(key));
							 JSONArray prnamesP = jsonObjectP.names();
							 if(prnamesP!=null&&prnamesP.length()>0){
									for(int T=0;T<prnamesP.length();T++){
										 String keyp = prnamesP.getString(T);
										 String value  = jsonObjectP.getString(keyp);
										 // Only the position of a phone entry matters, not its
										 // key: the first value from names() goes to mphone1, the
										 // second to mphone2, and any further numbers are ignored.
										 switch (T) {
										 
										case 0:
										     // All spaces are removed, so "138 0013 8000" is
										     // stored as "13800138000".
										     customer.mphone1 = value.replaceAll(" ", "");
											 break;
										case 1:
											customer.mphone2 = value.replaceAll(" ", "");
											break;  
										default:
											break;
										}
									}
							 		}
							 
						 	}else if(key.equals("email")){
						 		StringBuffer sb = new StringBuffer();
								 JSONObject jsonObjectP = new JSONObject(jsonObject.getString(key));
								 JSONArray prnamesP = jsonObjectP.names();
								 if(prnamesP!=null&&prnamesP.length()>0){
										for(int T=0;T<prnamesP.length();T++){
											 String keyp = prnamesP.getString(T);
											 String value  = jsonObjectP.getString(keyp);
											 sb.append(value+",");
										}
								 		}
								 String s="";
								if(sb.toString().length()>0){
									s=sb.toString().substring(0,sb.toString().length()-1);
								}
								 customer.email = s;
						 	}else if(key.equals("address")){
						 		// Addresses are joined into addr the same way as emails:
						 		// comma-separated, with the final comma removed.
						 		StringBuffer sb = new StringBuffer();
								 JSONObject jsonObjectP = new JSONObject(jsonObject.getString(key));
								 JSONArray prnamesP = jsonObjectP.names();
								 if(prnamesP!=null&&prnamesP.length()>0){
										for(int T=0;T<prnamesP.length();T++){
											 String keyp = prnamesP.getString(T);
											 String value  = jsonObjectP.getString(keyp);
											 sb.append(value+",");
										}
								 		}
								 String s="";
								 if(sb.toString().length()>0){
									 s=sb.toString().substring(0,sb.toString().length()-1);
								 }
								 customer.addr = s;
						 	}
					}
				}
				// A contact whose name is still empty after parsing takes its first phone number
				// as its name.
				if(customer.name.equals("")){
					customer.name = customer.mphone1;
				}
				list.add(customer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Saving happens once, after all contacts are parsed, and save then goes on to import SMS
		// history for the same list.
		save(currentactivity, list, handler);
		
	}
	
	/*____________短信电话______________*/
	
	public static void saveHis(Context context,List<Object> list){
		// Without a ready SIM nothing happens, and the stored "sms_date" is left unchanged.
		if(isCanUseSim(context)){
			Ctrler ctrler = Ctrler.getInstance(context);
			// The time is captured before history is read, so the value stored at the end marks
			// where this run started.
			long now = System.currentTimeMillis();
		    System.out.println("00======="+ctrler.sp.getString("sms_date",""));
			// When no "sms_date" has been stored yet, no history is read and only the current time
			// is recorded below.
			if(!ctrler.sp.getString("sms_date","").equals("")){
				//获取短信和聊天记录
				String date= ctrler.sp.getString("sms_date","");
				List<Map<String, Object>> maplist = RecordService.getSMSHis(context,date,list);
				// The code requires RecordService to return at least two maps. The first maps a
				// key to a list of message JSON strings, and the second maps the same keys to the
				// matching Customer.
				Map<String, Object> mapL = maplist.get(0);
				Map<String, Object> mapcus=maplist.get(1);
				System.out.println("--"+mapL.toString());
				System.out.println("  "+mapcus.toString());
				//对聊天记录进行分析
				Set<Entry<String, Object>> set = mapL.entrySet();
				// An empty call list is passed, so only SMS entries become actions here.
				List<String> noCalls = new ArrayList<String>();
				for(Iterator<Entry<String, Object>> it = set.iterator(); it.hasNext();){
		             Entry<String, Object> entry = it.next();
		             // The cast requires every key in the history map to also be present in the
		             // customer map.
		             int  cu_id=((Customer) mapcus.get(entry.getKey())).id;
		             actionSave(context,(List<String>)entry.getValue(),noCalls, cu_id, false, false);
		        }
				
			}
			// Stored as milliseconds in decimal text; the next run passes this text to
			// RecordService.getSMSHis.
			ctrler.sp.edit().putString("sms_date",""+now).commit();
		}
	}
	
	/**
	 * 判断是否拥有可用的sim卡
	 * @param context
	 * @return
	 */
	public static boolean isCanUseSim(Context context) {
	    // Any exception, including a missing telephony service, leaves the result false.
	    boolean result = false ;
	    try {
	        TelephonyManager mgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        // Only SIM_STATE_READY counts; absent, locked or unknown SIM states all give false.
	        result = TelephonyManager.SIM_STATE_READY == mgr.getSimState();
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
	    return result ;
	}
	 
    /**
     * Builds one Action list from three sources: an optional "customer added" entry, SMS JSON
     * strings and call-log JSON strings. The whole list is saved in a single saveAction
     * transaction, and the customer's modification fields can then be updated. Every action gets
     * status and cu_id set, and st1 equals st2.
     */
    public static void actionSave(final Context currentactivity, List<String> sms,List<String> callRecord, int cusid,boolean isModiCusTime,boolean isCustAdd) {
    	final List<Object> list = new ArrayList<Object>();
		System.out.println("是否陈宫---"+isCustAdd);
		// Type 8 records when the customer was added, stamped with the current time in seconds
		// (milliseconds divided by 1000).
		if(isCustAdd){
			Action act = new Action();
			act.type = 8;
			act.st1 = String.valueOf(System.currentTimeMillis()/1000);
			act.st2 = String.valueOf(System.currentTimeMillis()/1000);
			act.status = 2;
			act.cu_id = cusid;
			act.title = "添加客户时间";
			act.memo = "";
			list.add(act);
		}
		for(String s:sms){
			s = s.replace("\t|\r|\n", "");
			System.out.println("customersercr__action  ses "+s);
			Action action = new Action();
			try {
				 JSONObject o =new JSONObject(s);
				 // Inbox messages become type 7 and sent messages type 6. Any other SMS type
				 // leaves type at 0, and the action is dropped below. A non-numeric "type" throws
				 // NumberFormatException, which this catch does not handle.
				 switch (Integer.parseInt(o.getString("type"))) {
				 case Telephony.Sms.MESSAGE_TYPE_INBOX:
					 	action.type = 7;
					 	action.title = "短信(收)";
					 break;
				 case Telephony.Sms.MESSAGE_TYPE_SENT:
					 	action.type = 6;
					 	action.title = "短信(发)";
					 break;
				 default:break;
				}
				 action.telnum = o.getString("address");
				 // The "date" field goes through Alarm.formatTime and is then divided by 1000; st1
				 // and st2 receive the same value.
				 action.st1 = String.valueOf(Alarm.formatTime(o.getString("date"))/1000);
				 action.st2 = String.valueOf(Alarm.formatTime(o.getString("date"))/1000);
				 action.status = 2;
				 action.memo = o.getString("body");
				 action.cu_id = cusid;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Type 0 is the unset value, so only recognised message or call kinds are kept.
			if(action.type!=0){
				list.add(action);
			}
		}
		for(String s:callRecord){
			
			System.out.println("customersercrer_=====_action  ses "+s);
			Action action = new Action();
			try {
				 JSONObject o =new JSONObject(s);
			 // Mapping of call types: an incoming call with duration 0 becomes type 3 and
			 // otherwise type 1 with tlong; an outgoing call with duration 0 becomes type 4 and
			 // otherwise type 5. Missed calls become type 2 and rejected calls type 3. For
			 // example, an outgoing call with "duration" "45" becomes type 5 with tlong 45.
			 switch (Integer.parseInt(o.getString("type"))) {
			 case CallLog.Calls.INCOMING_TYPE://来电
				 int l= Integer.parseInt(o.getString("duration"));
				 if(l==0){
					 action.type = 3;
					 action.title = "来电拒接";
				 }else{
					 action.type = 1;
					 action.title = "来电";
					 action.tlong = l;
				 }
				 break;
	         case CallLog.Calls.OUTGOING_TYPE://去电
				 int duration = Integer.parseInt(o.getString("duration"));
				 action.tlong = duration;
				 if(duration==0){
					 action.type = 4;
					 action.title = "无人接听";
				 }else{
					 action.title = "去电";
					 action.tlong = Integer.parseInt(o.getString("duration"));
					 action.type = 5;
				 }
				 break;
	         case CallLog.Calls.MISSED_TYPE://漏接
	        	 action.type = 2;
				 action.title = "电话漏接";
				 break;
			 case CallLog.Calls.REJECTED_TYPE://拒接
				 action.type = 3;
				 action.title = "来电拒接";
				 break;
			 default:
				 break;
			}
				 action.telnum = o.getString("number");
				 // "time" is trimmed and divided by 1000 with integer division, so "1234567890123"
				 // becomes "1234567890".
				 String t=String.valueOf(Long.parseLong(o.getString("time").trim())/1000);
				 action.status = action.type == 2 ? 1 : 2;// 漏接未处理为1，Alarm.MissCallAlarm 据此提醒
				 action.st1 = t;
				 action.st2 = t;
				 action.cu_id = cusid;
			} catch (JSONException e) {
				e.printStackTrace();
			}
				if(action.type!=0){
					System.out.println("+++++++++  "+action.toString());
					list.add(action);
				}
		  }
			 System.out.println("-------------------"+list.size());
			 // Nothing is written when no source produced an action.
			 if(list.size()!=0){
				 saveAction(currentactivity, list);
			 }
			 // This runs after the action transaction and outside it. It sets the customer's mt to
			 // the current time in seconds and mst to 1.
			 if(isModiCusTime){
				 CustDAO cudao = new CustDAO(currentactivity);
				 	cudao.loadData(cusid);
				Customer o=(Customer) cudao.vo;
					o.mt = Long.toString(new Date().getTime()/1000);
					o.mst = 1;
					cudao.modi(o);
			 }
    }
    
    
  //多条action保存
	public static void saveAction(final Context currentactivity,final List<Object> list) {
		try {
			Dao dao = BaseDAO.instanseDao(currentactivity, UserInfo.class);
			// The transaction is opened on the UserInfo DAO's connection source, while the rows
			// themselves are written through ActiDAO.
			TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
				 for (Object object : list) {
					 Action act = (Action) object;
					 System.out.println(act.toString());
					 ActiDAO adao = new ActiDAO(currentactivity);
					 adao.add(act);
				 }
				 return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
   //多条customer保存
	public static void save(Context currentactivity, List<Object> list,Handler handler) {
		for(Object object:list){
			Customer o = (Customer) object;
			CustDAO CustDao = new CustDAO(currentactivity);
			System.out.println("kaishitianjia------------");
			CustDao.add(o);
			handler.sendEmptyMessage(2);
			System.out.println("jieshu-----------");
		}
		saveHis(currentactivity, list);
	}	
/* _____________修改方法_______________*/
	
	public static void updateTarg(final Context context,final Customer cus,final Action act) {
		try {
			Dao dao = BaseDAO.instanseDao(context, UserInfo.class);
			TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					System.out.println(cus.id+"             修改的数据========================="+cus.toString());
					CustDAO cusDAO=new CustDAO(context);
						cusDAO.modi(cus);
							 if(act!=null){
								 ActiDAO actDAO = new ActiDAO(context);
								 actDAO.add(act);
							 }
							 return null;
				}
			});
	} catch (Exception e) {
		e.printStackTrace();
		}
	}
	
	/**
	 * Unlike updateTarg, this runs without a transaction. It also overwrites targ2 with "" and
	 * hold with 10 before saving, whatever the caller set.
	 */
	public static void updateTargs(Context context,Customer cus,Action act) {
		System.out.println("开始修改---");
		CustDAO cusDAO=new CustDAO(context);
				cus.targ2 = "";
				cus.hold = 10;
				cusDAO.modi(cus);
				 if(act!=null){
					 ActiDAO actDAO = new ActiDAO(context);
					 actDAO.add(act);
				 }
	}
	
	/**
	 * Toggles star: 0 becomes 1, and any other value becomes 0.
	 */
	public static void updateStar(Context c,int cu_id) {
		CustDAO cudao=new CustDAO(c);
		cudao.loadData(cu_id);
		Customer o = (Customer) cudao.vo;
			o.star = o.star==0?1:0;
			cudao.modi(o);
	}
	
	
	/**
	 * Same load-then-modify pattern as the other update helpers. loadData fills cudao.vo from
	 * cu_id, one field is replaced, and modi writes the whole record back.
	 */
	public static void updatePhone(Context context,int cu_id,String mphone) {
		CustDAO cudao = new CustDAO(context);
		cudao.loadData(cu_id);
		Customer o=(Customer) cudao.vo;
			o.mphone1 = mphone;
			cudao.modi(o);
		
	}

	
	
	/**
	 * Loads the record by cu_id and replaces only email before writing it back.
	 */
	public static void updateEmail(Context c,int cu_id,String email) {
		CustDAO cudao = new CustDAO(c);
		cudao.loadData(cu_id);
		Customer o=(Customer) cudao.vo;
			o.email = email;
			cudao.modi(o);
	}
	
	/**
	 * Loads the record by cu_id and replaces only hold before writing it back.
	 */
	public static void updateHold(Context c,int cu_id,int hold) {
		CustDAO cudao = new CustDAO(c);
		cudao.loadData(cu_id);
		Customer o=(Customer) cudao.vo;
			o.hold = hold;
			cudao.modi(o);
	}

	//修改备注
	public static void updateMemo(Context c,int cu_id,String memo) {
		CustDAO cudao = new CustDAO(c);
		cudao.loadData(cu_id);
		Customer o=(Customer) cudao.vo;
			o.memo = memo;
			cudao.modi(o);
	}
	/**
	 * Both com and headship are replaced in one modi call.
	 */
	public static void updateComHed(Context c,int cu_id,String com,String hed) {
		CustDAO cudao = new CustDAO(c);
		cudao.loadData(cu_id);
		Customer o = (Customer) cudao.vo;
			o.headship = hed;
			o.com = com;
			cudao.modi(o);
	}
	
	/*___________________删除 联系人____________________*/
	public static void deleteCustomer(final Context context,final Customer cus) {
		try {
			BaseDAO baseDAO = new BaseDAO(context);
			Dao  CusDAO = baseDAO.getDao(Customer.class);
			Dao  memDAO = baseDAO.getDao(Memday.class);
			Dao  actDAO = baseDAO. getDao(Action.class);
			Dao   dao = BaseDAO.instanseDao(context, UserInfo.class);
			TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// updateCompout catches its own SQLException, so a failure while marking
					// actions or memdays does not abort the transaction, and the customer is still
					// marked.
					CustomerService.updateCompout(cus.id, context);
					cus.df = 1;
					CustDAO cusD = new CustDAO(context);
					System.out.println(cus.df+"删除的customer--"+cus.toString());
					cusD.modi(cus);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Finds all Action rows, then all Memday rows, whose cu_id matches. Each row's df is set to 1
	 * and saved one by one through its DAO.
	 */
	public static void updateCompout(int cu_id,Context currentactivity) {
		try {
			ActiDAO actionDAO = new ActiDAO(currentactivity);
			System.out.println("ACTION名字---"+actionDAO.getClass().getName());
			List<Action> actList = (List<Action>) ActiDAO.dao.queryBuilder().where().eq("cu_id", cu_id).query();
			System.out.println(actList.size()+"  "+actList.toString());
			for (Action action : actList) {
				action.df = 1;
				actionDAO.modi(action);
			}
			MemdDAO memoDAO = new MemdDAO(currentactivity);
			List<Memday> memoList = (List<Memday>) MemdDAO.dao.queryBuilder().where().eq("cu_id", cu_id).query();
			for (Memday memo : memoList) {
				memo.df = 1;
				memoDAO.modi(memo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/*______________模糊查询__________________*/
	public static List<Customer> selectCus(Context c,String search) {
		CustDAO CustDao = new CustDAO(c);
		Where queryb=CustDAO.dao.queryBuilder().orderBy("name", false).where();
		try {
			List<Customer> list=null;
			if(search.equals("")){
				 list =queryb.eq("df", 0).query();
			}else{
				 // The term is bound through SelectArg with % on both sides. For example, "13"
				 // matches df-0 customers whose name, mphone1 or mphone2 contains "13".
				 list =queryb.or(queryb.eq("df", 0).and().like("name", new SelectArg("%"+search+"%")), queryb.eq("df", 0).and().like("mphone1", new SelectArg("%"+search+"%")), queryb.eq("df", 0).and().like("mphone2", new SelectArg("%"+search+"%"))).query();
			}
				return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Only cus.id is read; the attribute is added to the freshly loaded record, not to the passed
	 * object.
	 */
	public static void updateFiles(Context context,Customer cus,String path,String type) {
		CustDAO cudao = new CustDAO(context);
		cudao.loadData(cus.id);
		cudao.addAttr(path, type);
	}
	public static Customer selectFiles(Context context,Customer cus) {
		CustDAO cudao = new CustDAO(context);
		cudao.loadData(cus.id);
		return (Customer) cudao.vo;
	}
	/**
	 * The passed object is what gets saved; the load by id comes first, and handler message 2
	 * follows the save.
	 */
	public static void update(Context context,Customer cus,Handler handler) {
		CustDAO cudao = new CustDAO(context);
		cudao.loadData(cus.id);
		cudao.modi(cus);
		handler.sendEmptyMessage(2);
	}
	/**
	 * like is used without wildcards, so str matches as the whole pattern of mphone1. df is not
	 * checked, and when several rows match, the last one returned wins. The found customer is
	 * written back unchanged with modi before it is returned.
	 */
	public static Customer selectCustomerMark(final Context currentactivity, final String str) {
		Customer customer = null;
		CustDAO CustDao = new CustDAO(currentactivity);
		try {
			QueryBuilder<?, Integer> customerqb = CustDao.dao.queryBuilder();
			 		   customerqb.where().like("mphone1", str);
			List customerl = customerqb.query();
			for (Object cus : customerl) {
				customer = (Customer) cus;
			}
			CustDao.modi(customer);
			return customer;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return customer;
	}
	/*根据号码查询联系人*/
	public static Customer selectCustomer(Context currentactivity, String str) {
		Customer customer=null;
		CustDAO CustDao = new CustDAO(currentactivity);
		 Where where= CustDao.dao.queryBuilder().where();
		 System.out.println("要过滤的电话号码"+str);
		try {
			where.or(where.like("mphone1", "%"+str+"%").and().eq("df", 0), where.like("mphone2", "%"+str+"%").and().eq("df", 0));
			List customerl = where.query();
			for (Object cus : customerl) {
				customer = (Customer) cus;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		System.out.println(customer+"-------");
		return customer ;
	}
	/**
	 * Exact name match among df-0 customers, bound through SelectArg; the last match wins, and
	 * null means none.
	 */
	public static Customer queryName(Context currentactivity,String name) {
		Customer customer=null;
		CustDAO CustDao = new CustDAO(currentactivity);
			try {
				QueryBuilder<?, Integer> customerqb = CustDao.dao.queryBuilder();
				customerqb.where().eq("name", new SelectArg(name)).and().eq("df", 0);
				List customerl = customerqb.query();
				for (Object cus : customerl) {
					customer = (Customer) cus;
				}
				return customer;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		return customer;
	}
	
	/**
	 * The query runs inside a transaction on the Customer connection source. The result is the
	 * static map, written by getCustsAlert or getCusts, so on an exception the previous call's
	 * contents come back. In alert mode max is ignored and no row limit applies.
	 */
	public static  Map<String, Object> getCust(Context context,HashMap<String,String> whereMap,List<String> whereList,boolean isAlert,int max){
		        try {
				BaseDAO baseDAO = new BaseDAO(context);
				final Dao  cusDaO = baseDAO.getDao(Customer.class);
				final Dao  actDaO = baseDAO. getDao(Action.class);
				final Dao memDaO = baseDAO.getDao(Memday.class);
				final int max0=max;
				TransactionManager.callInTransaction(cusDaO.getConnectionSource(), new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						System.out.println(isAlert+" "+max+" "+whereMap+" "+whereList);
						if(isAlert){
							System.out.println("是否查询=======");
							 map= getCustsAlert(cusDaO, actDaO, context, whereMap,whereList,memDaO,max0);
						}else{
							 map= getCusts(cusDaO, actDaO, context, whereMap,whereList,memDaO,max0);
						}
						return null;
					}
				});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
	
	
	/**
	 * getCusts and getCustsAlert both write the keys "cust" and "custlit" into this one object and
	 * return it, so a map held by a caller changes when either method runs again.
	 */
	public static Map<String, Object> map=new HashMap<String, Object>(); 
	/**
	 * 查询汇总提醒事件
	 * @return
	 */
	public static Map<String, Object> getCustsAlert(Dao cusDao,Dao actDao,Context context,HashMap<String,String> whereMap,List<String> whereList,Dao memDao,int maxs) {
		// max 0 here means getCus applies no limit. A customer is kept only when getActs reports
		// an "act" or "mem" count other than "0". For each kept customer, querycu_idlimt's result
		// is stored under its id as a string.
		List<Customer> list=getCus(cusDao, context, whereMap,whereList, null,0);
		System.out.println("list.size  "+list.size());
		List listAlert=new ArrayList<Customer>();
		Map<String, Object> custActMap=new HashMap<String, Object>();
		for(int i=0;i<list.size();i++){
			System.out.println("ssss  "+list.toString());
			Customer customer = list.get(i);
			HashMap<String, Object> counts=ActionService.getActs(actDao, memDao, context, customer.id);
			System.out.println("什么数据--"+counts.toString());
			// The counts are compared as text, so only a value whose string form is exactly "0"
			// counts as empty.
			if(!counts.get("act").toString().equals("0")||!counts.get("mem").toString().equals("0")){
				Map<String, Object> actlist=ActionService.querycu_idlimt(memDao, actDao, context, customer.id);
				custActMap.put((customer.id)+"", actlist);
				listAlert.add(list.get(i));
			}
		}
		
		System.out.println("SSSSSSSS  "+listAlert.size());
		map.put("cust", listAlert);
		map.put("custlit", custActMap);
		return map;
		
	}
	
	/**
	 * 现有客户数据量
	 * @param cusDao
	 * @param actDao
	 * @param context
	 * @param whereMap
	 * @param whereList
	 * @param max  需要获取的客户条数
	 */
	public static Map<String, Object> getCusts(Dao cusDao,Dao actDao,Context context,HashMap<String,String> whereMap,List<String> whereList,Dao memDao,int max){
		System.out.println("需要取多少条----"+max);
		List<Customer> list=getCus(cusDao, context, whereMap,whereList, null,max);
		System.out.println("取到多少条----"+list.size());
		 System.out.println(list.toString());
		 map.put("cust", list);
		 Map<String, Object> custActMap=new HashMap<String, Object>();
		 for(int i=0;i<list.size();i++){
			Customer customer = list.get(i);
			Map<String, Object> actlist=ActionService.querycu_idlimt(memDao, actDao, context, customer.id);
			custActMap.put((customer.id)+"", actlist);
		 }
		 map.put("custlit", custActMap);
		 return map;
	}

	/**
	 * Builds a Customer query from three optional filters checked in order: whereMap, then
	 * whereList, then no filter. Filters never combine, and every branch keeps only rows with df
	 * 0. orderMap adds one ORDER BY per entry, and max limits rows unless it is 0. The method
	 * returns an empty list on SQLException.
	 */
	public static List getCus(Dao cusDao,Context context,HashMap<String,String> whereMap,List<String> whereList,HashMap<String,Boolean> orderMap,int max) {
		System.out.println(max+" max "+whereMap);
		System.out.println(whereList==null?" null ":whereList.toString()+"  "+(orderMap==null?" ordermap null ":orderMap.toString()));
		List list=new ArrayList<Customer>();
		QueryBuilder qb = cusDao.queryBuilder();
		Map<String,Boolean>order=new HashMap<String,Boolean>();
		if(max!=0){
		qb.limit(max);
		}
		try {
			Where query = qb.where();
			System.out.println();
			if(whereMap==null){
				whereMap=new HashMap<String, String>();
			}
			System.out.println("wheremap---"+whereMap.toString());
			if(whereMap.size()>0){
				Iterator<Entry<String, String>> iter = whereMap.entrySet().iterator();
				Entry entry1 = (Entry) iter.next();
				 // Only whereMap sizes of 1, 2 and 3 add a condition; each entry's key is a column
				 // searched with LIKE %value%.
				 if(whereMap.size()==1){
					 query.eq("df", 0).and().like((String) entry1.getKey(), new SelectArg("%"+entry1.getValue()+"%"));
				 }
				 if(whereMap.size()==2){
					 Entry entry2 = (Entry) iter.next();
					 // Entries are ORed, each ANDed with df 0. For example, {name: "Li", com: "X"}
					 // matches rows where name contains "Li" or com contains "X".
					 query.or(query.eq("df", 0).and().like((String) entry1.getKey(), new SelectArg("%"+entry1.getValue()+"%")),
							 query.eq("df", 0).and().like((String) entry2.getKey(), new SelectArg("%"+entry2.getValue()+"%")));
				 }
				 if(whereMap.size()==3){
					     Entry entry2 = (Entry) iter.next();
						 Entry entry3 = (Entry) iter.next();
						 query.or(query.eq("df", 0).and().like((String) entry1.getKey(), new SelectArg("%"+entry1.getValue()+"%")),
								 query.eq("df", 0).and().like((String) entry2.getKey(), new SelectArg("%"+entry2.getValue()+"%")),
								 query.eq("df", 0).and().like((String) entry3.getKey(), new SelectArg("%"+entry3.getValue()+"%")));
				 }
			}else if(whereList!=null){
				if(whereList.size()!=0){
					System.out.println("whereList--"+whereList.toString());
					// toString gives "[3, 7]", and subSequence strips the brackets, so the text
					// "3, 7" is passed as a single argument to in.
					query.eq("df", 0).and().in("id", whereList.toString().subSequence(1,whereList.toString().length()-1));
				}else{
					// An empty id list filters on id -1, so no rows come back unless a customer
					// has that id.
					query.eq("df", 0).and().in("id", -1);
				}
			}else{
				query.eq("df", 0);
			}
			if(orderMap!=null){
				if(orderMap.size()>0){
					 Iterator<Entry<String, Boolean>> iter0 =orderMap.entrySet().iterator();
					 System.out.println("ORDERMAP --- "+orderMap.toString());
					 while (iter0.hasNext()) {
						 Entry<String, Boolean> entry0 = (Entry<String, Boolean>) iter0.next();
						 // The ordering goes on qb, and the Where built from qb runs that same
						 // builder, so the ordering applies to the query below. A true value means
						 // ascending.
						 qb.orderBy(entry0.getKey(), entry0.getValue());
					 }
				}
			}
			list = query.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * A variant of getCust without a transaction, row limit or ordering, returning a new local map
	 * rather than the shared one. whereMap must not be null, since its size is read first. On
	 * SQLException the map is returned with whatever it already holds.
	 */
	public static Map<String,Object> getCust(Context context,HashMap<String,String> whereMap,List<String> whereList){
		CustDAO cusDao = new CustDAO(context);
		Where query = CustDAO.dao.queryBuilder().where();
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			if(whereMap.size()>0){
				Iterator<Entry<String, String>> iter = whereMap.entrySet().iterator();
				Entry entry1 = (Entry) iter.next();
				 if(whereMap.size()==1){
					 query.eq("df", 0).and().like((String) entry1.getKey(), new SelectArg("%"+entry1.getValue()+"%"));
				 }
				 if(whereMap.size()==2){
					 Entry entry2 = (Entry) iter.next();
					 query.or(query.eq("df", 0).and().like((String) entry1.getKey(), new SelectArg("%"+entry1.getValue()+"%")),
							 query.eq("df", 0).and().like((String) entry2.getKey(), new SelectArg("%"+entry2.getValue()+"%")));
				 }
				 if(whereMap.size()==3){
					     Entry entry2 = (Entry) iter.next();
						 Entry entry3 = (Entry) iter.next();
						 query.or(query.eq("df", 0).and().like((String) entry1.getKey(), new SelectArg("%"+entry1.getValue()+"%")),
								 query.eq("df", 0).and().like((String) entry2.getKey(), new SelectArg("%"+entry2.getValue()+"%")),
								 query.eq("df", 0).and().like((String) entry3.getKey(), new SelectArg("%"+entry3.getValue()+"%")));
				 }
				
			}else if(whereList!=null){
				if(whereList.size()!=0){
					query.eq("df", 0).and().in("id", whereList.toString().subSequence(1,whereList.toString().length()-1));
				}else{
					query.eq("df", 0).and().in("id", -1);
				}
			}else{
				query.eq("df", 0);
			}
			List list =query.query();
			map.put("cust", list);
			Map<String, Object> custActMap=new HashMap<String, Object>();
			for(int i=0;i<list.size();i++){
				Customer customer = (Customer) list.get(i);
				Map<String, Object> actlist=ActionService.querycu_idlimt(context, customer.id);
				custActMap.put((customer.id)+"", actlist);
			}
			 map.put("custlit", custActMap);
			 return map;
		} catch (SQLException e) {
			e.printStackTrace();
		}
			return map;
	}
	
	/**
	 * Holds the latest getCusHis result; each call replaces it, and the previous list is returned
	 * again if the transaction throws.
	 */
	public static List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	/**
	 * 获取所有客户及最后动态 
	 * @param context
	 * @param whereMap
	 * @param whereList
	 * @param orderMap
	 * @param max
	 * @return
	 */
	public static List<Map<String, Object>> getCusHis(Context context,HashMap<String,String> whereMap,List<String> whereList,HashMap<String,Boolean> orderMap,int max){
		try {
			BaseDAO baseDAO = new BaseDAO(context);
			final Dao  cusDaO = baseDAO.getDao(Customer.class);
			final Dao  actDaO = baseDAO. getDao(Action.class);
			final Dao memDao = baseDAO.getDao(Memday.class);
			final int max0=max;
			TransactionManager.callInTransaction(cusDaO.getConnectionSource(), new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					 list = getCustHis(cusDaO, actDaO,memDao, context, whereMap, whereList, orderMap, max0);
					return null;
				}
			});
	} catch (Exception e) {
		e.printStackTrace();
	}
		return list;
	}

	/**
	 * For each customer from getCus, builds a map with "Cus" (the customer), "Act" (querycusHis
	 * result), "num" (getActs counts) and "Targ", an integer bucket derived from how many days ago
	 * mt was.
	 */
	public static List<Map<String, Object>> getCustHis(Dao cusDao,Dao actDao,Dao memDao,Context context,HashMap<String,String> whereMap,List<String> whereList,HashMap<String,Boolean> orderMap,int max){
		List<Map<String, Object>> listS=new ArrayList<Map<String,Object>>();
		List<Customer> list = getCus(cusDao,context,whereMap,whereList,orderMap,max);
		Customer customer;
		List<String> seenTargs = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map= new HashMap<String, Object>();
			 customer = list.get(i);
			Object act;
			map.put("Cus", customer);
			 act=ActionService.querycusHis(actDao, context, customer.id);
			map.put("Act",act);
			map.put("num", ActionService.getActs(actDao, memDao, context, customer.id));
			// mt holds seconds as text and is turned into milliseconds for TimeUtil's "yyyy-MM-dd"
			// format, whose parts are then cut out by position. A non-numeric mt throws
			// NumberFormatException here, outside the try below.
			String time = TimeUtil.DateFormat("yyyy-MM-dd", String.valueOf(Long.parseLong(customer.mt)*1000));
			int date=0;
			try {
				// getBwttunDay returns the day minus today, so a past mt gives a negative number
				// and a parse failure leaves 0.
				date = getBwttunDay(Integer.parseInt(time.substring(0, 4)), Integer.parseInt(time.substring(5,7)), Integer.parseInt(time.substring(8)));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			 // The sign is flipped to get days since mt. For example, mt 10 days ago gives date
			 // -10, setDate(10) gives 10/7+6 = 7, and Targ is 7.
			 int targ=setDate(0-date);
			// The first customer with a given bucket keeps its positive value, while later ones in
			// the same bucket get its negative, or -1 when the bucket is below 5. Two customers at
			// 7 give 7 then -7; two at 2 give 2 then -1. The result depends on the order getCus
			// returns.
			if(seenTargs.contains(String.valueOf(targ))){
				if(targ>=5){
					targ=0-targ;
				}else{
					targ=-1;
				}
			}else{
				seenTargs.add(String.valueOf(targ));
			}
			map.put("Targ", targ);
			listS.add(map);
		}
		return listS;
	}
	
	/**
	 * Returns whole days from today to y-m-d, so a date three days ahead gives 3. Today's date
	 * comes from Time set to the "GMT+8" zone, and both strings are parsed in the default zone,
	 * with the difference in milliseconds integer-divided by 86400000.
	 */
	public static int getBwttunDay(int y,int m,int d) throws ParseException {
		Time times= new Time("GMT+8"); 
		times.setToNow();
		int year = times.year; 
		// Time.month is zero-based, so 1 is added to match the 1-based month.
		int month = times.month+1; 
		int day = times.monthDay; 
		String date1=year+"-"+month+"-"+day;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String date2=y+"-"+m+"-"+d;
		System.out.println("今天 "+date1+"  事件日期 "+date2);
		Date d1=sdf.parse(date1);
		Date d2=sdf.parse(date2);
		long bwttun=(d2.getTime()-d1.getTime())/(1000*60*60*24) ;
		return (int) bwttun;
	}

	/**
	 * Maps day counts to buckets. Below 7 the value is unchanged, negatives included. 7–13 give 7
	 * and 14–20 give 8; 21–29 give 9. 30–179 give bwt/30+9, that is 10 through 14. 180–359 give
	 * 14, because bwt/360 is 0, and 360 or more give 16.
	 */
	public static int setDate(int bwt) {
		int targ=bwt;
		if(bwt>=7&&bwt<21){
			targ=bwt/7+6;
		}else{
		if(bwt>=21&&bwt<30){
			targ=9;
		}else{
		if(bwt>=30&&bwt<180){
			System.out.println(bwt+"  "+bwt/30);
			targ=bwt/30+9;
		}else{
		if(bwt>=180&&bwt<360){
			targ=bwt/360+14;
		}else{
		if(bwt>=360){
			targ=16;
		}}}}}
		return targ;
	}


	public static boolean checkEmail(final String email) {
		boolean flag = false;
			try {
				String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
				 Pattern regex = Pattern.compile(check);
				Matcher matcher = regex.matcher(email);
				flag = matcher.matches();
			} catch (Exception e) { 
				flag = false;
			}
		return flag;
	}
	public static void updateCustomer(Customer customer,Context currentactivity) {
		CustDAO cudao = new CustDAO(currentactivity);
			cudao.modi(customer);
	}
	/*_______________________监听界面的各种接口方法__________________________*/
	/**
	 * 验证电话号码是否正确
	 * @param phoneNumber
	 * @return
	 */
	public static boolean isPhoneNumberValid(String phoneNumber)  
	{  
	    boolean isValid = false;  
	    // Accepts 11 digits split 3-3-5 or 3-4-4, with optional parentheses around the first group
	    // and optional single hyphens or spaces between groups. "13800138000" and "(138)
	    // 0013-8000" pass; a leading + or any other digit count fails.
	    String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";  
	    String expression2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";  
	    Pattern pattern = Pattern.compile(expression);  
	    Matcher matcher = pattern.matcher(phoneNumber);  
	    Pattern pattern2 = Pattern.compile(expression2);  
	    Matcher matcher2 = pattern2.matcher(phoneNumber);  
	    if(matcher.matches()||matcher2.matches())  
	    {  
	        isValid = true;  
	    }  
	    return isValid;  
	}  
	/**
	 * ACTION_CALL dials straight away rather than opening the dialer. An invalid number sends
	 * handler message 3 instead.
	 */
	public static void CallPhone(Context context, String number,Handler handler) {
		if(isPhoneNumberValid(number)){
			Intent myIntentDial = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"
                    + number));
			context.startActivity(myIntentDial);
		}else{
			handler.sendEmptyMessage(3);
		}
	}
	/**
	 * Opens a chooser so the user picks the mail app; receivers, subject and body are passed as
	 * standard intent extras.
	 */
	public static void sendEmail(Context context,String[] receivers, String title, String userinfo) {
		Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
		myIntent.setType("plain/text");
		myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, receivers);
		myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		myIntent.putExtra(android.content.Intent.EXTRA_TEXT, userinfo);
		context.startActivity(Intent.createChooser(myIntent, "mail test"));
	}
	
	/**
	 * Only opens the messaging app with the number and body prefilled; the user sends the message.
	 * A null context or an invalid number sends handler message 3.
	 */
	public static void sendSms(Context context,String number,String sms,Handler handler ) {
		 if(context!=null&&isPhoneNumberValid(number)){
			
			Intent mIntent = new Intent(Intent.ACTION_VIEW);
			 // 收件人号码
			 mIntent.putExtra("address", number);
			 // 短信内容
			 mIntent.putExtra("sms_body", sms);
			 mIntent.setType("vnd.android-dir/mms-sms");
			 context.startActivity(mIntent);
		 }else{
		      handler.sendEmptyMessage(3);
		 }
	}
	/**
	 * Numbers are joined with commas and not validated, so {"a","b"} becomes the address "a,b"; an
	 * empty array gives an empty address.
	 */
	public static void sendqunSms(Context context, final String [] number, String  sms) {
		StringBuffer sb=new StringBuffer();
			for(int i=0;i<number.length;i++){
				sb.append(number[i]);
				if(i!=number.length-1){
					sb.append(",");
				}
		}
			String s = sb.toString();
			Intent mIntent = new Intent(Intent.ACTION_VIEW);
			 // 收件人号码
			 mIntent.putExtra("address", s);
			 // 短信内容
			 mIntent.putExtra("sms_body", sms);
			 mIntent.setType("vnd.android-dir/mms-sms");
			 context.startActivity(mIntent);
		 }
	/**
	 * Sends without user interaction through SmsManager. An invalid number returns silently, with
	 * no handler message. The sent PendingIntent wraps an empty broadcast Intent.
	 */
	public static void sendContextSms(Context context,String number,String sms){
		 if(isPhoneNumberValid(number)){
			 SmsManager smsManager = SmsManager.getDefault();
	         PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(), 0);
	         smsManager.sendTextMessage(number, null, sms, intent, null);
		 }
	}


	//返回星标客户数和设置了targ1/targ2的客户数
	public static ArrayList<String> countStartTarg(Context c) {
		CustDAO cudao = new CustDAO(c);
		List list1=null;
		ArrayList<String> a = new ArrayList<String>();
		
		try {
			 List list = cudao.DAO.queryBuilder().where().eq("df", 0).and().eq("star", 1).query();
			 a.add(""+list.size());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		try {
			Where where = cudao.DAO.queryBuilder().where();
			 list1 = where.or(where.eq("df", 0).and().ne("targ1", ""),where.eq("df", 0).and().ne("targ2", "")).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		a.add(""+list1.size());
		return a ;
	}
	//统计昨天新建的联系人数
	public static int selectCustomer(Context currentactivity) {
		CustDAO CustDao = new CustDAO(currentactivity);
		QueryBuilder<?, Integer> customerqb = CustDao.dao.queryBuilder();
		try {
			int count =0;
			List customerl = customerqb.where().eq("df", 0).query();
			if(customerl.size()>0){
				for (Object cus : customerl) {
					Customer customer = (Customer) cus;
					if(Alarm.TimeStamp2Date((Long.parseLong(customer.ct)*1000), 2).equals(Alarm.TimeStamp2Date((System.currentTimeMillis()-86400000), 2))){
				          count++;
			        }
				}
		        return count;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * like is used without wildcards, so number must match a whole mphone1 or mphone2 among df-0
	 * rows. Unlike selectCus, a SQLException returns an empty list rather than null.
	 */
	public static List selectCusNum(Context currentactivity, String number) {
		CustDAO cudao = new CustDAO(currentactivity);
		Where where=CustDAO.dao.queryBuilder().where();
		List list=new ArrayList();
		try {
			list = where.or(where.eq("df", 0).and().like("mphone1",number), where.eq("df", 0).and().like("mphone2", number)).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}


}
