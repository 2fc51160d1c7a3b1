/*
 * Provides an OrmLite SQLite helper that is also the base for editing one record at a time. Each
 * public operation (add, del, Modi and the attachment calls) first clears the per-operation state
 * with dbInit. It then loads the stored row with loadData, runs hook methods that here return true
 * or do nothing, and finishes in saveData or dbDelete. The fields id, cu_id, vo and o_vo are
 * shared by these steps, along with the static errs, wars and DB_NAME. instanseDao must run before
 * loadData or dbRealDelete so that Dao and C are set. saveData and the deletes keep a companion
 * Sys row, keyed by cu_id, class name and record id, in step with the record.
 */
package xt.crm.mobi.order.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Bean;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.bean.Memday;
import xt.crm.mobi.order.bean.Sys;
import xt.crm.mobi.order.bean.XTBean;

@Deprecated
public class XTBaseDAO extends OrmLiteSqliteOpenHelper
{
    /**
     * Static, so every instance shares it; the constructor reads its current value, instanseDao
     * overwrites it and close resets it.
     */
    public static  String DB_NAME = "test.db";
    private static int DB_VERSION = 1;
    /**
     * Static and replaced with fresh lists by each dbInit, so messages from an earlier operation
     * on any instance are dropped when a new one starts.
     */
    public static ArrayList<String> errs  = null;
    public static ArrayList<String> wars  = null;
    public Context CONT;
    
    /**
     * Entity class set by instanseDao; its getName() is the tabname stored in Sys rows, and
     * saveData and dbRecyDelete re-obtain the Dao from it.
     */
    public Class C;
    public Dao<?,Integer> Dao = null;
    /**
     * Id of the record being worked on; 0 makes saveData create a new row instead of updating.
     */
    public int id =0;
    public int cu_id =0;
    /**
     * vo is the record to write; o_vo holds the row read by loadData, which Modi keeps after
     * replacing vo with the caller's bean.
     */
    public XTBean vo = null;
    public XTBean o_vo = null;
    
    public XTBaseDAO(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }
    
    /**
     * Takes the Dao from this helper and replaces this.Dao. On SQLException the previous Dao
     * is returned unchanged. Dbname only takes effect for helpers built after this call, because
     * this helper was already opened with the old DB_NAME.
     */
    public Dao<?, Integer>   instanseDao( Context cont,Class c,  String Dbname){
                try
                {
                    Dao = getDao(c );
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }

            CONT = cont;
            C = c;
            DB_NAME = Dbname;
         
        return Dao;
    }
    
    /**
     * Runs at the start of every public operation and from close.
     */
    public void dbInit() {
    	id = 0 ;
    	cu_id = 0 ;
    	vo = null ;
    	o_vo = null ;
        errs = new ArrayList<String>();
        wars = new ArrayList<String>();
    }
    
    /**
     * After dbInit, id is 0, so saveData takes the create branch.
     */
    public void add(XTBean o) {
    	dbInit();
    	vo = o;
        this.compIn();
        if (this.dbChk()) {
        	this.saveData();
        }
    }	
    /**
     * Deletion works on the stored copy loaded by id, not on the caller's bean.
     */
    public void del(XTBean o) {
    	dbInit();
    	this.loadData(o.id);
        if (this.dbChkDel()) {
        	this.dbDelete();
        }
    }	
    
    /**
     * loadData sets id to o.id, so saveData updates; vo is then swapped for the caller's bean,
     * whose log field GetSyncDiffLog reads.
     */
    public void Modi(XTBean o) {
    	dbInit();
    	this.loadData(o.id);
    	vo = o;
        this.compIn();
        if (this.dbChk()) {
        	this.saveData();
        }
    }
    
    public void delAttachment(XTBean o,String md5) {
    	dbInit();
    	this.loadData(o.id);
    	this.delAttr(md5);
    }
    
    public void addAttachment(XTBean o,File file,String type) {
    	dbInit();
    	this.loadData(o.id);
    	this.addAttr(file, type);
    }
    
    public int getCuId(){
    	return cu_id;
    }
    
    public Boolean addAttr( File file,String type){
    	return true;
    }
    
    public Boolean delAttr(String md5){
    	return true;
    }
    
