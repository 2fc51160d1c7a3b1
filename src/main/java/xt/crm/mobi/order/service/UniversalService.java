/*
 * Static helpers for an Android CRM client: weather text, log upload, generic ORMLite lookups
 * keyed by bean class name, keyword suggestions, and a two-way sync with the server. sync locks a
 * server session and then, for customers, actions, memdays and user info in that order, uploads
 * local changes through each kind's DAO. It then calls downsync, which asks for a package
 * descriptor and has haveDown download, gunzip and parse it in one transaction; attachments
 * follow, and at the end the new stamp is saved and the session unlocked. The static fields
 * newstamp, jsernum and isCusSave, together with the static BaseDAO.dao, errs and wars, carry
 * state between these steps. Progress goes to the Handler as numeric message codes.
 */
package xt.crm.mobi.order.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.Debuger;
import xt.crm.mobi.o.util.FileUtil;
import xt.crm.mobi.o.util.GZIP;
import xt.crm.mobi.o.util.HttpUtil;
import xt.crm.mobi.o.util.WifiUtil;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.bean.Memday;
import xt.crm.mobi.order.bean.UserInfo;
import xt.crm.mobi.order.bean.XTBean;
import xt.crm.mobi.order.dao.ActiDAO;
import xt.crm.mobi.order.dao.BaseDAO;
import xt.crm.mobi.order.dao.CustDAO;
import xt.crm.mobi.order.dao.MemdDAO;
import xt.crm.mobi.order.dao.UserDAO;
import xt.crm.mobi.order.remoapi.RemoAPI;
import xt.crm.mobi.order.remoapi.SyncRemoAPI;

/**
 * 数据同步下载
 */
@SuppressLint("SdCardPath")
public class UniversalService {

	/**
	 * Carries the count returned by parseFile out of the transaction callback in haveDown, because
	 * a local variable cannot be assigned from inside the anonymous Callable.
	 */
	private static int jsernum;
	/**
	 * Server stamp read by downsync from the userinfo reply ("0" if it is missing). sync stores it
	 * as sync_stamp and sync_time after every kind has been processed, so userinfo has to stay the
	 * last kind in the list.
	 */
	private static String newstamp;
	/**
	 * True while parseFile is writing downloaded records. It is cleared after each parsed line and
	 * again in parseFile's finally block.
	 */
	public static boolean isCusSave = false;

