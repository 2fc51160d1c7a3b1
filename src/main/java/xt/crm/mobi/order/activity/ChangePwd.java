/*
 * Changes the account password. The confirm button checks the old password against the hash stored
 * locally under "pass", checks the new password's length and repeat, then asks ctrler to run the
 * changepwd action. The reply arrives as a JSONObject in the handler set in setContent: success
 * shows a toast, starts a login action and closes the screen, while ok "0" shows the server's
 * err_msg.
 */
package xt.crm.mobi.order.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.o.util.MD;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.order.tool.BaseSP;

/**
 * 改密码
 */
public class ChangePwd extends BaseActivity {
	/* 变量定义 */
	private EditText oldEt, newEt, newSureEt;
	private Button returnBt, sureBt;

	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.changepwd);
		findViewById();
		ctrler.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages without a payload are ignored.
				if (msg.obj == null) {
					return;
				} else {
					Log.i("reg", "注册");
					JSONObject json = (JSONObject) msg.obj;
					try {
						// Success needs both ok "1" and type "setpass"; other ok "1" replies are
						// left alone.
						if (json.getString("ok").equals("1")
								&& json.getString("type").equals("setpass")) {
							Toast.makeText(ChangePwd.this, "修改密码成功", Toast.LENGTH_LONG).show();
							ctrler.doAction("order.action.doAccount", "login",
									"", "", "0");
							finish();
						}
						if (json.getString("ok").equals("0")) {
							Toast.makeText(ChangePwd.this,
									json.getString("err_msg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	private void findViewById() {
		oldEt = (EditText) findViewById(R.id.oldChangePwdEt);
		newEt = (EditText) findViewById(R.id.newChangePwdEt);
		newSureEt = (EditText) findViewById(R.id.newSureChangePwdEt);
		returnBt = (Button) findViewById(R.id.returnChangePwdBt);
		returnBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Anim.activityFinish(ctrler);
			}
		});
		sureBt = (Button) findViewById(R.id.ChangePwdbtn);
		sureBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the old password is trimmed; the new entries are used exactly as typed.
				String oldpwd = oldEt.getText().toString().trim();// 旧密码
				String newPwd = newEt.getText().toString();
				String newPwdAgain = newSureEt.getText().toString();
				// The typed old password is lower-cased, suffixed with "xpwd" and hashed by
				// MD.getMD5Str, and must equal the value stored under "pass" for the check to
				// pass.
				String oldPwdMd5 = MD.getMD5Str(oldpwd.toLowerCase() + "xpwd");
				BaseSP Bsp = new BaseSP(ctrler);
				String savedPwd = Bsp.sp.getString("pass", "");
				// Checks run in order: old password at least 4 characters and matching, then both
				// new entries at least 4, then the two equal; the first failure picks the toast.
				if (oldpwd.length() >= 4 && savedPwd.equals(oldPwdMd5)) {
					if (newPwd.length() >= 4 && newPwdAgain.length() >= 4) {
						if (newPwd.equals(newPwdAgain)) {
							// Passes the new password first, then the old one.
							ctrler.doAction("order.action.doAccount",
									"changepwd", newPwd, oldpwd);
						} else {
							Toast.makeText(ChangePwd.this, "新密码不一致",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ChangePwd.this, "新密码长度少于4位",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ChangePwd.this, "老密码不正确",
							Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	// 返回按钮事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Anim.activityFinish(ctrler);
		}
		return super.onKeyDown(keyCode, event);
	}
}