    /**
     * Only rows with df 0 match, so flagged rows are not found. id is set even on a miss; the miss
     * adds a message to errs and returns vo as it was (null after dbInit).
     */
    public Bean loadData(int loadId) {  
    	id = loadId;
    	List<XTBean> list = null;  
    	QueryBuilder<XTBean, Integer> qb = (QueryBuilder<XTBean, Integer>)Dao.queryBuilder();
    	try {
			qb.where().eq("id", loadId).and().eq("df", 0);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

    	if (list.size() > 0 ) {
    		o_vo =  list.get(0);
    		vo =  o_vo;
        	cu_id = getCuId();
    	}
    	else
    		errs.add("加载  " + loadId + " 号数据出错，没有你找的数据！");
		return vo;
    }

    public void compIn() {
    	
    }
    
    public Boolean dbChk() {
    	
    	return true;
    }
    
    /**
     * Timestamps are Unix seconds as strings, e.g. getTime() 12345678 ms gives "12345"; mst is set
     * to 1 on every save.
     */
    public void saveData() {
    	Dao<?,Integer> DAO = instanseDao( CONT,C, DB_NAME);
    	vo.mt = Long.toString((new Date()).getTime()/1000);
    	vo.mst = 1;
		// ct is written only on create, so later updates keep the creation time.
		if ( this.id  == 0 ) {
    		vo.ct = Long.toString((new Date()).getTime()/1000);
    		try
            {
    			((Dao) DAO).create(vo);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
    		// Copies the id that create gave vo, so compOut's Sys row points at the new record.
    		this.id = vo.id;
    		this.cu_id = this.getCuId();
    	}
    	else {
    		// A record with sid 0 carries an empty log; otherwise the log becomes the diff against
    		// the stored log.
    		if (vo.sid == 0) {
    			vo.log = "";
    		}
    		else {
    			vo.log = this.GetSyncDiffLog().toString();
    		}
    		try
            {
    			((Dao) DAO).update(vo);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
    	}
		// Runs after both create and update so the Sys search text follows every save.
		this.compOut();
    }
    
    // The Sys table's Dao from this helper; unlike instanseDao it leaves this.C and this.Dao as they are.
    private Dao<Sys, Integer> sysDao() {
    	try {
    		return getDao(Sys.class);
    	} catch (SQLException e) {
    		e.printStackTrace();
    		return null;
    	}
    }

    // Keeps the search text of the saved record in the Sys table up to date.
    public void compOut() {
		String s = this.GetSearchFullTxt();
		Dao<Sys, Integer> SysDAO = sysDao();
    	List<Sys> list = null;
    	QueryBuilder<Sys, Integer> qb = SysDAO.queryBuilder();
    	try {
			// The Sys row is matched on cu_id, the class's full name and the record id; it is
			// updated if present, else created.
			qb.where().eq("cu_id", cu_id).and().eq("tabname", this.C.getName()).and().eq("tid",id);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (list.size() > 0) {
			Sys sys = list.get(0);
			// A row with id 0 or below is left untouched and no new row is created.
			if (sys.id > 0 ) {
				try
	            {
	                sys.txt   = s;
	      			SysDAO.update(sys);
	            }
	            catch (SQLException e)
	            {
	                e.printStackTrace();
	            }    	
			}
		}
		else {
			Sys sys = new Sys();
			sys.cu_id = cu_id;
			sys.tid = id;
			sys.tabname = this.C.getName();
			sys.txt = s;
			try
            {
      			SysDAO.create(sys);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }  
		}
    }
    
    /**
     * Concatenates the searchFilds values in order and strips all whitespace, e.g. "ab c" and "12
     * 3" give "abc123".
     */
    public String GetSearchFullTxt() {
    	StringBuffer s = new StringBuffer();
    	for (String fild:vo.searchFilds) {
    		s.append(vo.getval(fild));
        }
    	return s.toString().replaceAll("\\s+", "");
    }
    /**
     * When a log already exists, a field is kept or updated while its current value differs from
     * the logged value (or the log has none for it), and removed once they match again. When there
     * is no log, every sync field is recorded. If the stored log fails to parse, logJson stays null
     * and the loop throws NullPointerException.
     */
    public JSONObject GetSyncDiffLog() {
    	 JSONObject logJson = null;
    	 if (this.vo.log.length() > 0) {
    		 try {
				logJson = new JSONObject(vo.log);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		        // A field missing from the log makes getString throw, leaving val null;
		        // equals(null) is false, so the field is added. Example: log {"a":"1"} with a now
		        // "2" keeps "2"; with a back at "1", the key is removed.
		        for (String fild : this.vo.syncFilds) {
		        	String val = null;
		        	try
		            {
		        		val = logJson.getString(fild);
		            }
		            catch (JSONException e1)
		            {
		                e1.printStackTrace();
		            }
		        	if (!this.vo.getval(fild).toString().equals(val)) {
		        		try
		                {
		        			logJson.put(fild,this.vo.getval(fild).toString());
		                }
		                catch (JSONException e)
		                {
		                    e.printStackTrace();
		                }
		        	}
		        	else {
		        		logJson.remove(fild);
		        	}
		        }
		        return logJson;
	    	 
    	 }
    	else {
	         // With no log, a full snapshot of every sync field is taken.
	         logJson = new JSONObject();
	        for (String fild : this.vo.syncFilds) {
	        	try
                {
	        		logJson.put(fild,this.vo.getval(fild).toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
	        }
    	}
        return logJson;
    }
    
    public Boolean dbChkDel() {
    	
    	return true;
    }
    
    // Records never synced are removed for good; synced ones are only flagged as deleted.
    public void dbDelete() {
    	
    	if (this.vo.sid == 0) {
			this.dbRealDelete();
    	}
    	else {
    		this.dbRecyDelete();
    	}
    }
    
    /**
     * Removes the matching Sys row first, then the record by id through this.Dao, which must
     * already be set.
     */
    public void dbRealDelete() {
    	
    	Dao<Sys,Integer> SysDAO = sysDao();
    	List<Sys> list = null;
    	QueryBuilder<Sys, Integer> qb = SysDAO.queryBuilder();
    	try {
			qb.where().eq("cu_id", cu_id).and().eq("tabName",this.C.getName()).and().eq("tid", id);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	try
        {
    		if (list.size() > 0) {
    			Sys sys = list.get(0);
    			SysDAO.delete(sys);
    		}
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        } 
        try {
			Dao.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Only a record not yet flagged gets df and mst set to 1 and a new mt; the Sys row is flagged
     * in either case.
     */
    public void dbRecyDelete() {
    	Dao<?,Integer> DAO = instanseDao( CONT,C, DB_NAME);
    	if (this.vo.df == 0 )
    	{
    		this.vo.df = 1;
    		this.vo.mst = 1;
    		this.vo.mt = Long.toString((new Date()).getTime()/1000);
    		try
            {
                ((Dao) DAO).update(vo);
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
    	}
        Dao<Sys,Integer> SysDAO = sysDao();
    	List<Sys> list = null;
    	QueryBuilder<Sys, Integer> qb = SysDAO.queryBuilder();
    	try {
			qb.where().eq("cu_id", cu_id).and().eq("tabName",this.C.getName()).and().eq("tid", id);
			list = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (list.size() > 0) {
			Sys sys = list.get(0);
			sys.df = 1;
			try
	        {
				SysDAO.update(sys);
	        }
	        catch (SQLException e)
	        {
	            e.printStackTrace();
	        }
		}
    }
    
    
      @Override
      public void close() {
              // Clears the shared state as well, including the static DB_NAME and the errs and
              // wars lists, so a later instance starts from defaults.
              super.close();
              this.dbInit();
              CONT = null;
              this.C = null;
              DB_NAME = "test.db";
              Dao = null;
      }
      
      /**
       * Creates all four entity tables if absent; a failure is logged and not rethrown.
       */
      @Override
      public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource)
      {
          try
          {
                 TableUtils.createTableIfNotExists(connectionSource, Action.class);
                 TableUtils.createTableIfNotExists(connectionSource, Customer.class);
                 TableUtils.createTableIfNotExists(connectionSource, Memday.class);
                 TableUtils.createTableIfNotExists(connectionSource, Sys.class);
          }
          catch (SQLException e)
          {
              Log.e(XTBaseDAO.class.getName(), "创建数据库失败", e);
              e.printStackTrace();
          }

      }
      /**
       * Does nothing, so raising DB_VERSION leaves existing tables as they are.
       */
      @Override
      public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
      {
      }
}