	/**
	 * 获取天气
	 * @return
	 */
	public static String getWeather() {
		// Stays "" when the request, the JSON parse or the "weatherinfo" lookup throws, because
		// every exception is caught below.
		String weather = "";
		try {
			// The URL comes from the "weatherUrl" system property, and the reply must be a JSON
			// object with a string "weatherinfo".
			String gurl = Ctrler.getInstance(null).getSystemProperty("weatherUrl");
			String results = HttpUtil.gets(gurl);
			JSONObject jso = new JSONObject(results);
			weather = jso.getString("weatherinfo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weather;
	}
	
	/**
	 * 错误日志上传
	 */
	public static void log() {
		// Each file FileUtil lists under the "log" filter is uploaded as form field "file". A file
		// is deleted only after an HTTP 200 reply, so failed uploads stay on disk and are tried
		// again on the next call.
		String logdir = Environment.getExternalStorageDirectory() + "/xtools/orderlog/";
		if (FileUtil.isExistFile(logdir, "log")) {
			List<String> flist = FileUtil.getFileList(logdir, "log");
			for (String fileName : flist) {
				try {
					String filepath = logdir + fileName;
					if (new File(filepath).exists()) {
						String uploadUrl = Ctrler.getInstance(null).getSystemProperty("logUploadUrl");
						File uploadFile = new File(filepath);
						if (uploadFile.exists()) {
							int status = HttpUtil.uploadFile(uploadFile, "file", uploadUrl);
							if (status == HttpURLConnection.HTTP_OK) { // 上传成功
								uploadFile.delete();
							}
						}
					}
				} catch (Exception e) {
					// A failure on one file is printed and the loop moves on to the next file.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Has no body, so calling it does nothing.
	 */
	public static void getpos() {

	}
	
	/**
	 * 保存对象 id大于0时修改 否则新增
	 * @param c
	 * @param vo
	 */
	public static void fildSave(Context c, Object vo) {
		// Derives the DAO class from the first four letters of the bean's simple name, assuming
		// the bean lives in the app package plus ".bean.". Example: Customer gives "CustDAO",
		// Action gives "ActiDAO", Memday gives "MemdDAO" and UserInfo gives "UserDAO". A bean name
		// shorter than four letters makes substring throw.
		String daoName = vo.getClass().getName().replace(c.getPackageName() + ".bean.", "").substring(0, 4) + "DAO";
		Class<?> clazz = null;
		try {
			clazz = Class.forName(c.getPackageName() + ".dao." + daoName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Object[] args = { c };
		Class<?>[] argsClass = { Context.class };
		Constructor<?> cons = null;
		try {
			// The DAO must expose a public constructor taking a Context, which receives c.
			cons = clazz.getConstructor(argsClass);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		Object dao = null;
		try {
			dao = cons.newInstance(args);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		XTBean bean = (XTBean) vo;
		Class<?>[] beanParamTypes = new Class[]{XTBean.class};
		Method method = null;
		try {
			// A positive id means the row already exists, so modi is invoked; otherwise add is.
			// Both are looked up with a single XTBean parameter, so the DAO must declare them with
			// exactly that type.
			if(bean.id >0) {
				method = clazz.getMethod("modi", beanParamTypes);
			}else {
				method = clazz.getMethod("add", beanParamTypes);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		try {
			method.invoke(dao, bean);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据ID获取对象
	 * @param c
	 * @param name
	 * @param id
	 */
	public static Object showById(Context c, String name, int id) {
		// Returns the first row of the named bean class that has this id and df=0 (df is the
		// delete flag), or null if there is none.
		Object obj = null;
		Class<?> clazz = null;
		try {
			clazz = Class.forName(c.getPackageName() + ".bean." + name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		Dao<?, Integer> dao = BaseDAO.instanseDao(c, clazz);
		List<?> list = null;
		try {
			QueryBuilder<?, Integer> qb = dao.queryBuilder();
			list = qb.where().eq("id", id).and().eq("df", 0).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (list.size() != 0) {
			obj = list.get(0);
		}
		return obj;
	}

	/**
	 * 对象集合查询
	 * @param c
	 * @param name  对象名称
	 * @param whereMap  查询条件
	 * @param orderMap  排序条件
	 * @param isAnd	字段分类 and       or
	 * @param isDistinct  去重
	 * @param offset  分页开始
	 * @param limit  分页数量
	 * @return
	 */
	public static List listShow(Context c, String name, HashMap<String, String> whereMap,
			HashMap<String, Boolean> orderMap, Boolean isAnd,
			Boolean isDistinct, int offset, int limit) {
		// Same query builder as listShows, except that the bean class is resolved under the
		// Context's package name and Action results are ordered by st1 descending before any
		// orderMap entries.
		Class<?> clazz = null;
		try {
			clazz = Class.forName(c.getPackageName() + ".bean." + name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Dao<?, Integer> dao = BaseDAO.instanseDao(c, clazz);
		List<?> list = null;
		QueryBuilder<?, Integer> qb = dao.queryBuilder();
		// limit and offset are applied only when positive, so 0 means no paging. isAnd and
		// isDistinct are unboxed here and below, so they must not be null.
		if (isDistinct) {
			qb.distinct();
		}
		if (limit > 0) {
			qb.limit(limit);
		}
		if (offset > 0) {
			try {
				qb.offset(offset);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		try {
			Where where;
			// 如果是活动查询  按开始时间倒序排列
			if (name.equals("Action"))
				where = qb.orderBy("st1",false).where();
			else
				where = qb.where();
			if (whereMap.size() > 0) {
				Iterator<Entry<String, String>> iter = whereMap.entrySet().iterator();			
				// AND mode: df=0 and every whereMap key LIKE %value%. Values are bound through
				// SelectArg, so they are not spliced into the SQL text. An empty whereMap falls to
				// the else branch and filters on df=0 alone.
				if (isAnd) {
					where.eq("df", 0);
					while (iter.hasNext()) {
						Entry<String, String> entry = iter.next();
						where.and().like(entry.getKey(), new SelectArg("%" + entry.getValue()+ "%"));
					}
				} else {
					// OR mode takes at most the first three entries in HashMap iteration order,
					// which is unspecified. Each entry becomes df=0 AND key LIKE %value%, the
					// branches are combined with or(), and missing second or third branches are
					// filled with id=-1. Any entries past the third are ignored.
					Entry<String, String> entry1 = null,entry2 = null,entry3 = null;
					if (iter.hasNext())
						entry1 = iter.next();
					if (whereMap.size() > 1 && iter.hasNext())
						entry2 = iter.next();
					if (whereMap.size() > 2 && iter.hasNext())
						entry3 = iter.next();

					where.or(
							(where.eq("df", 0).and().like(entry1.getKey(), new SelectArg("%"+ entry1.getValue() + "%"))),
							whereMap.size() > 1 ? 
									where.eq("df", 0).and().like(entry2.getKey(), new SelectArg("%"+ entry2.getValue() + "%")): where.eq("id", -1),
							whereMap.size() > 2 ? 
									where.eq("df", 0).and().like(entry3.getKey(), new SelectArg("%"+ entry3.getValue() + "%")): where.eq("id", -1));
				}
			} else {
				where.eq("df", 0);
			}
			// Sort columns are added in HashMap iteration order, with the Boolean as the ascending
			// flag.
			if (orderMap.size() > 0) {
				Iterator<Entry<String, Boolean>> iter = orderMap.entrySet().iterator();
				while (iter.hasNext()) {
					Entry<String, Boolean> entry = iter.next();
					qb.orderBy(entry.getKey(), entry.getValue());
				}
			}
			// list stays null if building or running the query throws SQLException.
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * 对象集合查询
	 * @param c
	 * @param name  对象名称
	 * @param whereMap  查询条件
	 * @param orderMap  排序条件
	 * @param isAnd	字段分类 and       or
	 * @param isDistinct  去重
	 * @param offset  分页开始
	 * @param limit  分页数量
	 * @return
	 */
	public static List listShows(Context c, String name, HashMap<String, String> whereMap,
			HashMap<String, Boolean> orderMap, Boolean isAnd,
			Boolean isDistinct, int offset, int limit) {
		// Same as listShow, but the bean package is fixed to xt.crm.mobi.order.bean, there is no
		// special ordering for Action, and each sort entry is printed.
		Class<?> clazz = null;
		try {
			clazz = Class.forName("xt.crm.mobi.order.bean." + name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Dao<?, Integer> dao = BaseDAO.instanseDao(c, clazz);
		List<?> list = null;
		QueryBuilder<?, Integer> qb = dao.queryBuilder();
		if (isDistinct) {
			qb.distinct();
		}
		if (limit > 0) {
			qb.limit(limit);
		}
		if (offset > 0) {
			try {
				qb.offset(offset);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		try {
			Where where;
			where = qb.where();
			if (whereMap.size() > 0) {
				Iterator<Entry<String, String>> iter = whereMap.entrySet().iterator();			
				if (isAnd) {
					where.eq("df", 0);
					while (iter.hasNext()) {
						Entry<String, String> entry = iter.next();
						where.and().like(entry.getKey(), new SelectArg("%" + entry.getValue()+ "%"));
					}
				} else {
					Entry<String, String> entry1 = null,entry2 = null,entry3 = null;
					if (iter.hasNext())
						entry1 = iter.next();
					if (whereMap.size() > 1 && iter.hasNext())
						entry2 = iter.next();
					if (whereMap.size() > 2 && iter.hasNext())
						entry3 = iter.next();

					where.or(
							(where.eq("df", 0).and().like(entry1.getKey(), new SelectArg("%"+ entry1.getValue() + "%"))),
							whereMap.size() > 1 ? 
									where.eq("df", 0).and().like(entry2.getKey(), new SelectArg("%"+ entry2.getValue() + "%")): where.eq("id", -1),
							whereMap.size() > 2 ? 
									where.eq("df", 0).and().like(entry3.getKey(), new SelectArg("%"+ entry3.getValue() + "%")): where.eq("id", -1));
				}
			} else {
				where.eq("df", 0);
			}
			if (orderMap.size() > 0) {
				Iterator<Entry<String, Boolean>> iter = orderMap.entrySet().iterator();
				while (iter.hasNext()) {
					Entry<String, Boolean> entry = iter.next();
					System.out.println("UniversalService---liseShow+++"+entry.getKey()+"  "+entry.getValue());
					qb.orderBy(entry.getKey(), entry.getValue());
				}
			}
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * 查询代办 待访等[type  0:待办  1  已访 2  未访  3 已过期]
	 * @param c
	 * @param type 状态
	 * @param num 需要返回的数量
	 * @return
	 */
	public static List selectAct(Context c, int type, int num){
		List list = null;
		// Constructing an ActiDAO points the shared static dao at the action table, which is then
		// read through the new instance.
		@SuppressWarnings("static-access")
		Dao<?, Integer> dao = new ActiDAO(c).dao;  //建立数据库连接
		QueryBuilder<?, Integer> qb = dao.queryBuilder();//新建执行对象 
		qb.limit(num);
		try{
			// Each case orders by st1 descending and filters df=0 plus a set of type values: 8 for
			// pending, 1 to 5 for visited, 6 and 7 for not visited, 9 for expired. Any other type
			// adds no where clause, so up to num rows of any kind are returned.
			switch (type) {
			case 0: //待办
				qb.orderBy("st1",false).where().eq("df", 0).and().eq("type", 8);
				break;
			case 1: //已访
				qb.orderBy("st1",false).where().eq("df", 0).and().in("type", 1,2,3,4,5);
				break;
			case 2: //未访
				qb.orderBy("st1",false).where().eq("df", 0).and().in("type",6,7);
				break;
			case 3: //已过期
				qb.orderBy("st1",false).where().eq("df", 0).and().eq("type", 9);
				break;
			default:
				break;
			}
			list = qb.query(); //执行查询操作
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 对字段进行检索（可以进行百分比模糊匹配）
	 * @param c
	 * @param tbname  表名
	 * @param filds  需要检索的字段数组 只检索第一个字段
	 * @param key  关键字 
	 * @return
	 */
	@SuppressWarnings({ "rawtypes"})
	public static List searchTip(Context c, String tbname, ArrayList<String> filds, String key) {
		// Returns an empty list when tbname is empty or filds is empty. Only the first column in
		// filds is searched and returned, and both names are concatenated into the SQL text, so
		// they must be real table and column names.
		ArrayList<String> datas = new ArrayList<String>();
		if (tbname.length() != 0 && filds.size() != 0) {
			// Raw SQL is sent through whatever the static BaseDAO.dao currently points at, and the
			// FROM clause picks the table.
			Dao<?, Integer> dao = BaseDAO.dao;
			// String.valueOf turns a null key into the text "null", so a bind argument is never
			// null.
			String  fild = filds.get(0);
			// 关键字作为绑定参数传入 绑定参数不能为null
			String value = String.valueOf(key);
			
			GenericRawResults<String[]> res;
			try {
				// Three UNIONed selects return exact matches, then prefix matches that are not
				// exact, then other contains-matches. Example with "ab": "ab", "abc" and "cab"
				// each qualify through one part. For Customer, the first part also accepts rows
				// whose py column contains the key.
				if(tbname.equals("Customer")){
					res = dao.queryRaw("SELECT " + fild + " FROM " + tbname + " where df=0 and ("+fild+"=? or py like ?)" + " UNION SELECT "
							+ fild + " FROM " + tbname + " where NOT(" + fild
							+ "=? ) AND " + fild + " like ?"
							+ " and df=0  UNION SELECT " + fild
							+ " FROM " + tbname + " where NOT(NOT(" + fild
							+ "=? ) AND " + fild + " like ?) AND " + fild + " like ?"
							+ " and df=0 ",
							value, "%" + value + "%", value, value + "%", value, value + "%", "%" + value + "%");
				}else{
					res = dao.queryRaw("SELECT " + fild + " FROM " + tbname
							+ " where df=0 and " + fild + "=?"
							+ " UNION SELECT " + fild
							+ " FROM " + tbname + " where NOT(" + fild
							+ "=? ) AND " + fild + " like ?"
							+ " and df=0  UNION SELECT " + fild
							+ " FROM " + tbname + " where NOT(NOT(" + fild
							+ "=? ) AND " + fild + " like ?) AND " + fild + " like ?"
							+ " and df=0 ",
							value, value, value + "%", value, value + "%", "%" + value + "%");
				}
				// Column 0 of each raw row holds the searched field.
				List<String[]> data = res.getResults();
				for(int i=0; i<data.size(); i++){
					datas.add(data.get(i)[0]);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return datas;
	}

	/**
	 * 数据同步
	 * @param c  上下文
	 * @param api_url 服务器api地址
	 * @param sp   配置信息 存储对象
	 * @param handler 
	 * @return
	 */
	@SuppressLint("UseValueOf")
	public static JSONObject sync(final Context c, String api_url,
			SharedPreferences sp, Handler handler) {
		// Return codes built here include 23 (network check failed), 30 (SD card unusable), 24
		// (upload error), 29 (attachment download error), and any code passed back from lock,
		// downsync or unlock.
		JSONObject jsonobj = null;
		Debuger.LOG_WRITE_TO_FILE = false;

		Log.d("when sync begin used", System.currentTimeMillis() + "");
		try {
			// WifiUtil.HttpTest must return exactly "ok" for the sync to start.
			if (WifiUtil.HttpTest(c).equals("ok")) {//判断网络是否可用
				if(FileUtil.isSD()){//判断sd卡是否可以使用
					Integer net = WifiUtil.getNetWorkType(c);
					Debuger.d("getNetWorkType", net + "");

					// Maps the network type from getNetWorkType to the size argument passed to
					// upsync2. Example: type 3 gives 128. A type outside 1 to 4 gives null from
					// the map.
					HashMap<Integer, Integer> len = new HashMap<Integer, Integer>();
					len.put(1, 16);
					len.put(2, 32);
					len.put(3, 128);
					len.put(4, 256);
					// Starts at 1 so the outer loop runs once. Each pass resets it to 0 and adds
					// the "jser" of any 26 reply, so the whole four-kind pass repeats while a
					// download skipped records that still had local changes pending.
					int jser = 1;

					// The order matters. Customers come first so that actions and memdays can be
					// linked to customer sids downloaded earlier, and userinfo comes last because
					// its download sets newstamp. The index i also builds the progress codes
					// i*10+12, +13 and +14.
					ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>(); // 存放数据的对象
					HashMap<String, Object> custitem = new HashMap<String, Object>();   //客户
					custitem.put("type", "customer");
					custitem.put("name", "客户数据");
					listitems.add(custitem);
					
					HashMap<String, Object> actiitem = new HashMap<String, Object>();   //活动
					actiitem.put("type", "action");
					actiitem.put("name", "任务数据");
					listitems.add(actiitem);

					HashMap<String, Object> memditem = new HashMap<String, Object>();   //纪念日
					memditem.put("type", "memday");
					memditem.put("name", "纪念日数据");
					listitems.add(memditem);
					
					HashMap<String, Object> uinfoitem = new HashMap<String, Object>();  //个人信息
					uinfoitem.put("type", "userinfo");
					uinfoitem.put("name", "个人信息数据");
					listitems.add(uinfoitem);
					
					SyncRemoAPI syncRemoAPI = null;
					Log.d("when lock before used", System.currentTimeMillis()
							+ "");//锁定
					
					syncRemoAPI = new SyncRemoAPI();
					String seid = "0";
					System.out.println("数据"+listitems.toString());
					// The lock reply carries "ok" and, when present, the session id "seid" used by
					// every later call. seid stays "0" if the reply has none.
					jsonobj = syncRemoAPI.lock(sp, api_url);//发出同步请求
					System.out.println("开始同步--"+jsonobj.toString());
					Debuger.d("lock_result", jsonobj.toString());
					Log.d("when lock ok used", System.currentTimeMillis() + "");
					int ok = jsonobj.getInt("ok");
					if (!jsonobj.isNull("seid")) {
						seid = jsonobj.getString("seid");
					}
					// 0 and 21 to 29 are returned at once. Other values of 10 or more skip the
					// sync and reach the final return unchanged. Only values below 10 other than 0
					// run the sync.
					if (ok == 0) {
						return jsonobj;
					} else if (ok >= 10) {
						if (ok > 20 && ok < 30) {
							System.out.println("返回-dd--" + jsonobj);
							return jsonobj;
						}
					} else {
						// 服务器要求再次下行时重复同步全部数据
						while (jser > 0) {
							jser = 0;
							for (int i = 0, len0 = listitems.size(); i < len0; i++) {
								BaseDAO Bdao = null;
								XTBean bean = null;
								// Each matching branch picks the kind's DAO and an empty bean that
								// marks which kind downsync fetches. 11, 21 and 31 tell the
								// Handler which kind has started.
								if (listitems.get(i).get("type").equals("customer")) {   //编辑了客户
									System.out.println("customer====================================");
									Bdao = new CustDAO(c);
									bean = new Customer();
									handler.sendEmptyMessage(11);
								}
								if (listitems.get(i).get("type").equals("action")) {	//编辑了活动
									System.out.println("action====================================");
									handler.sendEmptyMessage(21);
									// Before actions are uploaded, locally changed actions (mst=1,
									// df=0) with no server customer id yet (scu_id=0) get their
									// customer's sid, all in one transaction.
									try {
										 TransactionManager.callInTransaction(BaseDAO.dao.getConnectionSource(),  
												new Callable<Void>(){
													public Void call() throws Exception {
														try {
															ActiDAO adao = new ActiDAO(c);
															List<Action> lists = adao.DAO.queryBuilder().where().eq("mst", 1).and().eq("scu_id", 0).and().eq("df", 0).query();
															
															Log.d("开始获取上传的数据", System.currentTimeMillis() + "");
															System.out.println("action 数据+"+lists.toString());
															if(lists.size()>0){
																Action action = null;
																for(Object obj : lists){
																	CustDAO cdao = new CustDAO(c);
																	List<Customer> ls = cdao.DAO.queryBuilder().where().eq("id", ((Action)obj).cu_id).query();
																	action = ((Action)obj);
																	System.out.println("活动数据--"+action.toString());
																	Customer cust = ls.get(0);
																	action.scu_id = cust.sid;
																	ActiDAO adao1 = new ActiDAO(c);
																	// Example: an action whose local customer has sid
																	// 9021 gets scu_id 9021, and the first "cu_id":"0"
																	// in its postjso becomes "cu_id":"9021". ls.get(0)
																	// needs that customer row to exist.
																	action.postjso = action.postjso.replaceFirst("\\\"cu_id\\\":\\\"0\\\"", "\\\"cu_id\\\":\\\""+cust.sid+"\\\"");
																	System.out.println("活动数据--"+action.scu_id+"  "+ action.postjso);
																	adao1.DAO.update(action);
																	Debuger.d("up sub table act.scu_id:",  action.scu_id+"");
																}
															} else {
																return null;
															}
														} catch (SQLException e) {
															e.printStackTrace();
														}
														return null;
													}
										});
									} catch (SQLException e2) {
										e2.printStackTrace();
									}
									Bdao = new ActiDAO(c);
									bean = new Action();
								}
								if (listitems.get(i).get("type").equals("memday")) {
									System.out.println("menday==============================");
									handler.sendEmptyMessage(31);
									// Same linking as for actions, applied to locally changed
									// memdays before they are uploaded.
									try {
										 TransactionManager.callInTransaction(BaseDAO.dao.getConnectionSource(),  
												new Callable<Void>(){
													public Void call() throws Exception {
														try {
															MemdDAO mdao = new MemdDAO(c);
															List<Memday> lists = mdao.DAO.queryBuilder().where().eq("mst", 1).and().eq("df", 0).and().eq("scu_id", 0).query();
															if(lists.size()>0){
																Memday memday = null;
																for(Object obj : lists){
																	CustDAO cdao = new CustDAO(c);
																	List<Customer> ls = cdao.DAO.queryBuilder().where().eq("id", ((Memday)obj).cu_id).query();
																	memday = ((Memday)obj);
																	Customer cust = ls.get(0);
																	memday.scu_id = cust.sid;
																	MemdDAO mdao1 = new MemdDAO(c);
																	memday.postjso = memday.postjso.replaceFirst("\\\"cu_id\\\":\\\"0\\\"", "\\\"cu_id\\\":\\\""+cust.sid+"\\\"");
																	mdao1.DAO.update(memday);
																	Debuger.d("up sub table memd.scu_id:",  memday.scu_id+"");
																}
															} else {
																return null;
															}
														} catch (SQLException e) {
															e.printStackTrace();
														}
														return null;
													}
										});
									} catch (SQLException e2) {
										e2.printStackTrace();
									}
									Bdao = new MemdDAO(c);
									bean = new Memday();
								}
								// User info has no customer link, so it goes straight to upload.
								if (listitems.get(i).get("type").equals("userinfo")) {
									Bdao = new UserDAO(c);
									bean = new UserInfo();
								}

								Log.d("when upsync before used", System.currentTimeMillis() + "");
								// Upload for kind i reports progress with code i*10+12. Any
								// problems it records are read from the static BaseDAO.errs below.
								Bdao.dbInit();
								handler.sendEmptyMessage(i * 10 + 12);
								System.out.println("开始上行-------------------");
								Bdao.upsync2(api_url, seid, len.get(net), handler,i * 10 + 12);
								Debuger.d("up dao.err", BaseDAO.errs+"");
								
								// Upload errors are joined with newlines, the session is unlocked,
								// and code 24 is returned with the kind's display name.
								if(BaseDAO.errs!=null && BaseDAO.errs.size()>0){//上传错误
									String errs = "";
									for(int j=0, len1=BaseDAO.errs.size(); j<len1; j++){
										errs += BaseDAO.errs.get(j);
										if(BaseDAO.errs.size()>1&& j+1!=BaseDAO.errs.size()){
											errs += "\n";
										}
									}
									jsonobj = syncRemoAPI.unlock(api_url, seid);
									
									System.out.println("-------"+jsonobj.toString());
									Debuger.d("unlock_result", jsonobj.toString());
									ok = jsonobj.getInt("ok");
									// When unlock replies with 21 to 29, it is retried with no
									// delay until it replies 1. The same pattern follows every
									// unlock in this method.
									if (ok < 30 && ok > 20 ) {
										boolean unlocked = false;
										while (!unlocked) {
											jsonobj = syncRemoAPI.unlock(api_url, seid);
											ok = jsonobj.getInt("ok");
											if (ok == 1){
												unlocked = true;
											}
										}
									}
									jsonobj = new JSONObject().put("ok", "24").put("err_msg", listitems.get(i).get("name")+"上行错误："+errs.substring(1));
									return jsonobj;
								}
								
								Log.d("when upsync ok used:"+listitems.get(i).get("name")+"", System.currentTimeMillis() + "");
								handler.sendEmptyMessage(i * 10 + 13);
								System.out.println("                                 ");
								System.out.println("                                 ");
								System.out.println("下行+===========================++++++++++++++");
								// Download for this kind. 0 ends the sync, 26 schedules another
								// full pass, 22 starts polling, other values from 21 to 29 unlock
								// and return the reply, and anything else carries on to
								// attachments.
								JSONObject res = downsync(c, api_url, sp, handler, Bdao, bean, seid);
								System.out.println("下行获取数据--" + res.toString());
								Debuger.d("downsync_result", res.toString());
								ok = res.getInt("ok");
								if (ok == 0) {
									jsonobj = res;
									return jsonobj;
								}
								if (ok < 30 && ok > 20) {
									if (ok == 26) { // 部分数据未同步成功 需要再次下行
										jser += res.getInt("jser");
									} else if (ok == 22) { // 服务器异步生成中 等待后重新下行
										int marking = 1;
										while (marking == 1) {
											try {
												// Polls every 10 seconds while the download returns
												// 22. Any other reply, or an exception, ends the
												// wait.
												Thread.sleep(10000);
												res = downsync(c, api_url, sp, handler, Bdao, bean, seid);
												Debuger.d("downsync_result", res.toString());
												ok = res.getInt("ok");
											} catch (Exception e) {
												ok = 0;
											}
											if (ok == 1) {
												marking = 0;
											}
											if (ok == 26) {
												jser += res.getInt("jser");
												marking = 0;
											}
											if (marking == 1 && ok != 22) { // 下行失败 如网络中断
												jsonobj = res;
												return jsonobj;
											}
										}
									} else {
										jsonobj = syncRemoAPI.unlock(api_url, seid);
										Debuger.d("unlock_result", jsonobj.toString());
										System.out.println("unlock_result");
										ok = jsonobj.getInt("ok");
										if (ok < 30 && ok > 20 ) {
											boolean unlocked = false;
											while (!unlocked) {
												jsonobj = syncRemoAPI.unlock(api_url, seid);
												ok = jsonobj.getInt("ok");
												if (ok == 1){
													unlocked = true;
												}
											}
										}
										System.out.println("返回--" + res);
										jsonobj = res;
										return jsonobj;
									}
								}

								Log.d("when downsync ok used:" + listitems.get(i).get("name"), System.currentTimeMillis() + "");
								// Clears the shared warning and error lists so that only errors
								// from the attachment download are checked next.
								if (BaseDAO.wars != null) {
									BaseDAO.wars.clear();
								}
								if (BaseDAO.errs != null) {
									BaseDAO.errs.clear();
								}
								handler.sendEmptyMessage(i * 10 + 14);
								// Points the shared static dao at this kind's table before
								// attachments are downloaded.
								BaseDAO.dao = BaseDAO.instanseDao(c, bean.getClass());
								Bdao.downSyncAF(api_url, seid, handler, i * 10 + 14);
								Debuger.d("daoAF.err", BaseDAO.errs + "");
								// Attachment errors are concatenated without separators, the
								// session is unlocked, and code 29 is returned.
								if (BaseDAO.errs != null && BaseDAO.errs.size() > 0) { // 附件下行错误
									String errs1 = "";
									for (int j = 0, len2 = BaseDAO.errs.size(); j < len2; j++) {
										errs1 += BaseDAO.errs.get(j);
									}
									jsonobj = syncRemoAPI.unlock(api_url, seid);
									Debuger.d("unlock_result", jsonobj.toString());
									ok = jsonobj.getInt("ok");
									if (ok < 30 && ok > 20 ) {
										boolean unlocked = false;
										while (!unlocked) {
											jsonobj = syncRemoAPI.unlock(api_url, seid);
											ok = jsonobj.getInt("ok");
											if (ok == 1){
												unlocked = true;
											}
										}
									}
									// The message is spliced into JSON text, so the kind name and
									// error strings end up inside a quoted JSON value.
									jsonobj = new JSONObject("{\"ok\":\"29\",\"err_msg\":\"" + listitems.get(i).get("name")
											+ "附件下行错误：" + errs1 + "\"}");
									return jsonobj;
								}
								Log.d("when downSyncAF ok used:" + listitems.get(i).get("name"), System.currentTimeMillis() + "");
							}
						}
						
						// 下行完成 保存同步时间并解锁
						sp.edit().putString("sync_stamp", newstamp).commit(); 
						// newstamp is in seconds, so it is multiplied by 1000 to get Date
						// milliseconds and then formatted as yyyy-MM-dd HH:mm:ss for sync_time.
						// Long.parseLong needs newstamp to be numeric text.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
						sp.edit().putString("sync_time", sdf.format(new Date(Long.parseLong(newstamp) * 1000))).commit();
						Log.d("sync time", sp.getString("sync_stamp", "")+"|"+sp.getString("sync_time", ""));
						
						// The final unlock reply becomes the result of the whole sync.
						jsonobj = syncRemoAPI.unlock(api_url, seid);//解锁
						Debuger.d("unlock_result", jsonobj.toString());
						ok = jsonobj.getInt("ok");
						if (ok < 30 && ok > 20 ) {
							boolean unlocked = false;
							while (!unlocked) {
								jsonobj = syncRemoAPI.unlock(api_url, seid);
								ok = jsonobj.getInt("ok");
								if (ok == 1){
									unlocked = true;
								}
							}
						}
					}
				}else{
					jsonobj = new JSONObject("{\"ok\":\"30\",\"err_msg\":\"请检查您的SD卡后再试\"}");
					return jsonobj;
				}
			}else{
				jsonobj = new JSONObject("{\"ok\":\"23\",\"err_msg\":\"请检查您的网络后再试\"}");
				return jsonobj;
			}
		} catch (JSONException e) {
			// After a JSONException, the method returns whatever jsonobj held at that point.
			e.printStackTrace();
		}
		Log.d("when unlock ok used", System.currentTimeMillis() + "");
		System.out.println("---------------------------"+jsonobj.toString());
		return jsonobj;
	}

	/**
	 * 下载
	 * @param c 上下文
	 * @param api_url 服务器api地址
	 * @param sp  配置信息 存储对象
	 * @param handler  
	 * @param dao  数据持久操作对象
	 * @param bean 需要下载的标记元素
	 * @param seid 
	 * @return
	 */
	public static JSONObject downsync(Context c, String api_url,
			SharedPreferences sp, Handler handler, BaseDAO dao, XTBean bean,
			String seid) {
		// Returns the server reply, or one of these rewritten codes: 26 with "jser" when records
		// were skipped, 25 when the package failed to unpack or parse, and 22 when the server
		// replied 2 (still generating).
		JSONObject jso = null;
		SyncRemoAPI syncRemoAPI = new SyncRemoAPI();
		
		System.out.println(bean.getClass().getName()
				.replace(c.getPackageName() + ".bean.", "").toLowerCase() +"   "+seid);
		
		// The kind sent is the bean's simple name in lower case. Example: UserInfo gives
		// "userinfo" and Customer gives "customer".
		jso = syncRemoAPI.get(sp, api_url,
				bean.getClass().getName()
						.replace(c.getPackageName() + ".bean.", "")
						.toLowerCase(), seid);

		System.out.println("下行开始"+jso.toString());
		int ok;
		try {
			ok = jso.getInt("ok");
			// Only the userinfo reply updates newstamp, and a missing "new_stamp" sets it to "0".
			if(bean.getClass().getName().replace(c.getPackageName() + ".bean.","").toLowerCase().equals("userinfo")){//获取时间戳
				try {
					newstamp = jso.getString("new_stamp");
				} catch (Exception e) {
					newstamp = "0";
				}
			}
			
			// A package is fetched only when ok is 1, fs is positive and fmd is non-empty. A jser
			// of 0 leaves the server reply as the result.
			if (ok == 1 && jso.getInt("fs") > 0 && !"".equals(jso.getString("fmd"))) {
				int jser = haveDown(dao, bean, jso.getString("fmd"), seid, sp,handler, api_url, c);
				System.out.println("下载数据包--几个  "+jser);
				if (jser > 0)
					jso = new JSONObject("{\"ok\":\"26\";\"err_msg\":\"部分数据未同步成功，需要再次同步\",\"jser\":"+ jser+"}");
				else if (jser < 0) // 数据包解压或解析失败
					jso = new JSONObject("{\"ok\":\"25\",\"err_msg\":\"下行数据包有误，请稍后再试\"}");
			} else if (ok == 2) {//如果服务器提示异步生成中
				jso = new JSONObject("{\"ok\":\"22\",\"err_msg\":\"异步生成中 ...\"}");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Exceptions from haveDown, such as an fmd rejected by the path check, are printed and
			// the unmodified server reply is returned.
			e.printStackTrace();
		}
		return jso;
	}

	/**
	 * 下载并解析同步数据包
	 * @param dao  数据持久操作对象
	 * @param bean 需要下载的标记元素  
	 * @param md   
	 * @param seid
	 * @param handler
	 * @param api_url  服务器api地址
	 * @param c   上下文
	 * @throws Exception
	 */
	@SuppressLint("SdCardPath")
	private static int haveDown(final BaseDAO dao, final XTBean bean, final String md, final String seid,
			SharedPreferences sp, final Handler handler,
			String api_url, final Context c)
			throws Exception
	{
		// Packages are kept in a per-user-area folder, chosen by the "userarea" preference
		// (default 0), under the external storage sync directory.
		final String SDpath = Environment.getExternalStorageDirectory() + File.separator
				+ "/xtools/order/"+ sp.getInt("userarea", 0)+"/pic/sync/";
		String filename = md + ".gz";
		// Both the unpacked name and the .gz name must resolve strictly inside SDpath. Example: an
		// fmd of "../x" resolves outside it and throws IOException.
		if (!isInsideDir(SDpath, md) || !isInsideDir(SDpath, filename)) {
			throw new IOException("invalid fmd: " + md);
		}
		// -1 stands for this package until its parse has run to the end, so a failed unpack or a
		// rolled-back parse is reported by downsync and never returns an earlier package's count.
		jsernum = -1;
		
			// Saves the package as SDpath + md + ".gz".
			downloadFile(SDpath, api_url, md, seid, filename, handler);

			Log.d("when downfile ok used", System.currentTimeMillis() + "");
			// When gunzip fails, the files are left in place and -1 is returned. The parse below
			// reads the output at the same path without ".gz".
			if (fileUncompressFile(SDpath + filename)) {
				// 解压成功
				Log.d("when fileUncompressFile ok used", System.currentTimeMillis() + "");
					// The transaction runs on the connection source of the shared static dao. Any
					// SQLException, including a wrapped JSONException from parseFile, is printed
					// here and jsernum stays -1.
					try {
						TransactionManager.callInTransaction(BaseDAO.dao.getConnectionSource(),  
							new Callable<Void>(){
								public Void call() throws Exception {
									System.out.println("读写数据库---------------");
									// parseFile runs inside one transaction, so all rows of a
									// package are committed together, or none when it throws. Its
									// count of skipped records is kept in jsernum and returned below.
									jsernum = parseFile(SDpath + md, c, handler, dao, bean);	
									return null;
								}
						});
					} catch (SQLException e) {
						e.printStackTrace();
					}
				Log.d("when parseFile ok used", System.currentTimeMillis() + "");
				// Both files are deleted once the parse has been attempted, whether or not it
				// succeeded.
				FileUtil.delectFile(SDpath + md + ".gz");
				FileUtil.delectFile(SDpath + md);
			}
		return jsernum;
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. Example: dir
	 * /s/sync with name "a.gz" gives /s/sync/a.gz, which starts with "/s/sync/", so the result is
	 * true. The name ".." gives /s, so the result is false.
	 */
	private static boolean isInsideDir(String dir, String name) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = new File(dir, name).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	/**
	 *  下载文件接口
	 * @param SDpath 终端sd卡路径
	 * @param api_url 服务器api地址
	 * @param md  
	 * @param seid 
	 * @param filename  本地文件名称
	 * @param handler 
	 */
	private static void downloadFile(String SDpath, String api_url, String md,
			String seid, String filename, Handler handler) {
		// Request parameters are the API URL, key sync.download, the current Unix time in seconds
		// as st, the session id and the package name. HttpUtil.sortS turns the map into the
		// request URL.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("url", api_url);
		map.put("key", "sync.download");
		map.put("st", Long.toString(new Date().getTime() / 1000));
		map.put("seid", seid);
		map.put("fmd", md);
		String url = HttpUtil.sortS(map, "");
		RemoAPI remoAPI = new RemoAPI();
		remoAPI.downFile(url, SDpath, filename, handler);
	}

	/**
	 * 解压文件
	 * @param path  文件路径
	 * @return
	 */
	private static boolean fileUncompressFile(String path) {
		// Returns false both when GZIP reports failure and when it throws.
		boolean zipFlag = false;
		try {
			zipFlag = GZIP.doUncompressFile(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return zipFlag;
	}

	/**
	 * 解析json数据包内容字段
	 * 服务器返回的下载内容里面的参数 mark 的时候字段里面带有双引号  所以需要提取数据处理
	 * @param content 需要解析的内容
	 * @return
	 */
	public static String filterJson(String content){
		// Worked example: [{"id":1,"mark":"{"k":{"x":"v"}}"}] splits into [{"id":1," and
		// "k":{"x":"v"}}"}]. The second part becomes \"k\":{\"x\":\"v\"}}"}], and rejoining gives
		// [{"id":1,"mark":"{\"k\":{\"x\":\"v\"}}"}], which JSONArray can parse.
		String s = "";
		String p = "(.*)(\\}\\}\\\")";
		// Splits each line at every mark":"{ so that the backslashes and double quotes inside a mark
		// value can be escaped. Without this, JSONArray would read those quotes as the end of the
		// string. The escaped text is quoted as a replacement, so a $ or \ in it stays as it is.
		String[] aa = content.split("mark\\\":\\\"\\{");
		for(String a: aa){
			// The greedy (.*) runs up to the last }}" in the piece, so ss is the mark body without
			// its closing braces and whatever follows them.
			String ss = a.replaceAll("(.*)(\\}\\}\\\").*", "$1");
			ss = ss.replace("\\", "\\\\").replace("\"", "\\\"");
			s = s + "mark\":\"{" + a.replaceAll(p, Matcher.quoteReplacement(ss)+"$2"); 
		}
		// Each piece, including the first, was prefixed with the 8 characters mark":"{, so
		// dropping 8 characters removes the prefix added to the first piece. A line with no mark
		// comes back unchanged.
		return s.substring(8);
	}
	/**
	 * 解析下载到的对象JSON字符串，将内容写入对象
	 * @param path  文件存在路径
	 * @param c  上下文
	 * @param handler  
	 * @param dao  数据持久操作对象
	 * @param bean  需要下载的标记元素
	 * @return 本地有未上传修改而未同步的条数
	 * @throws SQLException
	 */
	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	public static int parseFile(String path, Context c, Handler handler, BaseDAO dao, XTBean bean) throws SQLException{
		// Each line of the file is a JSON array of records for the kind given by bean's class. The
		// return value counts records skipped because the local row still had unsent changes
		// (mst=1).
		int jser = 0; // 失败数
					
		try {
			BufferedReader br = new BufferedReader(new FileReader(path), 1024);
			String line;
			JSONArray jso; 
			while ((line = br.readLine()) != null) {
				Debuger.d("parse json", line);
				// syncflag is 1 while a line's records are being written and is reset to 0 after
				// the line.
				dao.syncflag = 1;

				System.out.println("解析中的数据-----"+ line);
				jso = new JSONArray(filterJson(line));
				String beanName = bean.getClass().getName();//获取对象名称
				// 15, 25, 35 and 45 tell the Handler which kind is being parsed.
				if(beanName.endsWith("Customer")){//客户返回
					handler.sendEmptyMessage(15); 
				} else if(beanName.endsWith("Action")){//活动返回
					handler.sendEmptyMessage(25); 
				} else if(beanName.endsWith("Memday")){//纪念日返回
					handler.sendEmptyMessage(35); 
				} else if(beanName.endsWith("UserInfo")){//个人信息返回
					handler.sendEmptyMessage(45); 
				}
				
				JSONObject json;
				// The same bean object is filled and saved for every record in the file.
				for(int i=0, len=jso.length(); i<len; i++){  
					json = jso.getJSONObject(i);
					json.remove("_id");
					// df and id are required. If either is missing, the JSONException ends parsing
					// of the whole file and rolls the package back.
					int df = json.getInt("df"); // 删除标志
					int sid = json.getInt("id"); // 服务器对应ID
					isCusSave = true;//当有同步内容时候
					// The shared dao is fetched again for each record because the set methods
					// construct other DAOs, which repoint it at other tables.
					dao.dao = BaseDAO.instanseDao(c, bean.getClass());
					// A server deletion removes the matching non-deleted local row through the
					// DAO's delete steps, but only when SyncDelLoadData agrees. A deletion for a
					// sid not held locally changes nothing.
					if (df == 1) { // 删除逻辑成立  
						System.out.println("sshsanghcu==========");
						List list0 = dao.dao.queryBuilder().where().eq("df", 0).and().eq("sid", sid).query();
						System.out.println(list0.toString());
						if (list0.size() > 0) {
							bean.id = ((XTBean) list0.get(0)).id;
							if (dao.SyncDelLoadData(bean.id)) { // 外键同步删除逻辑成立
								dao.dbRealDelete();
								dao.delCompout();
								dao.dao = BaseDAO.instanseDao(c, bean.getClass());
							}
							continue;
						}
					} else {
						// Each set method copies the record's fields into bean and forces df and
						// sid from the values read above.
						String beanName1 = bean.getClass().getName();
						if(beanName1.endsWith("Customer")){//客户
							bean = setCust(bean, json, df, sid);
						} else if(beanName1.endsWith("Action")){//活动
							bean = setActi(bean, json, df, sid);
						} else if(beanName1.endsWith("Memday")){//纪念日
							bean = setMemd(bean, json, df, sid);
						} else if(beanName1.endsWith("UserInfo")){//个人信息
							bean = setUser(bean, json, df, sid);
								}
						System.out.println("------------");
						System.out.println("解析数据-======-"+beanName1+"  "+bean.toString());
						
						// Looks up a non-deleted local row with the same server id. If one exists,
						// it is updated in place; otherwise the record is inserted.
						List oldinstlist = dao.dao.queryBuilder().where()
								.eq("sid", sid).and().eq("df", 0).query(); // 查找同步表(删除的除外)
						System.out.println(oldinstlist.toString());
						if (oldinstlist.size() > 0) {
							XTBean oldinst = (XTBean) oldinstlist.get(0); // 本地已存在
							// A local row with unsent changes is kept as it is and counted. sync
							// then runs another pass, which uploads it and downloads again.
							if (oldinst.mst == 1) { // 检测本地是否有新数据未上传通信 
								jser++;
							} else {
								bean.id = oldinst.id; // 设置ID
								dao.modi(bean);
								dao.dao = BaseDAO.instanseDao(c, bean.getClass());
								
								Debuger.d("sync table", dao.tabName);
								// Clears mst on the updated row, marking it as matching the
								// server.
								UpdateBuilder up = (UpdateBuilder) dao.dao.updateBuilder();
								up.updateColumnValue("mst", 0);
								up.where().eq("id", bean.id);
								String updsql = up.prepareStatementString();
								Debuger.d("up sql", updsql);
								up.update();
							}
						} else {
							dao.add(bean);
							dao.dao = BaseDAO.instanseDao(c, bean.getClass());
							Debuger.d("sync table",  dao.tabName+"|"+sid);
							// The new row's id is found by querying on sid again, so that its mst
							// can be cleared.
							oldinstlist = dao.dao.queryBuilder().where().eq("sid", sid).and().eq("df", 0).query(); // 查找同步表(删除的除外)
							XTBean oldinst = (XTBean) oldinstlist.get(0); // 本地已存在
							UpdateBuilder up = (UpdateBuilder) dao.dao.updateBuilder();
							up.updateColumnValue("mst", 0);
							up.where().eq("id", oldinst.id);
							String updsql = up.prepareStatementString();
							Debuger.d("add up sql", updsql);
							up.update();
						}
					}

				}		
				dao.syncflag = 0;
				isCusSave = false;
			}
			br.close();
		} catch (JSONException e1) {
			// A malformed record is rethrown as SQLException so the surrounding transaction in
			// haveDown rolls back the whole package.
			e1.printStackTrace();
			throw new SQLException(e1);
		} catch (FileNotFoundException e1) {
			// A read failure is printed, and the count so far is returned without a rollback.
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally{
			isCusSave = false;
		}
		return jser;
	}

	/**
	 * 获取客户信息
	 * @param bean 需要获取信息的对象
	 * @param json  JSON对象
	 * @param df  是否真实删除
	 * @param sid 服务器ID
	 * @return
	 * @throws JSONException 
	 */
	public static Customer setCust(XTBean bean, JSONObject json, int df, int sid) throws JSONException{
		// Every key is first copied as a string through setval. Numeric fields are then parsed
		// again. In the four-field block, the first missing or non-numeric value stops the rest of
		// that block, while mstat and astat each default to 0 on their own.
		Customer cust = (Customer) bean;
		JSONArray jsonarray = json.names();
		for(int j=0,len2=jsonarray.length();j<len2;j++){
			String key = jsonarray.getString(j);
			cust.setval(key, json.getString(key));
		}
		try {
			cust.star = json.getInt("star");
			cust.hold = json.getInt("hold");
			cust.scolevel = json.getInt("scolevel");
			cust.ilevel = json.getInt("ilevel");
		} catch (Exception e) {
		}
		cust.df = df; 
		cust.sid = sid;
		try {
			cust.mstat = json.getInt("mstat");
		} catch (Exception e) {
			cust.mstat = 0;
		}
		try {
			cust.astat = json.getInt("astat");
		} catch (Exception e) {
			cust.astat = 0;
		}
		return cust;
	}
	/**
	 * 获取活动信息
	 * @param bean 需要获取信息的对象
	 * @param json  JSON对象
	 * @param df  是否真实删除
	 * @param sid 服务器ID
	 * @return
	 * @throws JSONException 
	 */
	public static Action setActi(XTBean bean, JSONObject json, int df, int sid) throws JSONException{
			// The record's cu_id is the server's customer id and goes into scu_id. cu_id is then
			// replaced by the local id of the customer with that sid, or 0 if none is stored.
			// Example: cu_id "9021" with local customer id 5 gives scu_id 9021 and cu_id 5.
			Action a = (Action) bean;
			JSONArray jsonarray = json.names();
			for(int j=0,len2=jsonarray.length();j<len2;j++){
				String key = jsonarray.getString(j);
				a.setval(key, json.getString(key));
			}
			a.scu_id = json.getInt("cu_id"); 
			int cuid = 0;
			try {
				List<?> list = new CustDAO(Ctrler.currentContext).DAO.queryForEq("sid",a.scu_id);
				if(list.size()>0){
					cuid = ((Customer)list.get(0)).id;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				// Points the shared BaseDAO.dao back at the action table after the customer lookup.
				new ActiDAO(Ctrler.currentContext);
			}
			a.cu_id = cuid;
			// In this block, the first missing or non-numeric field stops the rest of it. sel,
			// mstat and astat default to 0 separately.
			try {
				a.type = json.getInt("type");
				a.status = json.getInt("status");
				a.tlong = json.getInt("tlong"); 
				a.scolevel = json.getInt("scolevel");
			} catch (Exception e) {
			}
			try {
				a.sel = json.getInt("sel");
			} catch (Exception e) {
				a.sel = 0;
			}
			a.df = df;
			a.sid = sid;
			try {
				a.mstat = json.getInt("mstat");
			} catch (Exception e) {
				a.mstat = 0;
			}
			try {
				a.astat = json.getInt("astat");
			} catch (Exception e) {
				a.astat = 0;
			}
			return a;
	}
	/**
	 * 获取纪念日信息
	 * @param bean 需要获取信息的对象
	 * @param json  JSON对象
	 * @param df  是否真实删除
	 * @param sid 服务器ID
	 * @return
	 * @throws JSONException 
	 */
	public static Memday setMemd(XTBean bean, JSONObject json, int df, int sid) throws JSONException{
		// The customer link is resolved the same way as in setActi: the server cu_id goes to
		// scu_id, and cu_id becomes the local customer id or 0.
		Memday m = (Memday)bean;
		JSONArray jsonarray = json.names();
		for(int j=0,len2=jsonarray.length();j<len2;j++){
			String key = jsonarray.getString(j);
			m.setval(key, json.getString(key));
		}
		m.scu_id = json.getInt("cu_id"); 
		int cuid = 0;
		try {
			List<?> list = new CustDAO(Ctrler.currentContext).DAO.queryForEq("sid", m.scu_id);
			if(list.size()>0){
				cuid = ((Customer)list.get(0)).id;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			// Points the shared BaseDAO.dao back at the memday table after the customer lookup.
			new MemdDAO(Ctrler.currentContext);
		}
		m.cu_id = cuid;
		// The eight integer fields share one try block, so the first failing one leaves the rest
		// as set by setval.
		try {
			m.m = json.getInt("m");
			m.d = json.getInt("d");
			m.y = json.getInt("y");
			m.mtype = json.getInt("mtype"); 
			m.ctype = json.getInt("ctype");
			m.ftype = json.getInt("ftype");
			m.scolevel = json.getInt("scolevel");
			m.status = json.getInt("status");
		} catch (Exception e) {
		} 
		m.df = df;
		m.sid = sid;
		try {
			m.mstat = json.getInt("mstat");
		} catch (Exception e) {
			m.mstat = 0;
		}
		try {
			m.astat = json.getInt("astat");
		} catch (Exception e) {
			m.astat = 0;
		}
		return m;
	}

	/**
	 * 获取个人信息
	 * @param bean 需要获取信息的对象
	 * @param json  JSON对象
	 * @param df  是否真实删除
	 * @param sid 服务器ID
	 * @return
	 * @throws JSONException 
	 */
	public static UserInfo setUser(XTBean bean, JSONObject json, int df, int sid) throws JSONException{
		// Copies every key through setval, then parses four integers in one block where the first
		// failure stops the rest. mstat and astat default to 0.
		UserInfo u = (UserInfo)bean;
		JSONArray jsonarray = json.names();
		for(int j=0,len2=jsonarray.length();j<len2;j++){
			String key = jsonarray.getString(j);
			u.setval(key, json.getString(key));
		}
		try {
			u.citytype = json.getInt("citytype");	
			u.industry = json.getInt("industry");
			u.scolevel = json.getInt("scolevel");
			u.level = json.getInt("level");
		} catch (Exception e) {
		}
		u.df = df;
		u.sid = sid;
		try {
			u.mstat = json.getInt("mstat");
		} catch (Exception e) {
			u.mstat = 0;
		}
		try {
			u.astat = json.getInt("astat");
		} catch (Exception e) {
			u.astat = 0;
		}
		return u;
	}

	/**
	 * 版本检查
	 * @param context
	 * @return
	 */
	public static JSONObject chkVer(Context context) {
		// Returns null when the network test does not return "ok" or when fetching the version
		// info throws.
		JSONObject o = null;
		if (WifiUtil.HttpTest(context).equals("ok")) {
			RemoAPI remoapi = new RemoAPI();
			try {
				o = remoapi.getVerInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return o;
	}

	/**
	 * 下载apk
	 * @param context
	 * @param handler
	 */
	@SuppressWarnings("static-access")
	public static void downapk(Ctrler context, Handler handler) {
		try {
			RemoAPI remoapi = new RemoAPI();
			// The download URL comes from "downloadNewVersion". The file is saved as "apkname" in
			// the external storage directory plus "apkpath". Errors are only printed.
			String url = context.getSystemProperty("downloadNewVersion");
			String savepath = Environment.getExternalStorageDirectory()
					+ context.getSystemProperty("apkpath");
			remoapi.downFile(url, savepath, context.getSystemProperty("apkname"),
					handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
