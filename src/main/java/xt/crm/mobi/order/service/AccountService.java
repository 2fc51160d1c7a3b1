/*
 * Keeps local account "slots" in BaseSP preferences as JSON maps keyed by a 1-based slot number
 * string: "area" maps each slot to a uid, "areapid" to a pid and "areauser" to a user name, while
 * the int "userarea" selects the current slot. Login, registration, password and bind calls go to
 * RemoAPI, and on success the methods rewrite these maps and the current uid, pass, pid, user and
 * user_status. New slots get a UserDAO record and a directory from dbname with "{number}" replaced
 * by the slot number. Each method returns a small JSON result, or an empty object when an
 * exception is caught early.
 */
package xt.crm.mobi.order.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.Debuger;
import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.order.bean.UserInfo;
import xt.crm.mobi.order.dao.UserDAO;
import xt.crm.mobi.order.remoapi.RemoAPI;
import xt.crm.mobi.order.tool.BaseSP;

public class AccountService 
{
	/**
	 * A slot is created only when the "area" map is empty. In that case the result has ok "1".
	 * Otherwise an empty JSONObject is returned, so the caller can tell from the missing "ok" that
	 * nothing was created.
	 */
	public static JSONObject CretaOnceUser(BaseSP bSP,Context Con_temp,String dbname)
	{
		JSONObject result_obj = new JSONObject();
		try{
			JSONObject userarea = bSP.get("area");
			if(userarea.length() <= 0)
			{		
				AccountService.init_sp(bSP);
				AccountService.CreatDB(Con_temp);
				AccountService.useFile(dbname,bSP);
				result_obj = new JSONObject("{\"ok\":\"1\",\"err_msg\":\"\",\"type\":\"tiyan\"}");
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return result_obj;
	}
	public static void init_sp(BaseSP bSP)
	{
		try{
			// userarea is incremented first so that the puts below use the new slot. For example,
			// userarea 0 becomes 1 and area becomes {"1":0}. The new number comes from userarea,
			// not from area.length().
			bSP.set("userarea", (bSP.sp.getInt("userarea", 0)+1));
			JSONObject userarea = bSP.get("area");
			userarea.put((bSP.sp.getInt("userarea", 0))+"", 0);
			bSP.set("area", userarea.toString());
			
			JSONObject areapid = bSP.get("areapid");
			areapid.put((bSP.sp.getInt("userarea", 0))+"", 0);
			bSP.set("areapid", areapid.toString());
			
			// areauser is read and written back unchanged, so the new slot gets no user name
			// entry.
			JSONObject areauser = bSP.get("areauser");
			
			bSP.set("areauser", areauser.toString());
			// Clears the current credentials and sets user_status 0 for the fresh slot.
			bSP.set("user","");
			bSP.set("uid","0");
			bSP.set("pass","");
			bSP.set("pid","0");
			bSP.set("user_status", 0);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	public static void CreatDB(Context Con_temp)
	{
		// Adds a default UserInfo record through UserDAO for the slot now selected.
		UserDAO Uinfodao = new UserDAO(Con_temp);
		UserInfo o = new UserInfo();
		Uinfodao.add(o);
	}	
	/**
	 * Returns true only when external storage is mounted. In that case it puts the current slot
	 * number into "{number}" and creates the directory if it is missing; slot 2 with
	 * "/x/{number}/" gives "/x/2/". The flag depends only on the mount state, not on the mkdirs
	 * result.
	 */
	public static boolean useFile(String dbname,BaseSP bSP)
	{
		boolean use_flag = false;
		String status = Environment.getExternalStorageState();
        //判断是否存在SD卡
        if(status.equals(Environment.MEDIA_MOUNTED))
        {
        	dbname = dbname.replace("{number}",bSP.sp.getInt("userarea", 0)+"");
            File file = new File(dbname);
            if(!file.exists())
            {
                file.mkdirs();
            }
            use_flag = true;
        }
        return use_flag;
	}
	public static JSONObject LoginAuth(String login_url, String login_uid,String login_pass,String login_flag,String dbname,JSONObject pinfo,BaseSP bSP,Context Con_temp)
	{
		JSONObject result_obj = new JSONObject();
		boolean auto_flag = false;
		
		String pid = "0";
		JSONObject area = bSP.get("area");
		JSONObject areapid = bSP.get("areapid");
		JSONObject areauser = bSP.get("areauser");
		// If uid and pass are both empty, this is an automatic login from the stored credentials.
		// auto_flag set here later stops a new slot from being opened.
		if(login_uid.length() == 0 && login_pass.length() == 0)
		{
			login_uid = bSP.sp.getString("uid","");
			login_pass = bSP.sp.getString("pass","");
			pid = bSP.sp.getString("pid","0");
			auto_flag = true;
		}
		if(pid.equals("0"))
		{
			if(area.length() >0)
			{
				try{
					// Scans slots 1..area.length() for the uid. There is no break, so the last
					// match wins. Slots must be numbered without gaps, because a missing key
					// throws and ends the scan.
					for(int i=1;i <= area.length();i++)
					{
						if(area.getString(i+"").equals(login_uid))
						{
							pid = areapid.getString(i+"");
						}
					}
				}catch(JSONException e1){
					e1.printStackTrace();
				}
			}
		}
		if(pid.equals("0"))
		{
			if(areauser.length() >0)
			{
				try{
					// This second pass matches login_uid against stored user names, so a user name
					// can also resolve the pid. The bound is still area.length().
					for(int i=1;i <= area.length();i++)
					{
						if(areauser.optString(i+"").equals(login_uid))
						{
							pid = areapid.getString(i+"");
						}
					}
				}catch(JSONException e1){
					e1.printStackTrace();
				}
			}
		}
		try {
			RemoAPI RemoObj = new RemoAPI();
			// The pid sent to the server stays "0" when no slot matched.
			result_obj = RemoObj.Login(login_url,login_uid,login_pass,pid,pinfo);
			System.out.println(" ----- "+result_obj);
			String login_parmer = "";
			login_parmer = login_uid;
			Log.i("login_parmer", login_parmer+"!!"+pid);
			
			String loginresult=result_obj.toString();
	        Debuger.d("login_result",loginresult);
			if(result_obj.getInt("ok") == 1)
			{	
				String res_uid = result_obj.getString("uid");
				String res_user = result_obj.getString("user");
				String areapid_temp = result_obj.getString("pid");
				boolean login_to_area_flag = false;
				int login_to_area = 0;
				// Looks for a slot whose uid and pid both equal the response. The next loop may
				// replace that choice with a slot matched by user name. Swallowed exceptions
				// simply end a search.
				try{
					for(int i=1;i <= area.length();i++)
					{
						if(area.getString(i+"").equals(res_uid))
						{
							if(areapid.getString(i+"").equals(areapid_temp))
							{
								login_to_area = i;
								login_to_area_flag = true;
								break;
							}
						}
					}
				}catch(Exception e)
				{}
				try{
					for(int i=1;i <= area.length();i++)
					{
						if(res_user.length() >0)
						{
							if(areauser.optString(i+"").equals(res_user))
							{
								if(areapid.getString(i+"").equals(areapid_temp))
								{
									login_to_area = i;
									login_to_area_flag = true;
									break;
								}
							}
						}
					}
				}catch(Exception e)
				{}
				if(login_to_area_flag == true)
				{
					// A matched slot becomes the current one.
					if(bSP.sp.getInt("userarea", 0) != login_to_area)
					{
						bSP.set("userarea", login_to_area);
					}
				}else
				{
					// flag holds the current slot's area value; 0 means the slot still holds the
					// value init_sp put there.
					int flag=-1;
					try{	
						if(area.length() >0){ flag=area.getInt((bSP.sp.getInt("userarea", 0))+""); } }catch(JSONException e){
						e.printStackTrace();
					}
					// && binds tighter than ||, so the current slot is reused in two cases. The
					// first is login_flag "1" while slot 1 is current and still holds 0. The
					// second is auto_flag alone. Any other case opens slot area.length()+1 with
					// its own record and directory.
					if(login_flag.equals("1") && area.length() >0 && bSP.sp.getInt("userarea", 0) ==1&&flag==0 ||auto_flag==true)
					{
						// DO NOTHING
					}else
					{
						bSP.set("userarea", area.length()+1);
						AccountService.CreatDB(Con_temp);
						AccountService.useFile(dbname,bSP);	
					}
					// Writes the response uid and pid into the slot that is now current.
					area.put((bSP.sp.getInt("userarea", 0))+"", result_obj.getString("uid"));
					bSP.set("area", area.toString());
					
					
					areapid.put((bSP.sp.getInt("userarea", 0))+"", result_obj.getString("pid"));
					bSP.set("areapid", areapid.toString());
				}
				// A non-empty user name gives user_status 3 and is stored in areauser; otherwise
				// user_status is 2 and user is cleared.
				if(result_obj.getString("user").length()>0)
				{
					bSP.set("user", result_obj.getString("user"));
					bSP.set("user_status", 3);
					areauser.put((bSP.sp.getInt("userarea", 0))+"", result_obj.getString("user"));
					bSP.set("areauser", areauser.toString());
				}
				else
				{
					bSP.set("user","");
					bSP.set("user_status", 2);
				}
				bSP.set("pass",login_pass);
				bSP.set("uid",result_obj.getString("uid"));
				bSP.set("pid",result_obj.getString("pid"));
				// The server response is replaced by a compact result that echoes login_flag as
				// "t".
				result_obj = new JSONObject("{\"ok\":\"1\",\"type\":\"login\",\"t\":\""+login_flag+"\"}");
			}else
			{
				// substring(2, len-2) cuts two characters from each end of err_msg. An err_msg
				// shorter than 4 characters throws, and the caught exception leaves the raw server
				// response as the result.
				result_obj = new JSONObject("{\"ok\":\"0\",\"err_msg\":\""+result_obj.getString("err_msg").substring(2, result_obj.getString("err_msg").length()-2)+"\",\"type\":\"login\"}");
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return result_obj;
	}
	
	/**
	 * Resolves the pid the same way as LoginAuth, but without the stored-credential fallback. It
	 * changes no preferences and returns the server response as is.
	 */
	public static JSONObject LoginBind(String login_url, String login_uid,String login_pass,JSONObject pinfo,BaseSP bSP,Context Con_temp)
	{
		JSONObject result_obj = new JSONObject();
		
		String pid = "0";
		JSONObject area = bSP.get("area");
		JSONObject areapid = bSP.get("areapid");
		JSONObject areauser = bSP.get("areauser");
		System.out.println("pid----login---"+pid+"  "+areapid.toString()+"  "+area.toString());
		if(pid.equals("0"))
		{
			if(area.length() >0)
			{
				try{	
					for(int i=1;i <= area.length();i++)
			    	{
						if(area.getString(i+"").equals(login_uid))
						{
							pid = areapid.getString(i+"");
						}
					}
				}catch(JSONException e1){
					e1.printStackTrace();
				}
			}
		}
		System.out.println("pid----login---"+pid+"  "+areauser.toString());
		if(pid.equals("0"))
		{
			if(areauser.length() >0)
			{
				try{	
					for(int i=1;i <= area.length();i++)
			    	{
						if(areauser.optString(i+"").equals(login_uid))
						{
							pid = areapid.getString(i+"");
						}
					}
				}catch(JSONException e1){
					e1.printStackTrace();
				}
			}
		}
		System.out.println("pid----login---"+pid+"  "+login_uid+"  "+pid+"  "+pinfo);
		try {
			RemoAPI RemoObj = new RemoAPI();
			result_obj = RemoObj.Login(login_url,login_uid,login_pass,pid,pinfo);
			System.out.println(" ----- "+result_obj);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result_obj;
	}
	
	
	public static JSONObject reg(String reg_url,String dbname,BaseSP bSP,Context Con_temp)
	{
		JSONObject result_obj = new JSONObject();
		int ok = -1;
		RemoAPI RemoObj = new RemoAPI();
		
		String reg_uid = "13000000000";
		// The password is MD.getMD5Str of the first four characters of markuser(), lowercased,
		// plus a fixed suffix. It is stored as "pass" on success.
		String reg_pass = MD.getMD5Str(RemoObj.markuser().substring(0,4).trim().toLowerCase()+"xpwd");
		try {
				result_obj = RemoObj.Reg(reg_url,reg_uid,reg_pass);
				Log.i("reg_result", result_obj.toString());
				// ok stays -1 if the request or parsing throws, which sends the flow to the
				// failure branch.
				ok = result_obj.getInt("ok");
		}catch(Exception e){
			e.printStackTrace();
		}
		System.out.println("ok  "+ok);
		if(ok == 1)
		{
			JSONObject userarea = bSP.get("area");
			Log.i("areaJson", userarea.toString());
			int flag=-1;
			if(userarea.length() >0)
			{
				try{	
					Log.i("areaJsonSS", (bSP.sp.getInt("userarea", 0))+"");
					// The current slot's value is read only when userarea is nonzero.
					if(bSP.sp.getInt("userarea", 0)!= 0) {flag= userarea.getInt((bSP.sp.getInt("userarea", 0))+"");}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			//未配置状态
			if(userarea.length() >0 && bSP.sp.getInt("userarea", 0) ==1&&flag==0)
			{		
				// Slot 1 is reused while it still holds 0 from init_sp. Only area, uid, user, pass
				// and status are set; areapid and pid are left as they were.
				try {
					userarea.put((bSP.sp.getInt("userarea", 0))+"", result_obj.getString("uid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bSP.set("area", userarea.toString());
				bSP.set("user_status", 1);
				try {
					bSP.set("uid", result_obj.getString("uid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bSP.set("user", "");
				bSP.set("pass",reg_pass);
			}else
			{		
				// Any other case opens slot area.length()+1 with pid 0, a UserDAO record and a
				// directory.
				bSP.set("userarea", (userarea.length()+1));
				try {
					userarea.put((bSP.sp.getInt("userarea", 0))+"", result_obj.getString("uid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bSP.set("area", userarea.toString());
			
				JSONObject areapid = bSP.get("areapid");
				try {
					areapid.put((bSP.sp.getInt("userarea", 0))+"", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bSP.set("areapid", areapid.toString());
				bSP.set("user_status", 1);
				try {
					bSP.set("uid", result_obj.getString("uid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				bSP.set("user", "");
				bSP.set("pass",reg_pass);
				bSP.set("pid","0");
			
				AccountService.CreatDB(Con_temp);
				AccountService.useFile(dbname,bSP);	
			}	
			try {
				result_obj = new JSONObject("{\"ok\":\"1\",\"err_msg\":\"\",\"type\":\"reg\"}");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else
		{
			try {
				System.out.println( result_obj.toString());
				System.out.println( result_obj.getString("err_msg"));
				// On failure the server err_msg is copied without the trimming done in LoginAuth.
				result_obj = new JSONObject("{\"ok\":\"0\",\"err_msg\":\""+result_obj.getString("err_msg")+"\",\"type\":\"reg\"}");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result_obj;
	}
	
	public static JSONObject setPasswd(String reg_url,String uid,String old_passwd,String passwd,BaseSP bSP)
	{
		JSONObject result_obj = new JSONObject();
		RemoAPI RemoObj = new RemoAPI();
		try{
			result_obj = RemoObj.ChangePwd(reg_url,uid,old_passwd,passwd);
			Log.i("setpass_result", result_obj.toString());
			// On success user_status becomes 2 and the new password replaces "pass"; on failure
			// only an error result is built.
			if(result_obj.getInt("ok") == 1)
			{	
				bSP.set("user_status", 2);
				bSP.set("pass", passwd);
				result_obj = new JSONObject("{\"ok\":\"1\",\"type\":\"setpass\"}");
			}else
			{
				result_obj = new JSONObject("{\"ok\":\"0\",\"err_msg\":\""+result_obj.getString("err_msg")+"\",\"type\":\"setpass\"}");
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return result_obj;
	}
	public static JSONObject Bind(String bind_url,String bind_phone,BaseSP bSP)
	{
		JSONObject result_obj = new JSONObject();
		RemoAPI RemoObj = new RemoAPI();
		// The call uses the stored uid, pass and user. It sits outside the try, so its exceptions
		// reach the caller.
		result_obj = RemoObj.Bind(bind_url,bSP.sp.getString("uid",""),bSP.sp.getString("pass",""),bind_phone,bSP.sp.getString("user",""));
		Log.i("Bind_result", result_obj.toString());
		try {
			if(result_obj.getInt("ok") ==1)
			{
				result_obj = new JSONObject("{\"ok\":\"1\",\"type\":\"bind\"}");
			}else
			{
				result_obj = new JSONObject("{\"ok\":\"0\",\"err_msg\":\""+result_obj.getString("err_msg")+"\",\"type\":\"bind\"}");
			}
		}catch (JSONException e) {
				e.printStackTrace();
		}
		return result_obj;
	}
	public static JSONObject LogOut(BaseSP bSP)
	{
		JSONObject result_obj = new JSONObject();
		try{
			JSONObject area = bSP.get("area");
			// A current slot holding 0 cannot be logged out. If userarea has no key in area,
			// getInt throws and an empty object is returned.
			if(area.getInt((bSP.sp.getInt("userarea", 0))+"") == 0)
			{
				result_obj = new JSONObject("{\"ok\":\"0\",\"err_msg\":\"当前在试用，不能退出\",\"type\":\"logout\"}");
			}else
			{		
				// Clears the selection, credentials and sync markers but keeps the slot maps, so
				// later logins can find the slot again.
				bSP.set("userarea", 0);
				bSP.set("user", "");
				bSP.set("uid","0");
				bSP.set("pass", "");
				bSP.set("pid", "0");
				bSP.set("user_status", 0);
				bSP.set("sync_time", "");
				bSP.set("sync_stamp", "0");
				// A UserDAO is built on Ctrler.currentContext and closed right away.
				UserDAO uuse=new UserDAO(Ctrler.currentContext);
				uuse.close();
				result_obj = new JSONObject("{\"ok\":\"1\",\"err_msg\":\"注销成功\",\"type\":\"logout\"}");
			}
		}catch(JSONException e){
			 e.printStackTrace();
		}
		return result_obj;
	}
	/**
	 * Works on raw SharedPreferences using two separate commits. The password is saved on success,
	 * and user_status is raised to 2 only when it was 1.
	 */
	public static void changPasswd(String url , String newPasswd, SharedPreferences sp){
		RemoAPI remo = new RemoAPI();
		try {
			JSONObject result_obj = remo.ChangePwd(url, sp.getString("uid", null), sp.getString("pass", null), newPasswd);
			if(result_obj.getInt("ok") == 1){
				sp.edit().putString("pass", newPasswd).commit();
			}
			if(result_obj.getInt("ok") == 1 && sp.getInt("user_status", -1) == 1){
				sp.edit().putInt("user_status", 2).commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
