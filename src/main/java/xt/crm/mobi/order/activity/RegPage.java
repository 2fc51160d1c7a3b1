/*
 * Runs account registration and password setup on one screen by swapping two inflated pages inside
 * a single layout. A stored user_status of 1 goes straight to the password page; otherwise the
 * first page is shown and registration is requested from the controller. Server replies reach the
 * handler as JSON objects, and their "type" drives the next step: after "reg" the password page is
 * shown, after "setpass" a dialog offers automatic login, and after "login" the app moves to
 * SerachCustPage. The shared isreg flag allows one automatic registration retry. Both password
 * fields pass through afterTextChanged.
 */
package xt.crm.mobi.order.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.order.tool.BaseSP;

public class RegPage extends BaseActivity implements TextWatcher {
	LinearLayout layout;
	Button returnBt;
	View view1;
	View view2;
	/**
	 * Created only when the user taps automatic login in the completion dialog.
	 */
	ProgressDialog pBar;
	BaseSP bSP;

	@Override
	protected void setContent() {
		super.setContent();
		this.setContentView(R.layout.regpage);
		bSP = new BaseSP(ctrler);
		layout = (LinearLayout) findViewById(R.id.reg_linearlayout);
		returnBt = (Button) findViewById(R.id.returnRegBt);
		returnBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes to FirstPage only when all four stored values are empty or zero; the finish
				// animation plays in either case.
				if (bSP.area.length() == 0 && bSP.once == 0
						&& bSP.userarea == 0 && bSP.user_status == 0)
					ctrler.jumpTo(FirstPage.class);
				Anim.activityFinish(ctrler);
			}
		});
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view1 = inflater.inflate(R.layout.regpage1, null);
		view2 = inflater.inflate(R.layout.regpage2, null);
		if (bSP.sp.getInt("user_status", 0) == 1)// 设置密码
		{
			initSetPass();
		} else// 注册
		{
			layout.addView(view1);
			// Set only here, which allows exactly one automatic re-send of the registration
			// request when a reply lacks "ok".
			isreg = true;
			ctrler.doAction("order.action.doAccount", "register");
		}
		ctrler.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages with no obj are ignored. obj is cast to JSONObject, and the catch below
				// handles only JSONException.
				if (msg.obj != null) {
					Log.i("reg", "注册");
					JSONObject json = (JSONObject) msg.obj;
					System.out.println(json.toString());

					try {
						if (!json.isNull("ok")) {
							// The three type checks run in sequence, and each matching reply
							// triggers only its own step.
							if (json.getString("ok").equals("1")) {
								if (json.getString("type").equals("reg")) {
									// view1 is removed before initSetPass adds view2, so the
									// layout shows one page at a time.
									layout.removeView(view1);
									initSetPass();
								}
								if (json.getString("type").equals("setpass")) {
									Dialog dialog = new AlertDialog.Builder(
											RegPage.this)
											.setTitle("注册完成")
											.setMessage(
													"请记住您的用户名:"
															+ bSP.sp
																	.getString(
																			"uid",
																			""))
											.setPositiveButton(
													"自动登录",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// The login is sent with two empty strings and "0";
															// its reply is expected back here with type "login".
															ctrler.doAction(
																	"order.action.doAccount",
																	"login",
																	"", "", "0");
															pBar = new ProgressDialog(
																	RegPage.this);
															pBar.setMessage("正在自动登录中，请稍候...");
															pBar.show();
														}
													}).create();
									dialog.show();
								}
								if (json.getString("type").equals("login")) {
									pBar.dismiss();
									Toast.makeText(RegPage.this, "自动登录成功",
											Toast.LENGTH_LONG).show();

									ctrler.jumpTo(SerachCustPage.class);
									finish();
								}
							}
							if (json.isNull("ok")) {
								pBar.dismiss();
								Toast.makeText(RegPage.this,
										"服务器异常,请稍后再试！", Toast.LENGTH_LONG)
										.show();
							} else if (json.getString("ok").equals("0")) {
								if (pBar != null)
									pBar.dismiss();
								Toast.makeText(RegPage.this,
										json.getString("err_msg"),
										Toast.LENGTH_LONG).show();
							}

						} else// 重新注册
						{
							// For a reply without "ok", the first time after setContent re-sends
							// the registration and clears isreg; a second such reply shows the
							// busy message instead.
							if (isreg) {
								ctrler.doAction("order.action.doAccount", "register");
								isreg = false;
							} else {
								if (pBar != null)
									pBar.dismiss();

								Toast.makeText(RegPage.this,
										"注册的人太多了,请稍后再试！", 5000).show();

							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	private void initSetPass() {
		// Adds the password page and shows the stored uid. This screen itself watches both
		// password fields so they are filtered as the user types.
		layout.addView(view2);
		TextView uid = (TextView) view2.findViewById(R.id.regpage2_uid);
		uid.setText(bSP.sp.getString("uid", ""));

		EditText pass1 = (EditText) view2.findViewById(R.id.regpage2_pass1);
		EditText pass2 = (EditText) view2.findViewById(R.id.regpage2_pass2);
		Button btn = (Button) view2.findViewById(R.id.regpage2_btn);

		pass1.addTextChangedListener(this);
		pass2.addTextChangedListener(this);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String passstr1 = pass1.getText().toString();
				String passstr2 = pass2.getText().toString();
				// Both entries must be at least 4 characters long and equal. For example, "ab12"
				// twice is sent as setpass, while "ab1" or "ab12" with "ab13" gets a toast.
				if (passstr1.length() >= 4 && passstr2.length() >= 4) {
					if (passstr1.equals(passstr2))
						ctrler.doAction("order.action.doAccount", "setpass", passstr1);
					else
						Toast.makeText(RegPage.this, "密码不一致",
								Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(RegPage.this, "密码长度少于4位",
							Toast.LENGTH_LONG).show();

			}
		});
	}

	/**
	 * Set to true only when registration is started from setContent, and cleared after the single
	 * retry.
	 */
	private boolean isreg = false;

	@Override
	public void afterTextChanged(Editable edt) {
		try {
			String text = edt.toString();
			// Checks only the last character. On empty text, substring throws and the empty catch
			// swallows it, so deleting down to nothing does nothing here.
			String last = text.substring(text.length() - 1, text.length());
			char[] lastChars = last.toCharArray();
			int code = lastChars[0];
			boolean is = false;
			// Accepts codes 48 to 57 and 97 to 122, the ASCII digits and lowercase letters. For
			// example, 'A' (65) is removed while 'a' (97) stays.
			if ((code >= 48 && code <= 57)
					|| (code > 96 && code <= 122))// 数字或小写英文字母
			{

			} else {
				if (!is)
					Toast.makeText(this, "请输入数字或者英文", 3000).show();
				// Deleting changes the text again, so this method runs again on the shortened
				// text.
				edt.delete(text.length() - 1, text.length());
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
