/*
 * Shows a customer's two targets and lets the user mark one as achieved, clear both, or move to
 * the customer or target-setting screens. Each resume reloads the customer from the controller
 * into the shared field cu, which every click listener reads and changes when clicked. Marking a
 * target achieved stores a new Action through ActiDAO and then saves the changed customer through
 * CustDAO. Clearing goes through the controller action "order.action.doSaveFild". Each of these
 * paths ends by finishing the screen.
 */
package xt.crm.mobi.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.dao.ActiDAO;
import xt.crm.mobi.order.dao.CustDAO;
import xt.crm.mobi.order.tool.FildFunc;

// 达成目标界面(查看己设目标、打勾勾标记达成)
public class editTarg extends BaseActivity{
	private Button edit, del, returnBt;
	private TextView name1, targ1text, targ2text;
	RadioButton rb1, rb2;
	Button save1, save2;
	/**
	 * Replaced in onResume; listeners built in setContent read this field at click time, so they
	 * see the reloaded customer.
	 */
	Customer cu= new Customer();

	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.edittarg);
	
		name1 = (TextView) findViewById(R.id.tvxing);
		edit = (Button) findViewById(R.id.edit);
		del = (Button) findViewById(R.id.del);
		targ1text = (TextView) findViewById(R.id.targtext);
		targ2text = (TextView) findViewById(R.id.targ2text);
		save1 = (Button) findViewById(R.id.targ);
		save2 = (Button) findViewById(R.id.targ2);
		returnBt = (Button) findViewById(R.id.edittargBt);
		rb1 = (RadioButton) findViewById(R.id.btarg);
		rb2 = (RadioButton) findViewById(R.id.btarg2);
		
		name1.setOnClickListener(LToCustView());
		edit.setOnClickListener(LToSetTarg()); // 监听去设定目标界面
		del.setOnClickListener(LSaveTarg(1)); // 监听清除目标
		targ1text.setOnClickListener(LToSetTarg());
		targ2text.setOnClickListener(LToSetTarg());
		save1.setOnClickListener(LSaveTarg(0)); // 监听打勾小目标
		save2.setOnClickListener(LSaveTarg(0)); // 监听打勾大目标
		
		returnBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Installs a controller handler that only passes messages to the default Handler
		// behaviour.
		ctrler.handler =  new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Precondition: the controller bundle must hold a Customer, or this cast fails.
		cu = (Customer) ctrler.getBundleSeriaParm();
		name1.setText(cu.name);
		// A null or empty target hides its radio button and check button and shows the prompt text
		// instead; the else branch only sets text and never changes visibility.
		if (cu.targ1 == null || cu.targ1.length() ==0) {
			targ1text.setVisibility(View.VISIBLE);
			rb1.setVisibility(View.GONE);
			save1.setVisibility(View.GONE);

		}else rb1.setText(cu.targ1);
		if (cu.targ2 == null ||cu.targ2.length()== 0) {
			targ2text.setVisibility(View.VISIBLE);
			rb2.setVisibility(View.GONE);
			save2.setVisibility(View.GONE);

		} else rb2.setText(cu.targ2);
		
	}

	/**
	 * isdel above zero clears both targets; zero marks a target achieved, and which one is decided
	 * from the clicked view's id.
	 */
	public OnClickListener LSaveTarg(final int isdel) {
		return new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (isdel> 0 ) {
					new AlertDialog.Builder(Ctrler.currentActivity).setIcon(null).setTitle("删除").setMessage("确认删除")
							.setPositiveButton("删除", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Both targets are emptied together, whichever one was set.
									cu.targ1 = "";
									cu.targ2 = "";
									ctrler.doAction("order.action.doSaveFild", cu);
									Toast.makeText(editTarg.this, "删除成功", 3000).show();
									finish();

								}

							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}

							}).create().show();

				} else {
					// Defaults describe the small target; the targ2 button switches the dialog
					// text to the large target and 10 points.
					String targ = "小", points = "5";
					if ( v.getId() == R.id.targ2) {
						targ = "大";
						points = "10";
					}
					new AlertDialog.Builder(editTarg.this).setTitle("祝贺您达成" + targ + "目标！")
							.setMessage("新增达成目标历史，目标清空积分+" + points + "！")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
                                    final Action act = new Action();
                                    if (v.getId() == R.id.targ2) {
                                        act.memo = cu.targ2;
                                        act.title = "目标达成";
                                        // The score is read through FildFunc.showFilter with
                                        // default 0, parsed, and raised by 10, e.g. a stored 15
                                        // becomes 25; a non-numeric value makes Integer.valueOf
                                        // throw.
                                        cu.scolevel = Integer.valueOf(FildFunc.showFilter(cu, "scolevel", 0)) + 10;
										cu.targ2 = "";
                                    } else {
                                        act.memo = cu.targ1;
                                        act.title = "目标达成";
                                        cu.scolevel =Integer.valueOf(FildFunc.showFilter(cu, "scolevel", 0)) + 5;
										cu.targ1 = "";
                                    }
                                    // Both timestamps are the current Unix time in seconds, stored
                                    // as strings.
                                    act.type = 9;
                                    act.cu_id = cu.id;
                                    act.scu_id = cu.sid;
                                    act.st1 = System.currentTimeMillis()/1000 + "";
                                    act.status = 2;
                                    act.st2 = System.currentTimeMillis()/1000 + "";
                                    // The history Action is inserted before the customer row is
                                    // updated with the emptied target and new score.
                                    new ActiDAO(editTarg.this).add(act);

                                    new CustDAO(editTarg.this).modi(cu);
                                    Log.d("targ", cu.targ1 + "|" + cu.targ2);

									finish();

								}

							}).create().show();

				}
			}
		};
	}

	public OnClickListener LBack() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
	}

	public OnClickListener LToCustView() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current customer to the next screen, then closes this one.
				ctrler.dropTo(CustView.class, cu);
				finish();
				
			}
		};
	}

	public OnClickListener LToSetTarg() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				ctrler.dropTo(setTarg.class, cu);
				finish();
				
			}
		};
	}
}
