/*
 * A login screen. A tap on login checks that both fields are non-empty, shows a progress dialog
 * and sends "login" through ctrler.doAction. The request carries the user name, an MD5 hash of the
 * password and the "t" value from the bundle parm, or "0" when there is none. The JSON reply
 * arrives in the handler installed on ctrler.mHandler. A reply with no "ok" causes one automatic
 * retry. ok "1" with type "login" hands "t" to BaseSP.loginSelecter and closes the screen. ok "0"
 * shows an error. The back key and the return button both go through returnLogin.
 */
package xt.crm.mobi.order.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.broadcast.ExitApplication;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.order.tool.BaseSP;

public class LoginPage extends BaseActivity{

	Button login;
	EditText user;
	EditText pass;
	TextView reg;
	TextView resetpass;
	Button returnBt;
	/**
	 * Becomes true once a bundle parm is seen. In that case returnLogin keeps the user on this
	 * screen.
	 */
	private boolean isloginRt=false;
	ProgressDialog pBar; 
	/**
	 * Set by a login tap and cleared by the retry, so a second reply with no "ok" shows a busy
	 * message instead of retrying again.
	 */
	private boolean islog = false;
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.loginpage);
		ExitApplication.getInstance().addActivity(this);
		user = (EditText)findViewById(R.id.loginpage_user);
		pass = (EditText)findViewById(R.id.loginpage_pass);
		reg = (TextView)findViewById(R.id.loginpage_reg);
		returnBt = (Button) findViewById(R.id.loginReturnBt);
		returnBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnLogin();
			}
		});
		resetpass = (TextView)findViewById(R.id.loginpage_forgetpass);
		resetpass.setText(Html.fromHtml("<u>" + "忘记密码？" + "</u>"));
		resetpass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reset address comes from the system property "resetpass" and opens through
				// an ACTION_VIEW intent.
				String URL = ctrler.getSystemProperty("resetpass");
				Uri uri = Uri.parse(URL);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
			}
		});
		
		Object obj = ctrler.getBundleSeriaParm();
		System.out.println(obj);
		if (obj != null) {
			isloginRt = true;
		}
		
		login = (Button)findViewById(R.id.loginpage_login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userstr = user.getText().toString();
				String passstr = pass.getText().toString();
				// Only empty fields are rejected. The length is checked before trimming, so a
				// password of spaces still passes.
				if( userstr.length()>0&&passstr.length()>0  ){
					String parm = "0";
					Object obj = ctrler.getBundleSeriaParm();
					if(obj != null){
						// The bundle parm is treated as a string map, and its "t" entry is
						// forwarded as the last login argument.
						HashMap<String,String> map = (HashMap<String, String>) obj;
						parm = map.get("t");
						Log.d("parm", parm);
						System.out.println("parm"+parm);
					}
					pBar = new ProgressDialog(LoginPage.this);
					pBar.setMessage("登录中，请稍候...");  
					pBar.show(); 
					System.out.println("login--parm  "+parm);
					islog = true;
					// The password is trimmed, lowercased and given a fixed suffix before hashing.
					// " Secret" and "secret" therefore send the same hash.
					ctrler.doAction("order.action.doAccount", "login",userstr,MD.getMD5Str(passstr.trim().toLowerCase()+"xpwd"),parm);
				}else{
					Toast.makeText(LoginPage.this, "请输入用户名或密码", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registration replaces this screen rather than stacking on top of it.
				ctrler.jumpTo(RegPage.class);
				finish();
			}
		});
		ctrler.mHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null ) {
					Log.i("login", "登录");
					String parm = "0";
					JSONObject json = (JSONObject)msg.obj;
					System.out.println("登录-----"+json.toString());
					try {
						// A reply without "ok" means no result. If this is the first reply to a
						// tap, the same request is sent again.
						if(json.isNull("ok")){
							// no result yet: retry the login once before giving up
							if(islog){
								String userstr = user.getText().toString();
								String passstr = pass.getText().toString();
								if( userstr.length()>0&&passstr.length()>0 ){

										parm = "0";
										Object obj = ctrler.getBundleSeriaParm();
										if (obj != null) {
											HashMap<String, String> map = (HashMap<String, String>) obj;
											parm = map.get("t");
											Log.d("parm", parm);
											System.out.println("parm" + parm);
										}
								
									// Cleared before resending, so each user tap gets at most one
									// automatic retry.
									islog = false;
									ctrler.doAction(
											"order.action.doAccount",
											"login",
											userstr,
											MD.getMD5Str(passstr.trim()
													.toLowerCase()
													+ "xpwd"), parm);
								}else{
									Toast.makeText(LoginPage.this, "请输入用户名或密码", Toast.LENGTH_LONG).show();
								}
							}else{
								// The retry also got no "ok", so the dialog is dismissed and a
								// busy message is shown.
								pBar.dismiss();
								Toast.makeText(LoginPage.this, "登录的人太多了,请稍后再试！", 5000).show();
							}
						}else{
							if(json.getString("ok").equals("1")&&json.getString("type").equals("login") ){
								// When "t" is 1, the progress text changes before loginSelecter
								// runs with the same value.
								if ( json.getInt("t") == 1) {
									pBar.setMessage("正在同步数据，请稍候..."); 
								}
								
								BaseSP bSP = new BaseSP(ctrler);
								bSP.loginSelecter(json.getInt("t"));
								
								pBar.dismiss(); 
								LoginPage.this.finish();
							} 
							if(json.getString("ok").equals("0")){
								pBar.dismiss();
								String s = "";
								// An empty err_msg is replaced with a generic server-error text. A
								// missing err_msg throws JSONException, which the catch below
								// prints.
								if(json.getString("err_msg").equals("")){
									s = "服务器异常";
								}else{
									s = json.getString("err_msg");
								}
								Toast.makeText(LoginPage.this, s, Toast.LENGTH_LONG).show();
							}
							if(json.isNull("ok")){
								pBar.dismiss();
								Toast.makeText(LoginPage.this, "服务器异常,请稍后再试！", Toast.LENGTH_LONG).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		returnLogin();
    	}
        // Always returns true, so back never reaches the default finish. returnLogin alone decides
        // whether the screen closes.
        return true;
    }
	
	public void returnLogin(){
		System.out.println(isloginRt);
		Object obj = ctrler.getBundleSeriaParm();
		System.out.println(obj);
		if (obj != null) {
			isloginRt = true;
		}
		// If the screen was opened with a bundle parm, the user is only told to log in, and the
		// screen stays.
		if(isloginRt){
			Toast.makeText(LoginPage.this, "请登录", 3000).show();
		}else{
			BaseSP bSP = new BaseSP(ctrler);
			// When all four stored values are empty or zero, FirstPage opens before this screen
			// finishes. Otherwise the screen just finishes with its animation.
			if(bSP.area.length() == 0 && bSP.once == 0 && bSP.userarea == 0 && bSP.user_status == 0){
				ctrler.jumpTo(FirstPage.class);
			}
			Anim.activityFinish(ctrler);
			isloginRt = false;
		}
	}
}
