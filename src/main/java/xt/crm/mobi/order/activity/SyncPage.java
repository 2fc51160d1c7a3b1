/*
 * Account and sync settings screen. It shows one of two panels: a login/register panel for
 * guest-area users and users whose user_status is 1, or an account panel for everyone else. Every
 * choice is kept through BaseSP preferences. Phone binding takes two round trips. A doAccount
 * "bind" reply makes the page store the typed number as binduser. A doCustomer "bind" query, sent
 * right away or again from onResume, then finishes the binding once the server returns that same
 * user. Logout and sync replies reach ctrler.mHandler, which handler() installs.
 */
package xt.crm.mobi.order.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.o.util.TimeUtil;
import xt.crm.mobi.o.util.WifiUtil;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.UserInfo;
import xt.crm.mobi.order.dao.UserDAO;
import xt.crm.mobi.order.tool.Alarm;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.order.tool.BaseSP;

public class SyncPage extends BaseActivity implements OnClickListener {
	CheckBox backup, backup_iswifi, tel_missAlert, tel_sendSms;
	Button login, reg, changPwdBt,bindbtn,logout;

	TextView wifiTv, backupRateTv, hourTv,uid,phone;

	private ImageView returnIv, telMissIv, backupIv;
	LinearLayout layout;
	BaseSP bSP;
	/**
	 * True only when the "area" JSON is non-empty, userarea is 1 and the area entry keyed "1" is
	 * 0. For example, area {"1":0} with userarea 1 gives true. A missing key throws, which leaves
	 * areauid at -1 and gives false.
	 */
	private boolean isTiYan() {
		JSONObject areaJson = bSP.get("area");
		int areauid = -1;
		if(areaJson.length()>0){
			try {
				// The key is the int userarea turned into a string, so userarea 1 reads the entry
				// named "1".
				areauid = areaJson.getInt(bSP.sp.getInt(
						"userarea", 0)+"");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		boolean is = 
				areaJson.length()>0&&
				bSP.sp.getInt("userarea", 0) == 1
				&&
				(areauid == 0)
				;
		return is;
	}
	@Override
	protected void setContent() {
		// findViewId must run first: initView and the panel builders use the views, bSP and
		// inflater it sets.
		super.setContent();
		setContentView(R.layout.syncpage);
		findViewId();
		initView();
		handler();
	}
	private void findViewId() {
		backup = (CheckBox) findViewById(R.id.backup);
		backup_iswifi = (CheckBox) findViewById(R.id.backup_iswifi);
		tel_sendSms = (CheckBox) findViewById(R.id.syncCheckBPhone);
		tel_missAlert = (CheckBox) findViewById(R.id.syncCheckBTel);
		wifiTv = (TextView) findViewById(R.id.syncpage_wifi);
		backupRateTv = (TextView) findViewById(R.id.syncpage_timer);
		hourTv = (TextView) findViewById(R.id.syncpage_hour);
		returnIv = (ImageView) findViewById(R.id.syncReturnIv);
		telMissIv = (ImageView) findViewById(R.id.syncCheckBMusic);
		backupIv = (ImageView) findViewById(R.id.syncCheckTimer);
		telMissIv.setOnClickListener(this);
		backupIv.setOnClickListener(this);
		layout = (LinearLayout) findViewById(R.id.syncpage_linerlayout);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// Shared preference wrapper; onResume replaces it with a new instance.
		bSP = new BaseSP(ctrler);
	}
	/**
	 * Receives doCustomer "bind" replies, sent from the SMS dialog and from onResume, separate
	 * from the controller's handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				Log.i("msg.obj.getClass().getSimpleName()", msg.obj
						.getClass().getSimpleName());
				if (msg.obj.getClass().getSimpleName().equals("JSONObject")) {
					JSONObject json = (JSONObject) msg.obj;
					try {
						if (json.getString("ok").equals("1")) {
							System.out.println("--"+json.getString("user").equals("")+"++"+bSP.sp.getString("binduser", ""));
							// Binding completes only when the server's user is non-empty and
							// equals the pending binduser; any other reply leaves binduser set, so
							// onResume asks again.
							if(!json.getString("user").equals("")&&json.getString("user").equals(bSP.sp.getString("binduser", ""))){
							bSP.set("binduser", "");							
							bSP.set("user", json.getString("user"));
							// Status 3 marks a bound phone; initSyncpage1 checks for it to show
							// the number and hide the bind button.
							bSP.set("user_status", 3);
							JSONObject areauserJson = new JSONObject();
							// The confirmed number is the server's user, also after a restart
							// that left mphone unset.
							mphone = json.getString("user");
							try {
								// The areauser map holds one entry, keyed by the current userarea,
								// and replaces any earlier map.
								areauserJson.put(bSP.sp.getInt(
										"userarea", 0)+"",mphone);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							bSP.set("areauser",areauserJson.toString());// 用户所属手机区域
							UserDAO userDao = new UserDAO(SyncPage.this);
							// Loads user record 1 and writes the bound number into its mphone.
							userDao.loadData(1);
							Log.d("test dao vo null", userDao.vo.toString());
							final UserInfo userInfo = (UserInfo) userDao.vo;
							userInfo.mphone = mphone;
							Log.d("test dao o null", userInfo.toString());
							userDao.modi(userInfo);
							phone.setText("手机（"+bSP.sp.getString("user", "")+"）");
							bindbtn.setVisibility(View.INVISIBLE);
							bindbtn.setText("已绑定");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	};
	/**
	 * Sets the controller's shared handler, which receives the doAccount bind and logout replies
	 * and the sync replies. Any later assignment of ctrler.mHandler replaces it, so the logout
	 * button calls this again before acting.
	 */
	private void handler(){
		ctrler.mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null) {
					Log.i("msg.obj.getClass().getSimpleName()", msg.obj
							.getClass().getSimpleName());
					if (msg.obj.getClass().getSimpleName().equals("JSONObject")) {
						JSONObject json = (JSONObject) msg.obj;
						try {
							if (json.getString("ok").equals("1")) {
								// The server accepted the number and sent an SMS. Confirming saves
								// mphone as the pending binduser and queries the binding state,
								// with the reply going to the handler field.
								if ((json.getString("type").equals("bind"))) {
									Dialog dialog = new AlertDialog.Builder(
											SyncPage.this)
											.setTitle("绑定手机号")
											.setMessage("请查收短信,根据短信提示进行绑定")
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															bSP.set("binduser", mphone);
															ctrler.doAction(
																	"order.action.doCustomer",
																	"bind",
																	bSP.sp.getString("uid", ""),
																	handler);
														}
													}).create();
									dialog.show();
								}
								if ((json.getString("type").equals("logout"))) {
									Toast.makeText(SyncPage.this,
											"注销成功", Toast.LENGTH_LONG).show();
									HashMap<String, String> parm = new HashMap<String, String>();
									parm.put("t", "1");
									// The "t"=1 parameter goes with this drop to LoginPage, as in
									// the guest merge path.
									ctrler.dropTo(LoginPage.class, parm);
									finish();
								}
								if ((json.getString("type").equals("sync"))) {
									if (pBar != null) {
										pBar.dismiss();
									}
									// The last successful sync time is kept as a formatted local
									// timestamp.
									bSP.set("sync_time", TimeUtil.getDateFor("yyyy-MM-dd HH:mm:ss"));
									Toast.makeText(SyncPage.this, "同步完成",
											Toast.LENGTH_LONG).show();
								}
							} else {
								if (pBar != null) {
									pBar.dismiss();
								}
								// The two characters at each end of err_msg are cut off; for
								// example, an err_msg of ["abc"] shows abc.
								Toast.makeText(
										SyncPage.this,
										json.getString("err_msg").substring(2,
												json.getString("err_msg")
														.length() - 2),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};
		};
	}
	LayoutInflater inflater;

	private void initView() {
		returnIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Anim.activityFinish(ctrler);
			}
		});
		// Missing values default to 1, so both phone options start checked.
		tel_sendSms.setChecked(bSP.sp.getInt("sendSms", 1) == 1);
		tel_missAlert.setChecked(bSP.sp.getInt("missAlert", 1) == 1);
		tel_missAlert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bSP.set("missAlert", tel_missAlert.isChecked() ? 1 : 0);
			}
		});
		tel_sendSms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bSP.set("sendSms", tel_sendSms.isChecked() ? 1 : 0);
			}
		});
		layout.removeAllViews();
		// Guests get the login panel with backup forced off. Its listener re-unchecks the box on
		// every click, so it cannot be turned on.
		if (isTiYan()) {// 游客
			initSyncpage2();
			backup.setChecked(false);
			// This also writes backup_iswifi 0.
			closeBackUp();
			backup.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					backup.setChecked(false);
				}
			});
		} else {// 用户
			if (bSP.sp.getInt("user_status", 0) == 1) {
				System.out.println("用户已经注册。没有设置密码");
				initSyncpage2();
			} else {
				System.out.println("用户已经注册。也设置过密码");
				initSyncpage1();
				// This local bSP shadows the field, and the listeners below write through it.
				final BaseSP bSP = new BaseSP(ctrler);
				if (bSP.sp.getInt("backup", 0) == 1) {
					backup.setChecked(true);
				}
				setTime();
				if (bSP.sp.getInt("backup_iswifi", 0) == 1) {
					backup_iswifi.setChecked(true);
				}
				backup.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Turning backup on shows its settings, stores backup=1 and schedules the
						// sync alarm. Turning it off hides them, cancels the alarm and stores 0.
						if (backup.isChecked()) {
							openBackUp();
							bSP.set("backup", 1);
							Alarm.SyncAlarm(SyncPage.this);
						} else {
							closeBackUp();
							Alarm.StopSyncAlarm(SyncPage.this);
							bSP.set("backup", 0);
						}
					}
				});
				backup_iswifi.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (backup_iswifi.isChecked()) {
							bSP.set("backup_iswifi", 1);
						} else {
							bSP.set("backup_iswifi", 0);
						}
					}
				});
			}
		}

	}

	/**
	 * Hides the Wi-Fi option and the backup rate views, and resets the stored Wi-Fi-only flag to
	 * 0.
	 */
	public void closeBackUp() {
		backupIv.setVisibility(View.GONE);
		backup_iswifi.setVisibility(View.GONE);
		wifiTv.setVisibility(View.GONE);
		backupRateTv.setVisibility(View.GONE);
		hourTv.setVisibility(View.GONE);
		bSP.set("backup_iswifi", 0);
	}

	/**
	 * Maps the stored backup_time in milliseconds to a label. 86400000 shows every day, 14400000
	 * every four hours and 3600000 every hour. Any other value leaves the label as it was.
	 */
	public void setTime() {
		System.out.println("shijian=="+ bSP.sp.getString("backup_time", "")+"  "+System.currentTimeMillis()+"3600000");
		// An empty value is seeded with the one-day period. The next check then matches it, so the
		// label ends as the every-day text.
		if (bSP.sp.getString("backup_time", "").equals("")) {
			bSP.set("backup_time", 1000*60*60*24+"");
			hourTv.setText("每四小时");
		}
		if (bSP.sp.getString("backup_time", "").equals(1000*60*60*24+"")) {
			hourTv.setText("每天");
		}
		if (bSP.sp.getString("backup_time", "").equals(1000*60*60*4+"")) {
			hourTv.setText("每四小时");
		}
		if (bSP.sp.getString("backup_time", "").equals(1000*60*60+"")) {
			hourTv.setText("每一小时");
		}
	}

	/**
	 * Shows the backup settings, unchecks the Wi-Fi box and refreshes the rate label from storage.
	 */
	public void openBackUp() {
		backupIv.setVisibility(View.VISIBLE);
		backup_iswifi.setVisibility(View.VISIBLE);
		wifiTv.setVisibility(View.VISIBLE);
		backupRateTv.setVisibility(View.VISIBLE);
		hourTv.setVisibility(View.VISIBLE);
		backup_iswifi.setChecked(false);
		setTime();
	}

	/**
	 * Builds the account panel: user id, bound phone, change password, logout and bind.
	 */
	private void initSyncpage1() {
		View view1 = inflater.inflate(R.layout.syncpage1, null);
		layout.addView(view1);
		uid = (TextView) view1.findViewById(R.id.syncpage1_uid);
		phone = (TextView) view1.findViewById(R.id.syncpage1_phone);
		changPwdBt = (Button) view1.findViewById(R.id.change_pwd);
		logout = (Button) view1.findViewById(R.id.cancel_user);
		logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both logout and bind first require WifiUtil.HttpTest to return "ok"; otherwise
				// only a network toast appears.
				if(WifiUtil.HttpTest(ctrler.getCurrentActivity()).equals("ok")){
					Dialog dialog = new AlertDialog.Builder(
							SyncPage.this).setTitle("退出登录")
							.setMessage("先执行云同步再退出，防止数据丢失。")
							.setPositiveButton("继续", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Reinstalls this page's reply handler so the logout reply
									// reaches the logout branch.
									handler();
									ctrler.doAction("order.action.doAccount",
											"logout");
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
					dialog.show();
				}else{
					Toast.makeText(SyncPage.this, "请查看您的网络", 3000).show();
				}
			}
		});
		changPwdBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ctrler.jumpTo(ChangePwd.class);
				Anim.activityStar(ctrler);
			}
		});
		bindbtn = (Button) view1.findViewById(R.id.syncpage1_bind);
		uid.setText(this.bSP.sp.getString("uid", ""));
		if (this.bSP.sp.getInt("user_status", 0) == 3) {
			phone.setText("手机（" + this.bSP.sp.getString("user", "") + "）");
			bindbtn.setVisibility(View.INVISIBLE);
			bindbtn.setText("已绑定");
		} else {
			bindbtn.setText("绑定");
			bindbtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(WifiUtil.HttpTest(ctrler.getCurrentActivity()).equals("ok")){
						LayoutInflater inflaterDl = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						View layout = inflaterDl.inflate(
								R.layout.fildeditdialog, null);
						LinearLayout llayout = (LinearLayout) layout
								.findViewById(R.id.linearlayout);
						final EditText edit = new EditText(SyncPage.this);
						edit.setInputType(InputType.TYPE_CLASS_PHONE);
						edit.setWidth(400);
						llayout.addView(edit);
						Dialog dialog = new AlertDialog.Builder(SyncPage.this)
								.setTitle("请输入绑定手机号码").setView(layout)
								.setPositiveButton("继续",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												// Only exactly 11 characters are accepted. The
												// number is kept in mphone until the server's bind
												// reply triggers the SMS dialog.
												if (edit.getText().toString().length() == 11) {
													mphone = edit.getText().toString();
													ctrler.doAction(
															"order.action.doAccount",
															"bind", mphone);
												} else {
													Toast.makeText(SyncPage.this,
															"请输入11位手机号",
															Toast.LENGTH_LONG)
															.show();
												}
											}
										}).create();
						dialog.show();
					}else{
						Toast.makeText(SyncPage.this, "请查看您的网络", 3000).show();
					}
				}
			});

		}

	}
	/**
	 * Number waiting to be bound, set from the bind dialog. It is empty after the activity is
	 * recreated.
	 */
	String mphone;

	/**
	 * Builds the panel with the login and register buttons.
	 */
	private void initSyncpage2() {
		View view2 = inflater.inflate(R.layout.syncpage2, null);
		layout.addView(view2);
		login = (Button) view2.findViewById(R.id.syncpage2_loginbtn);
		reg = (Button) view2.findViewById(R.id.syncpage2_regbtn);
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A guest is asked whether to merge trial data. Yes drops to LoginPage with t=1
				// and closes this page. No opens LoginPage and keeps this page on the stack.
				if (isTiYan()) {
					Dialog dialog = new AlertDialog.Builder(SyncPage.this)
							.setTitle("登录提示")
							.setMessage("是否要合并体验数据")
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											System.out.println("点击开始");
											HashMap<String, String> parm = new HashMap<String, String>();
											parm.put("t", "1");
											ctrler.dropTo(LoginPage.class, parm);
											finish();
										}

									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											ctrler.jumpTo(LoginPage.class);
										}

									}).create();
					dialog.show();
				} else {
					ctrler.jumpTo(LoginPage.class);
					finish();
				}

			}
		});

		reg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ctrler.jumpTo(RegPage.class);
				finish();
			}
		});

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads preferences. A non-empty binduser means an SMS binding is pending, so the
		// server is asked again whether it has completed.
		bSP = new BaseSP(ctrler);
		System.out.println("0-------"+bSP.sp.getString("binduser","") );
		if(!bSP.sp.getString("binduser","").equals("")){
			ctrler.doAction("order.action.doCustomer", "bind", bSP.sp.getString("uid",""), handler);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back plays the finish animation and is still passed to super.
			Anim.activityFinish(ctrler);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Null-checked before each dismiss in the sync and error replies.
	 */
	ProgressDialog pBar;

	/**
	 * Only the backup rate icon acts here. A click on the missed-call icon falls through without
	 * effect.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.syncCheckTimer:
			showDialog(1);
			break;
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("备份频率");
			// The list always opens with item 0 selected. Items 0, 1 and 2 store 86400000,
			// 14400000 (1000*60*60*4) and 3600000 ms as strings. The label is the matching entry
			// of backup_rate.
			builder.setSingleChoiceItems(R.array.backup_rate, 0,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								bSP.set("backup_time", 1000*60*60*24+"");
								break;
							case 1:
								bSP.set("backup_time", 1000*60*60*4+"");
								break;
							case 2:
								bSP.set("backup_time", 1000*60*60+"");
								break;
							}
							hourTv.setText(getResources().getStringArray(
									R.array.backup_rate)[which]);
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	
}
