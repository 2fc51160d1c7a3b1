/*
 * Wraps the Ctrler's SharedPreferences. The constructor copies the known settings into public
 * fields once, and the set methods write single keys straight to storage with commit. The fields
 * are snapshots: set does not update them, and a new BaseSP is needed to see stored changes. The
 * selecter methods read these fields to choose the next screen through ctrler.jumpTo, then play
 * the opening animation.
 */
package xt.crm.mobi.order.tool;

import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.WifiUtil;
import xt.crm.mobi.order.activity.FirstPage;
import xt.crm.mobi.order.activity.LoginPage;
import xt.crm.mobi.order.activity.RegPage;
import xt.crm.mobi.order.activity.SerachCustPage;
import xt.crm.mobi.order.activity.SetPassPage;

/**
 * @className: BaseSP
 * @description: 基础SharedPreferences
 */
public class BaseSP {
	
	public SharedPreferences sp = null;
	public Ctrler ctrler;
	public String DBName = "zddb.db";
	/**
	 * Each JSON field starts as an empty object, but the constructor replaces it with get(), which
	 * gives null if the stored text is malformed.
	 */
	public JSONObject isCust = new JSONObject();
	public int userarea = 0;
	public JSONObject area = new JSONObject();
	public JSONObject areauser = new JSONObject();
	public JSONObject areapid = new JSONObject();
	public int once = 0;
	public int txl_id = 0;
	public int year ;
	public int month ;
	public String user;
	public String binduser;
	public String pass;
	public String uid;
	public String pid = "0";
	public int user_status = 0;
	public JSONObject mark_json = new JSONObject();
	public int backup = 0;
	public String backup_time = "";
	public int backup_iswifi = 0;
	public String mb_email;
	public String mb_sms;
	public String sync_time;
	public String weather;
	public String weather_date;
	public String sms_date;
	public int sendSms;
	public int missAlert;
	
	/**
	 * Requires _ctrler.sp to be set. sendSms and missAlert default to 1 when absent, and every
	 * other int setting defaults to 0.
	 */
	public BaseSP(Ctrler _ctrler) {
		sp = _ctrler.sp;
		ctrler = _ctrler;
		isCust = get("isCust");
		DBName = sp.getString("DBName", "zddb.db");
		areapid = get("areapid");
		area = get("area");
		areauser = get("areauser");
		userarea = sp.getInt("userarea", 0);
		once = sp.getInt("once", 0);
		user_status = sp.getInt("user_status", 0);
		user = sp.getString("user", "");
		binduser = sp.getString("binduser", "");
		pass = sp.getString("pass", "");
		// "0" means no uid or pid, and the alarm and navigation code test against that default.
		uid = sp.getString("uid", "0");
		pid = sp.getString("pid", "0");
		txl_id = sp.getInt("txl_id", 0);
		mark_json = get("mark_json");
		backup = sp.getInt("backup", 0);
		backup_time = sp.getString("backup_time", "");
		backup_iswifi = sp.getInt("backup_iswifi", 0);
		mb_email = sp.getString("mb_email", "");
		mb_sms = sp.getString("mb_sms", "");
		sync_time = sp.getString("sync_time", "");
		weather = sp.getString("weather", "");
		weather_date = sp.getString("weather_date", "");
		sms_date = sp.getString("sms_date", "");
		sendSms = sp.getInt("sendSms", 1);
		missAlert = sp.getInt("missAlert", 1);
		year = sp.getInt("year", 0);
		month = sp.getInt("month", 0);
	}
	
	/**
	 * 赋值-String
	 * 
	 * @param key
	 * @param val
	 */
	public void set(String key, String val) {
		// commit writes synchronously, and each call opens its own editor, so several set calls
		// make separate writes.
		sp.edit().putString(key, val).commit();
	}
	
	/**
	 * 赋值-int
	 * 
	 * @param key
	 * @param val
	 */
	public void set(String key, int val) {
		sp.edit().putInt(key, val).commit();
	}
	
	/**
	 * 赋值-JSONObject
	 * @param key
	 * @param val
	 */
	public void set(String key, JSONObject val) {
		// Stored as the object's JSON text and read back through get.
		sp.edit().putString(key, val.toString()).commit();
	}
	
	/**
	 * 取值-JSON
	 * @param key
	 */
	public JSONObject get(String key) {
		JSONObject res = null;
		try {
			// A missing key falls back to "{}" and returns an empty object; stored text that isn't
			// valid JSON is logged and returns null.
			res = new JSONObject(sp.getString(key, "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public void startSelecter(){
		// A fresh state (empty area, once 0, userarea 0, user_status 0) goes to FirstPage. A
		// positive userarea loads customers and opens the search page. Otherwise, with no saved
		// user, uid or password, login opens. If no case matches there is no jump, but the
		// animation still runs.
		if(area.length() == 0 && once == 0 && userarea == 0 && user_status == 0) ctrler.jumpTo(FirstPage.class);
		else if(userarea > 0){
			
            ctrler.doAction("order.action.doCustomer", "action");
            // once changes only in this object and is not written back to storage.
            once = 1;
            ctrler.jumpTo(SerachCustPage.class);
            // The version-check broadcast is sent only when a current context exists and
            // WifiUtil.HttpTest returns "ok".
            if(Ctrler.currentContext != null && WifiUtil.HttpTest(Ctrler.currentContext).equals("ok")){
		        Intent i = new Intent("xt.crm.mobi.upapk.z.broadcast.VersionCheckReceiverOrder");
		        Ctrler.currentActivity.sendBroadcast(i); 
            }
            System.out.println("应经发送广播了--------");
		}
		else if(userarea == 0 && user.equals("") && uid.equals("0") && pass.equals("") && user_status == 0) ctrler.jumpTo(LoginPage.class);
		Anim.activityStar(ctrler);
	}
	@Deprecated
	public void regSelecter(){
		// user_status 0, 1 and 2 lead to registration, password setup and login respectively;
		// login is chosen only while pid is still "0".
		if(user_status == 0) ctrler.jumpTo(RegPage.class);
		else if(user_status == 1) ctrler.jumpTo(SetPassPage.class);
		else if(user_status == 2 && "0".equals(pid)) ctrler.jumpTo(LoginPage.class);
		Anim.activityStar(ctrler);
	}
	
	public void loginSelecter(int isMerge){
		// A pid other than "0" leads to the search page: directly when isMerge is 1 or once is 0,
		// and after a customer reload through doAction otherwise.
		if(!"0".equals(pid)){
			if(isMerge == 1){
				ctrler.jumpTo(SerachCustPage.class);
			}
			else if(once == 0) ctrler.jumpTo(SerachCustPage.class);
			else {
				ctrler.doAction("order.action.doCustomer", "action");
				ctrler.jumpTo(SerachCustPage.class);
			}
		}  else 		ctrler.jumpTo(LoginPage.class);
		Anim.activityStar(ctrler);
	}
	
}
