/*
 * Wraps the app's remote calls: version check, file download and user account requests. Each
 * account call builds a string map holding the endpoint under "url", an action name under "key"
 * and the current Unix time in seconds under "st", then hands it to HttpUtil, which returns the
 * reply as a JSONObject. The download reports progress to a caller's Handler as JSON messages with
 * the fields type "df", err, stat and jd.
 */
package xt.crm.mobi.order.remoapi;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.o.util.FileUtil;
import xt.crm.mobi.o.util.HttpUtil;

public class RemoAPI {
	
	
	
		// 获取升级信息包
		public JSONObject getVerInfo () {
			// Stays null if the request or the JSON parse throws, so callers must null-check; the
			// URL comes from the "checkVersionUrl" system property of the shared Ctrler instance.
			JSONObject jsono=null;
			Ctrler ctrler=Ctrler.getInstance(null);
			try {
				
				jsono = new JSONObject(HttpUtil.updateGetContentS(ctrler.getSystemProperty("checkVersionUrl")));
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} 		
			return jsono;
		}
		//下载文件，通过handler回报进度
		public void downFile(String downUrl,String filepath,String filename,Handler han){
			try {	
				 // Obtained before the SD check and reused for both the SD-card error and the
				 // read-timeout error.
				 Message errMsgs=han.obtainMessage();
				 
				if(FileUtil.isSD()){
					
					 URL url = new URL(downUrl);  
					 URLConnection con = url.openConnection();
					 File file;
					 OutputStream os;
					 // Only an exact read timeout of 5 sends the remote-connection error; any
					 // other value goes on to the download.
					 if(con.getReadTimeout()==5){
						 errMsgs.obj=new JSONObject("{\"type\":\"df\",\"err\":\"远端连接有误，请检查重试。\",\"stat\":\"\",\"jd\":\"\"}");
						 errMsgs.sendToTarget();
					 }else{
				     File path=new File(filepath);
				     // If the folder neither exists nor can be made, an error message goes out but
				     // the method still tries to create the file.
				     if(!(path.exists()||path.mkdirs())){
				    	 Message dirErrMsg=han.obtainMessage();
				    	 dirErrMsg.obj=new JSONObject("{\"type\":\"df\",\"err\":\"创建下载目录失败，请检查重试。\",\"stat\":\"\",\"jd\":\"\"}");
						 dirErrMsg.sendToTarget();
				     }
				     // The two parts are joined with no separator, so filepath must already end
				     // with one.
				     file=new File(filepath+filename);
				     file.createNewFile();
			    
					 Message beginMsg=han.obtainMessage();
				   	 beginMsg.obj=new JSONObject("{\"type\":\"df\",\"err\":\"\",\"stat\":\"begin\",\"jd\":\"\"}");
					 beginMsg.sendToTarget();
			    
					 InputStream is =con.getInputStream();
					 os=new FileOutputStream(file);
				   	 byte[] arr = new byte[1024];
				   	 int len;
				   	 int flen=0;	
				   	 // The server's declared size, used only as the denominator of the progress
				   	 // percentage.
				   	 int alen=con.getContentLength();	
						try {
							while((len=is.read(arr))!=-1)  
						     {  
								 flen+=len;
								 os.write(arr,0,len);
								 len=0;
								 Message msg=han.obtainMessage();
								 // jd is the whole percent received, truncated; for example 512 of
								 // 2048 bytes gives 0.25*100 = 25.
								 int jd=(int)(new Double(flen)/new Double(alen)*100);
								 msg.obj=new JSONObject("{\"type\":\"df\",\"err\":\"\",\"stat\":\"downloading\",\"jd\":\""+jd+"\"}");
								 msg.sendToTarget();
						     }  
								is.close();  
								os.close();  						
			
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							// Returns after the error message, so no "end" message follows an
							// interrupted read.
							Message errMsg=han.obtainMessage();
							errMsg.obj=new JSONObject("{\"type\":\"df\",\"err\":\"下载中断，请检查重试。\",\"stat\":\"\",\"jd\":\"\"}");
							errMsg.sendToTarget();
							return;
						}  
						
						}
			    
					 // Reached after either timeout branch and after a completed read, so "end"
					 // also follows the timeout error message.
					 Message endMsg=han.obtainMessage();
				   	 endMsg.obj=new JSONObject("{\"type\":\"df\",\"err\":\"\",\"stat\":\"end\",\"jd\":\"\"}");
					 endMsg.sendToTarget();
				
				}else{
					errMsgs.obj=new JSONObject("{\"type\":\"df\",\"err\":\"SD卡有误，请检查重试。\",\"stat\":\"\",\"jd\":\"\"}");
					errMsgs.sendToTarget();
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		
  
		//登录
		public JSONObject Login(String api_url, String user, String pwd,String pid,JSONObject json)throws Exception {

			Map<String, String> map=new HashMap<String, String>();
			map.put("url",api_url);
			map.put("key", "user.login");
			// Unix time in seconds, which is the "st" format every request here uses.
			map.put("st", Long.toString(new Date().getTime()/1000));
			map.put("user", user);
			map.put("pwd", pwd);
			map.put("pid",pid);
			// A pid of "0" posts the map together with the json body; any other pid sends a GET
			// with the map alone, and the json argument goes unused.
			return pid.equals("0")?HttpUtil.basePost(map,json):HttpUtil.baseGet(map);}
		
		public JSONObject Login(String api_url, String user, String pwd,String pid,String phoneinfo,JSONObject json)throws Exception {

			Map<String, String> map=new HashMap<String, String>();
			map.put("url",api_url);
			map.put("key", "user.login");
			map.put("st", Long.toString(new Date().getTime()/1000));
			map.put("user", user);
			map.put("pwd", pwd);
			map.put("pid",pid);
			// Same request as the other overload plus a "phoneinfo" entry, with the same POST or
			// GET choice by pid.
			map.put("phoneinfo", phoneinfo);
			return pid.equals("0")?HttpUtil.basePost(map,json):HttpUtil.baseGet(map);}
		
		//注册请求/转换
		public JSONObject Reg(String api_url,String user, String pass)
				throws Exception {
			
			Map<String, String> map=new HashMap<String, String>();
			map.put("url",api_url);
			map.put("key", "user.reg");
			map.put("st", System.currentTimeMillis()/1000+"");
			map.put("user", user);
			map.put("pass", pass);
			
			System.out.println("当前时间戳"+System.currentTimeMillis()+" 转unix时间戳字串存储"+System.currentTimeMillis()/1000);
			System.out.println("st   "+Long.toString(new Date().getTime()/1000));
		    SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        System.out.println("当前日期--"+ sfd.format(new Date(System.currentTimeMillis())));
	        
		    // 打印参数时不输出密码
		    Map<String, String> logMap=new HashMap<String, String>(map);
		    logMap.remove("pass");
		    System.out.println("上传参数  "+logMap.toString());
		
			return HttpUtil.baseGet(map);
		}
		//生成以13开头的随机用户标识
		public String markuser(){
			// Math.random()*100 truncates to 0..99, so random has one or two digits.
			String random=(int)(Math.random()*(100)) +"";
			String millis = new Date().getTime()+"";
			// A one-digit value is padded on the right (7 becomes "70"), then seven digits of the
			// millisecond clock from index 4 to 10 follow, giving 2+2+7 = 11 characters; the clock
			// string must have at least 11 digits.
			return "13"+(random.length()>=2?random:random+"0")+millis.substring(4,11);
		}   
		
		
		//绑定手机
		public JSONObject Bind(String api_url,String uid, String pass,String user,String olduser) {
			Map<String, String> map=new HashMap<String, String>();
			map.put("url",api_url);
			map.put("key", "user.bind");
			map.put("st", Long.toString(new Date().getTime()/1000));
			map.put("uid", uid);
			map.put("pass", pass);
			map.put("user", user);
			map.put("olduser", olduser);
			System.out.println("绑定手机号——————"+user);
			return HttpUtil.baseGet(map);
		}
		
		//修改密码
		public JSONObject ChangePwd(String api_url,String user,String oldpass,String pass)throws Exception{

			Map<String, String> map=new HashMap<String, String>();
			map.put("url",api_url);
			map.put("key", "user.changepwd");
			map.put("st", Long.toString(new Date().getTime()/1000));
			map.put("oldpass", oldpass);
			map.put("pass", pass);
			map.put("user", user);	
			return HttpUtil.baseGet(map);
		}
		

}
