/*
 * Carries out one account operation chosen by the name in params[0] and posts the resulting JSON
 * to the controller's handler. External storage must be present, then a network test must pass,
 * before the name is dispatched to AccountService for register, login, password change, logout or
 * phone binding. The image cache path and BaseSP settings are built once and handed to whichever
 * service needs them.
 */
package xt.crm.mobi.order.action;

import android.os.Environment;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseAction;
import xt.crm.mobi.o.util.FileUtil;
import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.o.util.WifiUtil;
import xt.crm.mobi.order.service.AccountService;
import xt.crm.mobi.order.tool.Alarm;
import xt.crm.mobi.order.tool.BaseSP;

public class doAccount extends BaseAction {
	
	@Override
	public void actionRun(Object... params) {
		JSONObject res = new JSONObject();// 返回消息
		String name = (String) params[0];// 执行动作名
		BaseSP BSP = new BaseSP(ctrler);// 配置文件
		String path = Environment.getExternalStorageDirectory()
				+ ctrler.getSystemProperty("picpath");// 图片缓存路径
		// Without external storage no operation runs, not even the one-off user, and the posted
		// result is this failure JSON.
		if (!FileUtil.isSD()) {
			try {
				res = new JSONObject("{\"ok\":\"0\",\"err_msg\":\"请检查您的SD卡后再试\"}");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// The name checks below run only when the connection test returns "ok"; a name
			// matching none of them leaves res as an empty JSONObject.
			if (WifiUtil.HttpTest(ctrler.getCurrentActivity()).equals("ok")) {
				if (name.equals("register"))// 用户注册
				{
					res = AccountService.reg(ctrler.getSystemProperty("api_url"), path,  BSP,  ctrler.getCurrentActivity());
				}
				if (name.equals("login")) {// 用户登录
					String user = (String) params[1];
					String pass = (String) params[2];
					String t = (String) params[3];
					System.out.println(t + "  " + user);
					JSONObject phoneinfo = new JSONObject();
					try {
						phoneinfo = new JSONObject("{\"imei\":\"1234567891\"}");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					res = AccountService.LoginAuth(ctrler.getSystemProperty("api_url"), user, pass,t, path, phoneinfo, BSP, ctrler.getCurrentActivity());
					try {
						// getString throws if ok or type is missing; that is caught here, so the
						// alarm sync is simply skipped.
						if (res.getString("ok").equals("1")&& res.getString("type").equals("login")) {
							//同步闹钟
							Alarm.SyncAlarm(ctrler.getCurrentActivity());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (name.equals("setpass"))// 设置密码
				{
					// The new password is hashed from the trimmed, lower-cased input plus a fixed
					// suffix; the old one is the value stored under pass.
					String newpass=MD.getMD5Str((((String) params[1]).trim().toLowerCase()+"xpwd"));
					String oldpass=BSP.sp.getString("pass", "");
					res = AccountService.setPasswd(ctrler.getSystemProperty("api_url"), BSP.sp.getString("uid", "")+"", oldpass,
							newpass, BSP);
				}
				if (name.equals("changepwd"))// 修改密码
				{
					String newpass=MD.getMD5Str((((String) params[1]).trim().toLowerCase()+"xpwd"));
					String oldpass=BSP.sp.getString("pass", "");
					res = AccountService.setPasswd(ctrler.getSystemProperty("api_url"), BSP.sp.getString("uid", "")+"", oldpass,
							newpass, BSP);
				}
				if (name.equals("logout"))// 用户退出
				{
					res = AccountService.LogOut(BSP);
					if (res.optString("ok").equals("1")) {
						Alarm.StopSyncAlarm(ctrler.getCurrentActivity());
					}
				}
				if (name.equals("bind"))// 用户绑定手机号
				{
					String phone = (String) params[1];
					res = AccountService.Bind(ctrler.getSystemProperty("api_url"), phone, BSP);
				}
			} else {
				try {
					res = new JSONObject("{\"ok\":\"0\",\"err_msg\":\"请查看您的网络\"}");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// This sits outside the network check, so a one-off user is created even when the
			// connection test failed, replacing the offline error.
			if (name.equals("tiyan")) // 生成一次性用户
			{
				res = AccountService.CretaOnceUser(BSP, ctrler.getCurrentActivity(), path);
			}
		}
		// The result goes to ctrler.mHandler whatever the name was.
		Message msg = ctrler.mHandler.obtainMessage();
		msg.obj = res;
		msg.sendToTarget();
	}
}
