/*
 * Keeps one SQLite database per user area through OrmLite and runs add, modify and delete for
 * XTBean records. Around that it tracks field changes, keeps a full-text search row in the Sys
 * table, stores photo attachments on external storage and syncs with a remote API. instanseDao
 * sets the static context, bean class, table name, path and DAO that most other methods read, so
 * it must run before loadData or any record operation. saveData marks rows with mst=1 and compOut
 * builds their upload JSON. upsync2 posts those rows in size-limited batches and upPostBack
 * applies the per-record replies; downSyncAF pulls attachment files for rows flagged astat=1.
 */
package xt.crm.mobi.order.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.Base64;
import xt.crm.mobi.o.util.Debuger;
import xt.crm.mobi.o.util.FileUtil;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.bean.Memday;
import xt.crm.mobi.order.bean.Sys;
import xt.crm.mobi.order.bean.UserInfo;
import xt.crm.mobi.order.bean.XTBean;
import xt.crm.mobi.order.tool.BaseSP;
import xt.crm.mobi.o.util.HttpUtil;
import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.order.tool.PhotoCompress;
import xt.crm.mobi.order.tool.httpClientUtil;

public class BaseDAO extends OrmLiteSqliteOpenHelper {

	/**
	 * Set by instanseDao; later methods pass CONT and C back into instanseDao to get the DAO for
	 * the current bean class again.
	 */
	public static Context CONT;// 上下文
	public static Class C;
	// 数据库路径名称
	public static String DATABASE_PATH = "/data/data/packageName/databases/";

	/**
	 * Name of the user-area folder, copied from BaseSP.userarea; the database file lives at
	 * DATABASE_PATH + number + "/" + DB_NAME.
	 */
	public static String number = "0";
	// 数据库名称
	public static String DB_NAME = "test.db";
	// 数据库的版本
	private static int DB_VERSION = 1;
	/**
	 * Equal to DB_VERSION, so the upgrade block in instanseDao is skipped and onUpgrade runs only
	 * when a new database file is created.
	 */
	private static int OLD_DB_VERSION = 1;
	/**
	 * Shared helper; instanseDao reuses it and only builds a new one when it is null or no longer
	 * open.
	 */
	private static BaseDAO baseDAO = null;
	private static SQLiteDatabase db;
	/**
	 * Static and replaced on every instanseDao call, so it always serves the bean class passed
	 * most recently; loadData and dbRealDelete use it directly.
	 */
	public static Dao dao = null;
	/**
	 * Lower-case class name without the app's ".bean." prefix; it is the tabname key of Sys rows
	 * and the prefix of the API keys such as ".post2".
	 */
	public static String tabName = "";

	/**
	 * Shared message lists for all instances: dbInit replaces them with empty lists, and sync and
	 * validation code append to them for the caller to read.
	 */
	public static ArrayList<String> errs = null;
	public static ArrayList<String> wars = null;
	
	/**
	 * Row id of the record being worked on; 0 after dbInit, which makes saveData insert instead of
	 * update.
	 */
	public int id = 0;
	public int cu_id = 0;
	/**
	 * vo is the working record and o_vo the row as loaded; creatSyncLog diffs them, which only
	 * finds changes when they are different objects, as in modi.
	 */
	public XTBean vo = null;
	public XTBean o_vo = null;
	/**
	 * When 1, createJson skips everything and returns an empty object.
	 */
	public int syncflag=0;

	/**
	 * Held in a field so the anonymous Callable in upsync2 can reach the array parsed from the
	 * server reply.
	 */
	private JSONArray postbackjsonarr=null;

