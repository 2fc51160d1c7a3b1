/*
 * Welcome screen whose buttons lead to login or registration, or start the trial account action.
 * The trial's reply returns through ctrler.mHandler, which this screen installs in setContent;
 * only a trial success calls BaseSP's startSelecter and closes the screen.
 */
package xt.crm.mobi.order.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.order.tool.BaseSP;

/**
 * 首次使用的欢迎页：登录、注册或体验（不注册直接使用）
 */
public class FirstPage extends BaseActivity implements View.OnClickListener {

	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.firstpage);
		findViewById(R.id.firstpage_login).setOnClickListener(this);
		findViewById(R.id.firstpage_reg).setOnClickListener(this);
		findViewById(R.id.firstpage_regbt).setOnClickListener(this);
		findViewById(R.id.firstpage_tiyan).setOnClickListener(this);

		// 体验：doAccount "tiyan" 建好本地用户区和数据库后回 {"ok":"1","type":"tiyan"}，
		// 之后按已有用户的路线进入首页
		ctrler.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Results that are not JSON objects are ignored.
				if (msg.obj instanceof JSONObject) {
					JSONObject json = (JSONObject) msg.obj;
					try {
						// 只认体验的回复：版本检查等其它结果也会送到 mHandler
						if (!json.isNull("ok") && json.getString("ok").equals("1") && json.optString("type").equals("tiyan")) {
							new BaseSP(ctrler).startSelecter();
							finish();
						} else if (!json.isNull("err_msg")) {
							// Any other reply that carries err_msg is shown; replies with neither
							// are ignored.
							Toast.makeText(FirstPage.this, json.getString("err_msg"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.firstpage_login:
			ctrler.jumpTo(LoginPage.class);
			Anim.activityStar(ctrler);
			// Closing the welcome screen keeps the back key from returning to it.
			finish();
			break;
		case R.id.firstpage_reg:
		case R.id.firstpage_regbt:
			ctrler.jumpTo(RegPage.class);
			Anim.activityStar(ctrler);
			finish();
			break;
		case R.id.firstpage_tiyan:
			// The screen stays open until the trial reply arrives in mHandler.
			ctrler.doAction("order.action.doAccount", "tiyan");
			break;
		default:
			break;
		}
	}
}
