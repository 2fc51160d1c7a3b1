/*
 * Sends the sync requests: lock, unlock and a per-table fetch, each as a GET through HttpUtil with
 * Unix-seconds "st". lock sends the stored uid, pass and pid from the given SharedPreferences,
 * while unlock and get send a seid.
 */
package xt.crm.mobi.order.remoapi;

import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import xt.crm.mobi.o.util.HttpUtil;

public class SyncRemoAPI {
	public JSONObject lock(SharedPreferences sp,String api_url){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("url",api_url);
		map.put("key", "sync.lock");
		map.put("st", Long.toString(new Date().getTime() / 1000));
		// A missing uid or pass is sent as an empty string, and a missing pid as "0".
		map.put("uid", sp.getString("uid",""));
		map.put("pass", sp.getString("pass",""));
		map.put("pid", sp.getString("pid","0"));
		return HttpUtil.baseGet(map);
	}
	
	public JSONObject unlock(String api_url,String seid){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("url",api_url);
		map.put("key", "sync.unlock");
		map.put("st", Long.toString(new Date().getTime() / 1000));
		// Appending "" turns a null seid into the text "null" rather than throwing.
		map.put("seid", seid+"");	
		return HttpUtil.baseGet(map);
	}
	
	public JSONObject get(SharedPreferences sp,String api_url,String table,String seid){
	 		JSONObject jsono=new JSONObject();
 		HashMap<String, String> map = new HashMap<String, String>();		
		map.put("url",api_url);
		// The action name is the table name plus ".get", so one method serves every table.
		map.put("key", table+".get");
		map.put("st", Long.toString(new Date().getTime() / 1000));
		map.put("seid", seid+"");	
		map.put("ls_stamp", sp.getString("sync_stamp", "0")); // 上次同步的时间戳，默认为0
	System.out.println("上传  "+map.toString());
		jsono=HttpUtil.baseGet(map);
		System.out.println(jsono.toString());
		return jsono;
	
		}
	

}