	/**
	 * DB_NAME is read at construction, but database access goes through the overridden
	 * getWritableDatabase and getReadableDatabase, which build the full per-user path themselves.
	 */
	public BaseDAO(Context context) {

		// 数据库的名称，数据库版本。
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Reads the database name and user area from BaseSP through the Ctrler singleton; instanseDao
	 * calls it before building the file path so both reflect the current user.
	 */
	public static void initDbParm() {
		BaseSP baseSP = new BaseSP(Ctrler.getInstance(null));
		BaseDAO.DB_NAME = baseSP.DBName;
		BaseDAO.number = baseSP.userarea + "";
	}

	/**
	 * Steps: fix the path and table name, make sure the user folder and database file exist, run a
	 * pending upgrade, make sure the shared helper is open, then fetch and store the DAO for class
	 * c. If getDao fails, the previous static dao is returned unchanged.
	 */
	public static Dao<?, Integer> instanseDao(Context cont, Class c) {
		BaseDAO.CONT = cont;
		BaseDAO.C = c;
		// The placeholder is replaced in the static path, so after the first call the path already
		// holds the app's data folder and later calls leave it unchanged.
		BaseDAO.DATABASE_PATH = DATABASE_PATH.replace("/data/data/packageName", cont.getApplicationInfo().dataDir);
		// For example, with app package "a.b" and class "a.b.bean.Customer", the replace leaves
		// "Customer" and tabName becomes "customer".
		BaseDAO.tabName = BaseDAO.C.getName().replace(cont.getPackageName() + ".bean.", "").toLowerCase();

		System.out.println("tabname@@@@@@@@@@@@@" + BaseDAO.tabName);

		BaseDAO.initDbParm();
		File path = new File(BaseDAO.DATABASE_PATH + BaseDAO.number + "/");
		File f = new File(BaseDAO.DATABASE_PATH + BaseDAO.number + "/" + DB_NAME);
		if (!path.exists()) {
			path.mkdirs();
		}
		// 数据库文件不存在时先建表再执行升级
		if (!f.exists()) {
			// A missing file is created, and its tables are built through the helper's
			// onCreate(SQLiteDatabase), which forwards to onCreate with a connection source.
			// onUpgrade then runs so the new file gets the same columns as upgraded ones.
			db = SQLiteDatabase.openOrCreateDatabase(f, null);
			BaseDAO orm = new BaseDAO(cont);
			orm.onCreate(db);
			orm.onUpgrade(db, OLD_DB_VERSION, DB_VERSION);
			db.close();
		}

		// Only taken when the version constants differ; with both at 1 existing files are never
		// upgraded here.
		if (DB_VERSION > OLD_DB_VERSION) {
			db = SQLiteDatabase.openOrCreateDatabase(f, null);
			BaseDAO orm = new BaseDAO(cont);
			orm.onUpgrade(db, OLD_DB_VERSION, DB_VERSION);
			db.close();
		}

		if (baseDAO == null) {
			baseDAO = new BaseDAO(cont);
		} else {
			if (!baseDAO.isOpen()) {
				baseDAO = new BaseDAO(cont);
			}
		}

		try {
			// getDao returns the DAO for the requested class from the shared helper.
			BaseDAO.dao = baseDAO.getDao(c);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return BaseDAO.dao;
	}
	/**
	 * Clears per-operation state before each public operation; because errs and wars are replaced,
	 * messages from earlier operations are lost.
	 */
	public void dbInit() {
		id = 0;
		cu_id = 0;
		vo = null;
		o_vo = null;
		errs = new ArrayList<String>();
		wars = new ArrayList<String>();
	}
	/**
	 * dbInit leaves id at 0, so saveData takes the insert branch; compIn runs before validation
	 * and dbChk decides whether anything is written.
	 */
	public void add(XTBean o) {
		dbInit();
		vo = o;
		compIn();
		if (dbChk()) {
			saveData();
		}
	}
	/**
	 * loadData only finds rows with df=0, so an already recycled record is not deleted again;
	 * dbChkDel can veto the deletion.
	 */
	public void del(XTBean o) {
		dbInit();
		if (loadData(o.id)) {
			Debuger.d("loadid", id + "");
			if (dbChkDel()) {
				dbDelete();
			}
		}
	}
	/**
	 * The row loaded by loadData stays in o_vo while the caller's object replaces vo. creatSyncLog
	 * can then compare stored and new values, and the id set by loadData makes saveData update.
	 */
	public void modi(XTBean o) {
		dbInit();
		if (loadData(o.id)) {
			Debuger.d("loadid", id + "");
			Debuger.d("load_vo", vo.toString());
			vo = o;
			Debuger.d("vo", vo.toString());
			compIn();
			Debuger.d("copm_vo", vo.toString());
			if (dbChk()) {
				saveData();
			}
		}
	}
	//删除附件
	public Boolean delAttachment(XTBean o,String md5){
		// Loads the record into vo so delAttr can read and rewrite its attachment map; the load
		// result is not checked.
		this.dbInit();
		this.loadData(o.id);
		return this.delAttr(md5);
	}
	//添加附件
	public Boolean addAttachment(XTBean o,String file,String type){
		// Loads the record into vo first because addAttr reads vo at once.
		this.dbInit();
		this.loadData(o.id);
		return this.addAttr(file,type);
	}

	/**
	 * loadData and saveData set cu_id from this method, so an override decides the value; here the
	 * field is returned as it is.
	 */
	public int getCuId(){
		return cu_id;
	}

	/**
	 * Stores a file as an attachment of vo: copies a compressed image and a small "s-" image into
	 * the picture folder, adds an entry to vo.af with isup=1 and queues the row for upload with
	 * mst=1. It returns false, with a warning, when storage is missing, the file is absent or vo
	 * has no id.
	 */
	public Boolean addAttr(String ofpath,String type) {
		XTBean o=vo;
		System.out.println(vo.sid+"  "+o.toString());
		// A synced Customer with no pending log gets targ1 set to the current seconds plus "s" and
		// goes through modi, so a field change is logged with this attachment.
		if(vo.sid>0&&(o.log==null||o.log.equals("{}")||o.log.trim().equals(""))&&o.getClass().getSimpleName().equals("Customer")){
			System.out.println("----------------修改时间错没有-------------------");
		 ((Customer) o).targ1=Long.toString(new Date().getTime()/1000)+"s";
		this.modi(o);
		}
		// modi ran dbInit and replaced vo with the passed object, so the row is loaded again to
		// work on the stored state.
		this.loadData(o.id);
		Boolean b=true;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			wars.add("请先检查和插入内存卡");
			b=false;
		}else{
			File o_file = new File(ofpath);
			if(!o_file.exists()){
				wars.add("文件不存在");
				b=false;
			}else{
				if(vo.id==0){
					wars.add("id为空，没有找到该数据");
					b=false;
				}else{
					try {
						// The key is the MD5 of the path plus the current second; adding the same
						// path twice in one second gives the same key and overwrites the entry.
						String md5= MD.getMD5Str(ofpath+Long.toString(new Date().getTime()/1000));//生成md5
						Ctrler ctrler=Ctrler.getInstance(null);
						// The first character of the key names a sub-folder; for a key starting
						// "a3" the files go to <picpath>a/, where any "{number}" in picpath
						// becomes the user area.
						String fpath=Environment.getExternalStorageDirectory()+ctrler.getSystemProperty("picpath")+md5.substring(0, 1)+"/";
						fpath=fpath.replace("{number}", ctrler.sp.getInt("userarea", 0)+"");
						File file=new File(fpath);
						if (!file.exists()) {
							file.mkdirs();
						}
						// Only the picture type copies files; for other types the af entry is
						// still written, and its type is always set to picture.
						if(type.equals("图片")){
							//压缩
							PhotoCompress.getPictrues(160, 160, 100, ofpath,fpath+md5+".jpg");
							//生成小图
							PhotoCompress.getPictrue(ofpath,fpath+"s-"+md5+".jpg");
						}
					
						JSONObject jsonh=new JSONObject();
						if(vo.af==null || vo.af.trim().equals("")){ 
							jsonh=new JSONObject();
						}else{
							jsonh=new JSONObject(vo.af);
						}
						// isdel 0 with isup 1 tells createJson to upload this file as Base64 with
						// T "A".
						jsonh.put(md5, new JSONObject().put("F", md5+".jpg").put("isdel", 0).put("isup", 1).put("type", "图片"));
						System.out.println("jsonh=="+jsonh);
						System.out.println("class=="+BaseDAO.C.getName());

						Dao DAO=instanseDao(CONT,C);
						vo.mt=Long.toString(new Date().getTime()/1000);
						vo.mst=1;
						vo.af=jsonh.toString();
						// postjso is rebuilt after af changes so the next upload carries the new
						// attachment; mst=1 puts the row into findChangedData.
						vo.postjso=createJson(vo).toString();
						DAO.update(vo);
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (SQLException e) {
						e.printStackTrace();
					} 
				}
			}
		}
		
		
		
		return b;
	}
	/**
	 * Deletes the full and small image files for the key, then rewrites its af entry with isdel 1
	 * and isup 1, so createJson sends a T "D" entry for it; the row is queued again with mst=1.
	 */
	public Boolean delAttr(String md5) {
		Boolean b=true;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			wars.add("请先检查和插入内存卡");
			b=false;
		}else{
			Ctrler ctrler=Ctrler.getInstance(null);
			String fpath=Environment.getExternalStorageDirectory()+ctrler.getSystemProperty("picpath")+md5.substring(0, 1)+"/";
			fpath=fpath.replace("{number}", ctrler.sp.getInt("userarea", 0)+"");
			File o_file = new File(fpath, md5+".jpg");
			if (o_file.exists()) {
				o_file.delete(); 
			} 
			File s_file = new File(fpath,"s-"+md5+".jpg");
			if (s_file.exists()) {
				s_file.delete(); 
			} 
			JSONObject jsonh;
			try {
				jsonh = new JSONObject();
				if(vo.af==null){ 
					jsonh=new JSONObject();
				}else{
					jsonh=new JSONObject(vo.af);
				}
				jsonh.remove(md5);
				jsonh.put(md5, new JSONObject().put("F", md5+".jpg").put("isdel", 1).put("isup", 1).put("type", "图片"));
				Dao DAO = instanseDao(CONT,C);
			
				vo.mt=Long.toString(new Date().getTime()/1000);
				vo.mst=1;
				vo.af=jsonh.toString();
				vo.postjso=createJson(vo).toString();
				DAO.update(vo);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			} 
		}
		return b;
	}
	/**
	 * Builds the small-image paths of all af entries not marked isdel=1; the two warnings are
	 * recorded but the list is still built.
	 */
	public ArrayList<String> getPicList() {
		if(vo.id==0){
			wars.add("id为空，没有找到该数据");
		}
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			wars.add("请先检查和插入内存卡");
		}
		ArrayList<String> re=new ArrayList<String>();
		Ctrler ctrler=Ctrler.getInstance(null);
		String picpath=Environment.getExternalStorageDirectory()+ctrler.getSystemProperty("picpath");
		picpath=picpath.replace("{number}", ctrler.sp.getInt("userarea", 0)+"");
		
			JSONObject afjson;
			try {
				if(vo.af==null){
					afjson=new JSONObject();
				}else{
					afjson=new JSONObject(vo.af);
				}
				Iterator<String> iter = afjson.keys();
				while (iter.hasNext()) {
					String md5=iter.next();
					if(afjson.getJSONObject(md5).getInt("isdel")!=1){
						// For key "a3f9" this gives <picpath>a/s-a3f9.jpg.
						String fpath=picpath+md5.substring(0, 1)+"/s-"+md5+".jpg";
						re.add(fpath);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		return re;
		
		
		
	}
	
	 

	/**
	 * Loads one row with this id and df=0 into both o_vo and vo, the same object at this point. Id
	 * 0 or no match adds a warning and returns false.
	 */
	public boolean loadData(int loadId) {
		id=loadId;
		if (id==0) {
			wars.add("加载  "+loadId+" 号数据出错，没有你找的数据");
			return false;
		}else{
			List<XTBean> list=null;
			System.out.println("0000---"+tabName);
			QueryBuilder<?, Integer> qb=BaseDAO.dao.queryBuilder();
			System.out.println("0000--222222222-"+tabName);
			try {
				// df=0 excludes recycled rows, so deleted records cannot be loaded for editing.
				qb.where().eq("id", loadId).and().eq("df", 0);
				list=(List<XTBean>) qb.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if( list.size()>0){
				o_vo=list.get(0);
				vo=o_vo;
				cu_id=getCuId();
				return true; 
			}else{
				wars.add("加载  "+loadId+" 号数据出错，没有你找的数据");
				return false;
			}
		}
	}
	
	/**
	 * Same as loadData but without the df filter, so recycled rows load too.
	 */
	public boolean SyncDelLoadData(int loadId) {
		id=loadId;
		System.out.println("删除的id "+id);
		if (id==0) {
			wars.add("加载  "+loadId+" 号数据出错，没有你找的数据");
			return false;
		}else{
			List<XTBean> list=null;
			QueryBuilder<?, Integer> qb=BaseDAO.dao.queryBuilder();
			try {
				qb.where().eq("id", loadId);
				list=(List<XTBean>) qb.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			System.out.println("shuju == "+list.toString());
			if( list.size()>0){
				o_vo=list.get(0);
				vo=o_vo;
				cu_id=getCuId();
				System.out.println(wars.toString());
				return true; 
			}else{
				wars.add("加载  "+loadId+" 号数据出错，没有你找的数据");
				return false;
			}
		}
	}
	 

 
	/**
	 * Hook run after vo is set and before dbChk; empty here.
	 */
	public void compIn() {}
	/**
	 * Base check only rejects a null vo, with a warning; returning false stops saveData.
	 */
	public Boolean dbChk() {
		Boolean b=true;
		if (vo==null) {
			wars.add("校验对象为空");
			b = false;
		} 
		return b;
	}
	/**
	 * Stamps mt and sets mst=1 so the row is uploaded, inserts or updates depending on id, then
	 * compOut refreshes postjso and the search text.
	 */
	public void saveData() {

		System.out.println("当前的c---"+BaseDAO.C+"  "+tabName);
		Dao DAO=instanseDao(CONT,C);
		vo.mt=Long.toString(new Date().getTime()/1000);
		vo.mst=1;
		//存入表中
		 
		if(id==0){//添加
			// ct is set only on insert; the update branch copies it from o_vo so the caller's
			// object keeps the creation time.
			vo.ct=Long.toString(new Date().getTime()/1000);
			try {
				DAO.create(vo);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			Debuger.d("insert_vo", vo.toString());
			// Takes the id the insert left on vo, so compOut and later calls refer to the new row.
			id = vo.id;
			cu_id = getCuId();
		}else {//修改
			System.out.println("是否已经同步--"+vo.sid);
			System.out.println(vo.toString());
			//同步修改
			if(vo.sid==0){
				// Rows never synced (sid 0) keep no change log because createJson sends all their
				// sync fields in full.
				vo.log="";
			}else{
				// The diff is appended to the existing log; the second assignment below decides
				// the result, storing an exact "{}" as an empty string.
				String log=GetSyncDiffLog().toString();
				System.out.println(log);
				vo.log=GetSyncDiffLog().length()>0?GetSyncDiffLog().toString():"";
				vo.log=log.equals("{}")?"":log;
			}
			vo.ct=o_vo.ct;
			try {
				Debuger.d("update_vo", vo.toString());
				DAO.update(vo);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// Runs after both branches because postjso and the Sys row depend on the saved values and
		// the final id.
		compOut();
	}
	/**
	 * Rebuilds postjso from the saved record, then inserts or updates the Sys row matched on
	 * cu_id, tabname and tid so search text follows the record.
	 */
	public void compOut() {
		 
		Dao DAO=instanseDao(CONT,C);
		
		vo.postjso=createJson(vo).toString();
		try {
			DAO.update(vo);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Computed after the update above so it reflects the stored values.
		String s=GetSearchFullTxt();

		//放入搜索全文
		Dao<Sys, Integer> SysDAO = null;
		try {
			SysDAO = baseDAO.getDao(Sys.class);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		List<Sys> list=null;
		QueryBuilder<Sys, Integer> qb=SysDAO.queryBuilder();
		try {
			qb.where().eq("cu_id", cu_id).and().eq("tabname", tabName).and().eq("tid", id);
			list=qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Only the first match is updated and only if its id is positive; with no match a new Sys
		// row is created.
		if(list!=null && list.size()>0){
			Sys sys=list.get(0);
			if(sys.id>0){

				try {
					sys.txt=s;
					SysDAO.update(sys);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}else{
			Sys sys=new Sys();
			sys.cu_id=cu_id;
			sys.tid=id;
			sys.tabname=tabName;
			sys.txt=s;
			try {
				SysDAO.create(sys);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}	
	/**
	 * Joins the values of searchFilds in order, treats null and "{}" as empty, then removes all
	 * whitespace; values "Li Lei" and "138 0000" give "LiLei1380000".
	 */
	public String GetSearchFullTxt(){

		StringBuffer s=new StringBuffer();
		for (int n = 0; n < vo.searchFilds.size(); n++) {
			String fild = vo.searchFilds.get(n);
			s.append((("" + vo.getval(fild)).equals("null") || ("" + vo.getval(fild)).equals("{}") ? "" : "" + vo.getval(fild)));
		}
		return s.toString().replaceAll("\\s+","");
	}	
	/**
	 * The log is an object of numbered entries: a stored log is parsed and the new diff goes under
	 * the next index, so with keys "0" and "1" it goes under "2". An empty log starts at "0"; a
	 * null log is first set to "".
	 */
	public JSONObject GetSyncDiffLog(){
		JSONObject log=new JSONObject();
		if(vo.log==null){
			vo.log="";
		}
		try {
			System.out.println("亦同步数据改变--"+vo.log);
			if(vo.log.length()>0 && !vo.log.equals("{}")){
				log=new JSONObject(vo.log);
				JSONObject logJson =creatSyncLog();
				System.out.println(logJson);
				log.put(log.length()+"",logJson);
			}else{
				JSONObject logJson =creatSyncLog();
				log.put("0",logJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("返回的log--"+log.toString());
		return log; 
		}
	/**
	 * For each sync field, the old and new values are compared after turning null and "{}" into
	 * "". Each changed field gets the current seconds as st, the MD5 of the old value as oldmd,
	 * and the new value. Unchanged fields are left out.
	 */
	public JSONObject creatSyncLog() throws JSONException{
		JSONObject logJson =new JSONObject();
		System.out.println(vo.syncFilds.toString());
		for (String fild : vo.syncFilds) {
			 //判断是否已经同步过，是否修改过
			 JSONObject fildJson =new JSONObject();
			 fildJson.put("st",System.currentTimeMillis()/1000);
			 String oldVal=("" + o_vo.getval(fild)).equals("null") || ("" + o_vo.getval(fild)).equals("{}") ? "" : "" + o_vo.getval(fild);
			 String newVal=("" + vo.getval(fild)).equals("null") || ("" + vo.getval(fild)).equals("{}") ? "" : "" + vo.getval(fild);
			 if(!oldVal.equals(newVal)){
				 fildJson.put("oldmd",MD.getMD5Str(oldVal));
				 fildJson.put("new", newVal);
				 logJson.put(fild, fildJson);
			 }
		   
		}
		return logJson;
	}
	
	
	/**
	 * Hook that can veto a deletion; the base class always allows it.
	 */
	public Boolean dbChkDel() {
		return true;
	}



	/**
	 * Records never synced (sid 0) are removed with their files; synced ones are only flagged df=1
	 * so the deletion reaches the server. delCompout runs after either path.
	 */
	public void dbDelete() {
		// 物理删除
		//如果是增加物理删除删除附件
		if(vo.sid==0){
			this.dbRealDelete();
		}else{
		  //回收删除
		  this.dbRecyDelete();
		}
		this.delCompout();
	}
	public void delCompout() {}
	/**
	 * Deletes the files of attachments not already marked deleted, then the record's Sys search
	 * row, then the record itself.
	 */
	public void dbRealDelete() {
		//先把附件删除
		Ctrler ctrler=Ctrler.getInstance(null);
		String fpath=Environment.getExternalStorageDirectory()+ctrler.getSystemProperty("picpath");
		fpath=fpath.replace("{number}", ctrler.sp.getInt("userarea", 0)+"");
		

		JSONObject afjson;
		try {
			System.out.println("删除对应的附件---"+vo.af);
			// A null or empty af counts as "{}", so a record without attachments skips the file
			// loop.
			afjson=new JSONObject((vo.af!=null && !vo.af.equals(""))?vo.af:"{}");
			Iterator<String> iter = afjson.keys();
			while (iter.hasNext()) {
				String md5=iter.next();
				if(afjson.getJSONObject(md5).getInt("isdel")!=1){ 
					//删除文件
					File o_file = new File(fpath+md5.substring(0, 1)+"/", md5+".jpg");
					if (o_file.exists()) {
						o_file.delete(); 
					} 
					File s_file = new File(fpath+md5.substring(0, 1)+"/","s-"+md5+".jpg");
					if (s_file.exists()) {
						s_file.delete(); 
					} 
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

		

		//删除全文搜索的表
		Dao<Sys, Integer> SysDAO = null;
		try {
			SysDAO = baseDAO.getDao(Sys.class);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		List<Sys> list=null;
		QueryBuilder<Sys, Integer> qb=SysDAO.queryBuilder();
		try {
			qb.where().eq("cu_id", cu_id).and().eq("tabname", tabName).and().eq("tid", id);
			list=qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		System.out.println("全文---"+list.toString());
		try {
			if(list.size()>0){
				Sys sys=list.get(0);
				System.out.println("shuju --"+sys.toString());
				SysDAO.delete(sys);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			// Uses the static dao, i.e. the DAO of the last class passed to instanseDao.
			dao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		} 
	       
	}
	/**
	 * Flags the row df=1 once and queues it with mst=1. Since this path only runs for synced rows,
	 * createJson builds a T "D" payload. The Sys row is also flagged df=1 instead of removed.
	 */
	public void dbRecyDelete() {
		Dao DAO=instanseDao(CONT,C);
		if(vo.df==0){
			vo.df=1;
			vo.mst=1;
			vo.mt=Long.toString(new Date().getTime()/1000);
			vo.postjso=createJson(vo).toString();
			try {
				DAO.update(vo);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		//删除全文搜索的表
		Dao<Sys, Integer> SysDAO = null;
		try {
			SysDAO = baseDAO.getDao(Sys.class);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		List<Sys> list=null;
		QueryBuilder<Sys, Integer> qb=SysDAO.queryBuilder();
		try {
			qb.where().eq("cu_id", cu_id).and().eq("tabname", tabName).and().eq("tid", id);
			list=qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(list.size()>0){
			Sys sys=list.get(0);
			sys.df=1; 
			try {
				SysDAO.update(sys);
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 关闭方法
	 */
	@Override
	public void close() {
		// Resets all static state so the next instanseDao builds a new helper; DB_NAME goes back
		// to its default until initDbParm runs again, and dbInit empties errs and wars.
		super.close();
		dbInit();
		baseDAO.connectionSource.close();
		BaseDAO.baseDAO = null;
		db = null;
		BaseDAO.CONT = null;
		BaseDAO.C = null;
		DB_NAME = "test.db";
		BaseDAO.dao = null;
	}
	// 打开数据库
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		// Opens the per-user file directly, not through the file the base helper manages. Without
		// the create flag it fails if the file is absent, so instanseDao must create it first.
		return SQLiteDatabase.openDatabase(DATABASE_PATH + BaseDAO.number + "/" + DB_NAME, null,SQLiteDatabase.OPEN_READWRITE);
	}
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		// Read-only twin of getWritableDatabase, on the same per-user path.
		return SQLiteDatabase.openDatabase(DATABASE_PATH + BaseDAO.number + "/" + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
	}
	// 用来创建表，如果不存在的话。
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// Creates the five tables only if they are missing, so running it on an existing file does
		// nothing; any failure is logged and swallowed.
		try {
			TableUtils.createTableIfNotExists(connectionSource, Action.class);
			TableUtils.createTableIfNotExists(connectionSource, Customer.class);
			TableUtils.createTableIfNotExists(connectionSource, Memday.class);
			TableUtils.createTableIfNotExists(connectionSource, UserInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, Sys.class); 
		} catch (SQLException e) {
			Log.e(BaseDAO.class.getName(), "数据库创建失败", e);
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// The only upgrade step adds the type column to Customer; any failure, such as the column
		// already existing, is logged and ignored.
		try {
			db.execSQL("ALTER TABLE Customer ADD COLUMN type TEXT;");
		} catch (Exception e) {
			Log.e(BaseDAO.class.getName(), "数据库更新失败", e);
			e.printStackTrace();

		}

	}


	

	/**
	 * Posts each pending row separately with key tabName + ".post". ok below 10 means success, 11
	 * to 19 gives a warning and 21 to 29 an error; 10 and 20 match no branch.
	 */
	@Deprecated
	public void upsync(String api_url,String seid) {
		Dao dao=instanseDao(CONT,C);
		List<XTBean> list=null;
		try {
			QueryBuilder qb=dao.queryBuilder();
			qb.orderBy("mt",true);
			list=qb.where().eq("mst", 1).query();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		if(list.size()>0){
			Ctrler ctrler=Ctrler.getInstance(null);
			String picpath=Environment.getExternalStorageDirectory()+ctrler.getSystemProperty("picpath");
			picpath=picpath.replace("{number}", ctrler.sp.getInt("userarea", 0)+"");
			for (XTBean o : list) {
				JSONObject postjso=this.createJson(o);
				Debuger.d("create_post_json", postjso.toString());
				HashMap<String,String> parms=new HashMap();
				parms.put("url", api_url);
				parms.put("key",BaseDAO.tabName+".post");
				parms.put("st", Long.toString(new Date().getTime()/1000));
				parms.put("seid",seid+"");
				parms.put("sid",o.sid+"");
				JSONObject jso=HttpUtil.basePost(parms, postjso);
				Debuger.d("BaseDAO_upsync_result", jso.toString());
				int ok = 0;
				try {
					ok = jso.getInt("ok");
					//处理返回的结果
					//是否变成已同步
					if (ok < 10) {
						//删除
						if(postjso.getString("T").equals("D")){
							try {
								dao.deleteById(o.id);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}else{
							//处理附件
							//附件已经同步的去掉信息

							//存入同步
							try {
								JSONObject afjson;
								if(!postjso.getJSONObject("A").equals(new JSONObject())){

									if(o.af==null){
										afjson=new JSONObject();
									}else{
										afjson=new JSONObject(o.af);
									}
									Iterator<String> iter = postjso.getJSONObject("A").keys();
									while (iter.hasNext()) {
										String md5=iter.next();
										//删除了存入
										if(postjso.getJSONObject("A").getJSONObject(md5).getString("T").equals("D")){
											//删除文件
											afjson.remove(md5);
											afjson.put(md5, new JSONObject().put("F", md5+".jpg").put("isdel", 1).put("isup", 0).put("type", "图片"));
										}else{
											//存入文件
											afjson.remove(md5);
											afjson.put(md5, new JSONObject().put("F", md5+".jpg").put("isdel", 0).put("isup", 0).put("type", "图片"));
										}
									}
									o.af=afjson.toString();

									Debuger.d("upsync vo.af", o.af);
								}
							}catch(Exception e){

							}
							// After success the row leaves the queue: mst 0, log cleared, and the
							// server's sid stored so later saves count as updates.
							o.mst=0;
							o.log="";
							o.sid=jso.getInt("sid");
							Debuger.d("upsync vo.sid", o.sid+"");
							try {
								dao.update(o);
							} catch (SQLException e) {
								e.printStackTrace();
							}

						}
					} else if (ok < 20 && ok > 10) {
						wars.add(jso.getString("err_msg"));
					} else if (ok < 30 && ok > 20) {
						errs.add(jso.getString("err_msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Joins the stored postjso of pending rows into one JSON array up to a size limit and posts
	 * it. The per-record replies are applied in one transaction, then the method calls itself
	 * until no mst=1 rows remain or an error is recorded. handler gets message i after each post.
	 */
	public void upsync2(String api_url,String seid,final int len,Handler handler,int i) {
		Log.d("上行----",System.currentTimeMillis()+"");
		System.out.println("url"+api_url+" seid " +seid+" len "+ len+" i "+i);
		List<XTBean> list=findChangedData();
		if(list.size()>0){
			//拼数据

			StringBuffer postjsarr=new StringBuffer();



			postjsarr.append("[");
			int n=0;
			for (XTBean o : list) {
				// Rows without a stored payload are left out of the batch.
				if (o.postjso==null || o.postjso.equals("{}")) continue;
				if(n > 0){
					// len is in thousands of characters, and the first row always goes in. With
					// len 50, a 48,500-char buffer plus a 2,000-char row gives 50 and is added;
					// plus 3,500 gives 52 and ends the batch.
					if ((postjsarr.length()+o.postjso.length())  /1000>len){
						break;

					}
					postjsarr.append(" , ");
				}
				System.out.println("--");
				System.out.println("生成串的数据"+o.postjso);
				postjsarr.append(o.postjso);
				n++;
			}
			postjsarr.append("]");

			System.out.println(postjsarr.toString().length()+" 数据拼音字头---"+ postjsarr.toString());
			Log.d("when create_post_json ok used",System.currentTimeMillis()+"");
			Debuger.d("create_post_json", postjsarr.toString());

			JSONObject jso=upRemoAPI(api_url,seid,postjsarr.toString());

			System.out.println("--上传数据返回来的数据---"+jso.toString());
			// Sent before the reply is checked, so the caller is notified even when the batch
			// fails.
			handler.sendEmptyMessage(i);
			postbackjsonarr=null;

			try {
				System.out.println("是否为空------"+jso.isNull("jsonarr")+" "+jso.optString("jsonarr"));
				// A reply without jsonarr is treated as a failed call: one error is recorded and
				// the rows stay pending.
				if(jso.isNull("jsonarr")){ //如果为空
					System.out.println("paochu --------------");
					//访问失败
					errs.add("\"云端数据同步错误，请稍后重试\"");
					return ;
				}else{
					// jsonarr holds the per-record results as a string that is parsed into an
					// array.
					postbackjsonarr=new JSONArray(jso.getString("jsonarr"));//返回了
				}
			} catch (JSONException e) {
				System.out.println("shibushi 抛出异常---+"+jso.isNull("ok"));
				try {
					// Reached when jsonarr cannot be parsed; the top-level ok is then used: no ok
					// or 21 to 29 records an error, 11 to 19 a warning.
					if(jso.isNull("ok")){
						//访问失败
						errs.add("\"云端数据同步错误，请稍后重试\"");
						return ;
					}else{
						int ok = jso.getInt("ok");

						//处理返回的结果
						//是否变成已同步
						if (ok >= 10) {
							if (ok < 20 && ok > 10) {
								wars.add(jso.getString("err_msg").replace("[\"", "").replace("]\"","\n"));
							} else if (ok < 30 && ok > 20) {
								errs.add(jso.getString("err_msg").replace("[\"", "").replace("]\"","\n"));
								return ;
							}
						}
					}
				} catch (JSONException e1) {
					e.printStackTrace();
				}
				// No per-record results to apply: the batch keeps mst=1 and goes with the next sync.
				return ;
			}
			Log.d("when upPostBack before used",System.currentTimeMillis()+"");
			try {
				// All per-record updates run in one transaction on the current DAO's connection
				// source.
				TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						System.out.println("修改上行后的数据---------------------"+postbackjsonarr.toString());
						upPostBack(postbackjsonarr);
						System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@@@@修改上行后的数据---------------------");
						return null;
					}
				});
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				postbackjsonarr=null;
			}
			// Any error, recorded here or earlier, ends the sync without recursing; otherwise
			// pending rows are checked again.
			if(errs.size()<=0){
				Log.d("when upPostBack ok used",System.currentTimeMillis()+"");
			}else{
				return ;
			}

		}
		List<XTBean> list1=findChangedData();
		System.out.println("还带有需要继续同步的数据"+list1.toString());
		if(list1.size()>0){
			// Each call sends one batch, so the recursion depth grows with the number of batches.
			this.upsync2(api_url, seid, len, handler, i);
		}
		System.out.println("上行同步完成");
		Log.d("上行同步完成",System.currentTimeMillis()+"");

	}




	/**
	 * Applies each server result by its local id. ok 0 or 21 to 29 records an error and skips the
	 * remaining results; 11 to 19 adds a warning. ok below 10 either deletes the row (T "D") or
	 * marks it synced with the server's sid and mstat.
	 */
	public void upPostBack(JSONArray jsonarr){
		//解析JSON
		
		Dao dao=instanseDao(CONT,C);
		int len=jsonarr.length();

		for(int i=0;i<len;i++){
			 JSONObject jso=null;
			try {
				jso = jsonarr.getJSONObject(i);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Log.d("upPostBackjso", jso.toString());
			System.out.println("出现的----"+jso.toString());
			try { 
				int ok = jso.getInt("ok");
				System.out.println("ok---"+ok);
				if(ok==0){
					errs.add(jso.getString("err_msg").replace("[\"", "").replace("]\"","\n"));
					break;
				}if (ok < 10) {
					XTBean o=null;
					try {
						// The local row is fetched by the id the server echoes back.
						o=(XTBean) dao.queryForId(jso.getInt("id"));
					} catch (SQLException e2) {
						e2.printStackTrace();
					}
					boolean isdel=false;
					try {
						isdel=jso.getString("T").equals("D");
						System.out.println("是否已经删除啊--"+isdel);
					} catch (JSONException e1) {}
					if(isdel){
						try {
							dao.deleteById(jso.getInt("id"));
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}else{
						//处理附件
						//附件已经同步的去掉信息
						//存入同步
						try {
							JSONObject afjson;
							// Each attachment the server confirmed gets isup 0, so it is not sent
							// again; its isdel follows the confirmed T.
							if(!jso.isNull("A") && !jso.getJSONObject("A").equals(new JSONObject())){
								if(o.af==null){
									afjson=new JSONObject();
								}else{
									afjson=new JSONObject(o.af);
								}

								System.out.println("!!!--"+afjson.toString());
								Iterator<String> iter = jso.getJSONObject("A").keys();
								while (iter.hasNext()) {
									String md5=iter.next();
									System.out.println(md5);
									System.out.println("A---"+jso.getJSONObject("A").getJSONObject(md5));
									// These two loops only print the keys and values of the
									// attachment map and of one entry; they change no state.
									JSONObject jsonObject=new JSONObject(jso.getJSONObject("A").toString());
									
									System.out.println("----"+jsonObject.toString());
									JSONArray prnames = jsonObject.names();
									if (prnames != null)
									{
										for (int t=0; t<prnames.length(); t++)
										{
											String key = prnames.getString(t);
											System.out.println(key+"  "+jsonObject.getString(key));
											

										}
									}
									
									JSONObject jsonObjects=new JSONObject(jso.getJSONObject("A").getString(md5));
								
									System.out.println("----"+jsonObjects.toString());
									JSONArray prnamess = jsonObjects.names();
									
									
									if (prnamess != null)
									{
										System.out.println(prnamess.length());
										for (int t=0; t<prnamess.length(); t++)
										{
											String key = prnamess.getString(t);
											System.out.println(key+"  b  "+jsonObjects.getString(key));
											

										}
									}
									
									System.out.println("T  ");
									//删除了存入
									if(jso.getJSONObject("A").getJSONObject(md5).getString("T").equals("D")){
										//删除文件
										afjson.remove(md5);
										afjson.put(md5, new JSONObject().put("F", md5+".jpg").put("isdel", 1).put("isup", 0).put("type", "图片"));
									}else{
										//存入文件
										afjson.remove(md5);
										afjson.put(md5, new JSONObject().put("F", md5+".jpg").put("isdel", 0).put("isup", 0).put("type", "图片"));
									}
								}
								System.out.println("最后的---"+afjson.toString());
								o.af=afjson.toString();
								Debuger.d("upsync vo.af", o.af);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						// Clearing mst, log and postjso takes the row out of findChangedData and
						// starts a fresh diff log for the next change.
						o.mst=0;
						o.log="";
						o.postjso="";
						// An empty sid in the reply keeps the local sid.
						if(!jso.getString("sid").equals(""))o.sid=jso.getInt("sid");
						Debuger.d("upsync vo.sid", o.sid+"");
						o.mstat=jso.getInt("mstat");
						Debuger.d("upsync vo.mstat", o.mstat+"");
						System.out.println(o.mst+" ---同步以后的数据----"+ o.toString());
						try {
							dao.update(o);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}

				} else if (ok < 20 && ok > 10) {
					wars.add(jso.getString("err_msg").replace("[\"", "").replace("]\"","\n"));
				} else if (ok < 30 && ok > 20) {
					errs.add(jso.getString("err_msg").replace("[\"", "").replace("]\"","\n"));
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Posts a batch with key tabName + ".post2" and the current seconds as st. It lowers the
	 * static HttpUtil timeouts for this call, clears the shared client before and after, and then
	 * sets the timeouts to 10000, 20000 and 40000.
	 */
	public JSONObject upRemoAPI(String api_url,String seid, String postjso){
		HashMap<String,String> parms=new HashMap();
		parms.put("url", api_url);
		System.out.println();
		parms.put("key",BaseDAO.tabName+".post2");
		parms.put("st", Long.toString(new Date().getTime()/1000));
		parms.put("seid",seid+"");

		httpClientUtil.customerHttpClient=null;
		HttpUtil.timeout=3000;
		HttpUtil.contimeout=6000;
		HttpUtil.sotimeout=12000;	

		System.out.println("map---"+parms.toString());
		System.out.println(postjso);
		JSONObject jso=HttpUtil.basePost(parms, postjso);

		HttpUtil.timeout=10000;
		HttpUtil.contimeout=20000;
		HttpUtil.sotimeout=40000;
		httpClientUtil.customerHttpClient=null;
		Debuger.d("BaseDAO_upsync_result", jso.toString());
		return jso;
	}


	 
	/**
	 * Builds the upload payload: id, sid, T ("I" if never synced, else "D" if df is 1, else "U"),
	 * S (ct for inserts, mt otherwise) and D. D holds all sync fields for inserts, the change log
	 * for updates, and is empty for deletes. A lists attachments still flagged isup=1.
	 */
	public JSONObject createJson(XTBean o) {
		JSONObject postjso=new JSONObject();
		JSONObject logJson =new JSONObject();
		System.out.println("原来的json+"+o.postjso);
		System.out.println(o.toString());
		// With syncflag 1 all building is skipped and an empty object is returned.
		if(this.syncflag!=1){
		Ctrler ctrler=Ctrler.getInstance(null);
		String picpath=Environment.getExternalStorageDirectory()+ctrler.getSystemProperty("picpath");
		picpath=picpath.replace("{number}", ctrler.sp.getInt("userarea", 0)+"");


		System.out.println("图片路径--"+picpath);

		 
				
		try {


			postjso.put("id", o.id);
			postjso.put("sid", o.sid);
			System.out.println("是否已经上传---"+o.sid);
			if(o.sid==0){
				postjso.put("T", "I");
				postjso.put("S", o.ct);
				//添加重新组织json
				for (int n = 0; n < o.syncFilds.size(); n++) {
					String fild = o.syncFilds.get(n);
					logJson.put(fild, ("" + o.getval(fild)).equals("null") || ("" + o.getval(fild)).equals("{}") ? "" : "" + o.getval(fild));
				}
				//修改cu_id
				if(o.getClass().getSimpleName().equals("Memday") || o.getClass().getSimpleName().equals("Action") ){
					logJson.put("cu_id", logJson.get("scu_id"));
					logJson.remove("scu_id");
				}
				postjso.put("D", logJson);

			}else if(o.df==1){
				postjso.put("T", "D");
				postjso.put("S", o.mt);
				postjso.put("D", "");
			}else{
				System.out.println("x修改");
				postjso.put("T", "U");
				postjso.put("S", o.mt);
				System.out.println("--------------------------------------------------------------------------"+o.log);
				JSONObject logJson1;
				if(o.log==null || (o.log.equals("{}") )|| o.log.trim().equals("") ){
					logJson1=new JSONObject();

				}else{
					System.out.println("+=   "+o.log);
					logJson1=new JSONObject(o.log);
				}
				System.out.println("修改json-----"+logJson1.toString());
				// Update payloads for these two types also carry cu_id from scu_id, since the
				// change log may not include it.
				if(o.getClass().getSimpleName().equals("Memday")){
					logJson1.put("cu_id", ((Memday) o).scu_id);

				}
				if(o.getClass().getSimpleName().equals("Action")){
					logJson1.put("cu_id",((Action)o).scu_id);
				} 
					postjso.put("D",logJson1);
			}
			JSONObject json=new JSONObject();
			System.out.println("fujian--"+o.af);
			if(o.af!=null && !o.af.trim().equals("")){
				JSONObject afjson=new JSONObject(o.af);
				Iterator<String> iter = afjson.keys();
				while (iter.hasNext()) { 
					String md5=iter.next();
					int isup=0;
					int isdel=0;

					// Entries without isup or isdel count as not pending and are left out of A.
					try {
						isup=afjson.getJSONObject(md5).getInt("isup");
						isdel=afjson.getJSONObject(md5).getInt("isdel");
					} catch (Exception e) {
						isup=0;
					}


					System.out.println(isup+" 是否同步。或者删除 "+isdel+"  "+o.postjso);
					if(isup==1){
						//是否删除
						//文件操作
						if(isdel==1){
							json.put(md5, new JSONObject().put("F", md5+".jpg").put("T", "D"));
						}else{
							System.out.println(picpath+md5.substring(0, 1)+"/"+md5+".jpg"+"  jiami "+FileUtil.getBytes(picpath+md5.substring(0, 1)+"/"+md5+".jpg"));
							System.out.println(Base64.encode(FileUtil.getBytes(picpath+md5.substring(0, 1)+"/"+md5+".jpg")).length()+" 长度   "+Base64.encode(FileUtil.getBytes(picpath+md5.substring(0, 1)+"/"+md5+".jpg")));

							// Non-deleted attachments send the full image read from disk as Base64
							// under D, with T "A".
							json.put(md5, new JSONObject().put("F", md5+".jpg").put("T", "A").put("D", Base64.encode(FileUtil.getBytes(picpath+md5.substring(0, 1)+"/"+md5+".jpg"))));
							System.out.println("----"+json.get(md5));
						}
					}
				} 
			}
			System.out.println(json.toString().length()+"  shengcheng"+json.toString());
			postjso.put("A", json);
			Log.e("postjson", postjso.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		System.out.println("生成的jsonson===="+postjso.toString());
	}
		return postjso;
	}

	/**
	 * Returns rows with mst=1 ordered by mt ascending, oldest change first; it returns null if the
	 * query fails.
	 */
	public List<XTBean> findChangedData(){
		List<?> list =null;
		System.out.println("当前表  --"+C.getName());
		Dao<?, Integer> dao=instanseDao(CONT,C);
		try {
			QueryBuilder<?, Integer> qb=dao.queryBuilder();
			qb.orderBy("mt",true);
			list=qb.where().eq("mst", 1).query();
			
			for (int i = 0; i < list.size(); i++) {
				System.out.println("当前修改数据"+list.get(i).toString());
			}
			Log.e("当前修改数据", list.toString());
			return (List<XTBean>) list;
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return (List<XTBean>) list;
	}


	/**
	 * For non-recycled rows with astat=1, posts the row's af map with key tabName + ".getfile".
	 * For each key in the reply's af it deletes or writes the full and small images, then saves af
	 * with isup 0 and astat 0. ok 0 or 21 to 29 records an error and stops the whole loop.
	 */
	public void downSyncAF(String api_url,String seid,Handler handler,int i) {
		Dao dao=instanseDao(CONT,C);
		List<XTBean> list=null;
		try {
			QueryBuilder qb=dao.queryBuilder();
			qb.orderBy("mt",true);
			list=qb.where().eq("astat", 1).and().eq("df",0).query();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		Ctrler ctrler=Ctrler.getInstance(null);
		String fpath=Environment.getExternalStorageDirectory()+ctrler.getSystemProperty("picpath");
		fpath=fpath.replace("{number}", ctrler.sp.getInt("userarea", 0)+"");
		if(list.size()>0){
			// Longer timeouts and a fresh client are set once for the whole loop of file
			// downloads.
			httpClientUtil.customerHttpClient=null;
			HttpUtil.timeout=20000;
			HttpUtil.contimeout=30000;
			HttpUtil.sotimeout=120000;
			for (XTBean o : list) {
				HashMap<String,String> parms=new HashMap();
				parms.put("url", api_url);
				parms.put("key",BaseDAO.tabName+".getfile");
				parms.put("st", Long.toString(new Date().getTime()/1000));
				parms.put("seid",seid+"");
				parms.put("sid",o.sid+"");
				JSONObject jso = null;
				try { 
					jso = HttpUtil.basePost(parms,o.af==null?new JSONObject():new JSONObject(o.af));
					Debuger.d("BaseDAO_downSyncAF_result", jso.toString());
					int ok = jso.getInt("ok");

					JSONObject afjson;
					if (o.af == null) {
						afjson = new JSONObject();
					} else {
						afjson = new JSONObject(o.af);
					}
					
					
					if(ok==0){
						errs.add(jso.getString("err_msg").replace("[\"", "").replace("]\"","\n"));
						return;
					}
					else if(ok<10){ 

						Iterator<String> iter = jso.getJSONObject("af").keys();
						while (iter.hasNext()) {
							String md5=iter.next();
							// Sent for every returned key, including keys skipped below.
							handler.sendEmptyMessage(i);
							// Keys that are empty or whose file paths resolve outside fpath are
							// skipped; a key "../x" becomes fpath + "./../x.jpg", which resolves
							// to the parent folder.
							if (md5.length() == 0
									|| !isInFolder(fpath, new File(fpath+md5.substring(0, 1)+"/", md5+".jpg"))
									|| !isInFolder(fpath, new File(fpath+md5.substring(0, 1)+"/", "s-"+md5+".jpg"))) {
								continue;
							}
							if(jso.getJSONObject("af").getJSONObject(md5).getString("T").equals("D")){
								afjson.remove(md5);
								afjson.put(md5, new JSONObject().put("F", md5+".jpg").put("isdel", 1).put("isup", 0).put("type", "图片"));
								File o_file = new File(fpath+md5.substring(0, 1)+"/", md5+".jpg");	
								if (o_file.exists()) {
									o_file.delete(); 
								} 
								File s_file = new File(fpath+md5.substring(0, 1)+"/","s-"+md5+".jpg");
								if (s_file.exists()) {
									s_file.delete(); 
								} 

							}else{
								File file=new File(fpath+md5.substring(0, 1)+"/" );
								if (!file.exists()) {file.mkdirs();}

								// The D value is Base64 image data, decoded into the full image,
								// from which the small "s-" image is made.
								FileUtil.getFile(Base64.decode(jso.getJSONObject("af").getJSONObject(md5).getString("D")), fpath+md5.substring(0, 1)+"/",md5+".jpg");
								PhotoCompress.getPictrue(fpath+md5.substring(0, 1)+"/" +md5+".jpg",fpath+md5.substring(0, 1)+"/" +"s-"+md5+".jpg");
 
								//文件名
								afjson.remove(md5);
								afjson.put(md5, new JSONObject().put("F", md5+".jpg").put("isdel", 0).put("isup", 0).put("type", "图片"));
							}


						}


						o.af = afjson.toString();
						o.astat = 0;
						dao.update(o);
						Debuger.d("downsyncaf voaf", o.af);
					}else if(ok<20 && ok>10){
						wars.add(jso.getString("err_msg").replace("[\"", "").replace("]\"","\n"));
					}else if(ok<30 && ok>20){

						errs.add(jso.getString("err_msg").replace("[\"", "").replace("]\"","\n"));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace(); 
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// After the loop the timeouts are set lower than the values upRemoAPI restores, and
			// the client is cleared again.
			HttpUtil.timeout=1000;
			HttpUtil.contimeout=2000;
			HttpUtil.sotimeout=4000;
			httpClientUtil.customerHttpClient=null;
		}
	}

	/**
	 * Compares canonical paths with a separator appended, so a base ".../pics" does not accept
	 * ".../pics2/x"; an IOException counts as outside.
	 */
	private static boolean isInFolder(String base, File file) {
		try {
			String basePath = new File(base).getCanonicalPath();
			return file.getCanonicalPath().startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}



}
