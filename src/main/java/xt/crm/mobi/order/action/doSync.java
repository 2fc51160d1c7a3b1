/*
 * Runs a sync against the configured api_url, turns the reply into a flat result {ok, err_msg,
 * type "sync"} and posts it to a Handler. Codes below 10 stop the sync-error alarm and codes from
 * 21 to 29 start it; other codes leave the alarm as it is.
 */
package xt.crm.mobi.order.action;

import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.order.service.UniversalService;
import xt.crm.mobi.order.tool.Alarm;
import xt.crm.mobi.order.tool.BaseSP;

/**
*
* 同步数据.
*/
public class doSync extends BaseAction {

	@Override
	public void actionRun(Object... args) {
		
		BaseSP bSP = new BaseSP(ctrler);
		Handler mHandler=ctrler.mHandler;
		// A non-null args[0] replaces the controller's handler, both for the sync call and for the
		// final message.
		if(args.length>0&&args[0]!=null){
			mHandler=(Handler)args[0];
		}
		JSONObject res=UniversalService.sync(ctrler.getCurrentActivity(),ctrler.getSystemProperty("api_url"), bSP.sp,mHandler);
		// If "ok" cannot be read, ok stays 0 and err_msg stays empty, so the alarm check below
		// treats the run as below 10.
		int ok=0;
		System.out.println("同步返回+"+res.toString());
		String err_msg="";
		try {
			ok=res.getInt("ok");
			System.out.println("ok "+ok);
			// For codes 27 and 24, and for the plain local messages (23, 25, 29, 30, a failed request),
			// err_msg is a plain string; otherwise it is parsed as a JSON array and numbered, e.g.
			// ["a","b"] gives "1、a\n2、b\n".
			if(ok==27||ok==24||!res.getString("err_msg").startsWith("[")){
				err_msg=res.getString("err_msg");
			}else{
				JSONArray jserrs=new JSONArray(res.getString("err_msg"));
				System.out.println("length  "+jserrs.length());
				for(int i=0;i<jserrs.length();i++){
					err_msg+=(i+1)+"、"+jserrs.get(i)+"\n";
				}
				System.out.println("结果--"+err_msg);
			}
			
		} catch (JSONException e) {
		}
		try {
			// A fresh object replaces the reply, so only these three keys reach the handler, and
			// ok is sent as a string.
			res=new JSONObject();
			res.put("ok", String.valueOf(ok));
			res.put("err_msg", err_msg);
			res.put("type", "sync");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(ok<10){
			Alarm.StopSyncErrAlarm(ctrler.getCurrentActivity());
		}else if(ok<30&&ok>20){
			Alarm.SyncErrAlarm(ctrler.getCurrentActivity());
		}
		System.out.println("输出res "+res.toString());
		Message msg=mHandler.obtainMessage();
		msg.obj=res;
		msg.sendToTarget();
		
	}

}
