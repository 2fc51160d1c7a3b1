/*
 * Shows one customer's details and lets the user go back, delete or edit that customer. setContent
 * reads the customer from the "parm" extra and installs the controller's handler, then
 * getViewFindById binds views, fills them and asks the controller for a completeness score, which
 * arrives on the private handler. Delete replies go to ctrler.mHandler, which closes the screen
 * with result 55 and type "delete". Edit opens newCust for a result, and onActivityResult reloads
 * the returned customer by calling getViewFindById again.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.dao.BaseDAO;

/**
 * 客户的详细视图
 */

public class CustViewView extends BaseActivity implements View.OnClickListener{

	private Button editBt, delBt, returnBt;// 编辑，删除，返回
	private TextView nameTv, positionTv, companyTv,// 名字，职位，公司
			phoneTv, telePhTv, qqTv, businessTv,// 电话，固话,QQ，业务备注
			emailTv, addressTv ,countTv;// 邮箱，地址，完整度
	/**
	 * Created only after the user confirms deletion; ctrler.mHandler's case 2 dismisses it and
	 * expects it to exist by then.
	 */
	private ProgressDialog pdialogAdd;
	private Customer updateCus = null;

	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.custviewbianji);
		// If "parm" is not a Customer, updateCus stays null, the text views keep their layout
		// contents and no completeness request is sent.
		if (getIntent().getExtras().getSerializable("parm") instanceof Customer) {
			updateCus = (Customer) getIntent().getExtras().getSerializable("parm");
			System.out.println(updateCus.name);
		}
		// Must run after setContentView, because findViewById needs the layout, and after
		// updateCus is set, because it reads it.
		getViewFindById();
		// This handler replaces whatever ctrler.mHandler held before; only the delete action is
		// routed here, and its reply uses what 2.
		ctrler.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				System.out.println(msg.what);
				switch (msg.what) {
				case 2:
					// 删除完成
					System.out.println("------------------");
					// The dialog was shown in the delete confirmation, just before the delete
					// action was dispatched with this handler.
					pdialogAdd.dismiss();
					Toast.makeText(CustViewView.this, "删除成功", 3000)
							.show();
					Intent datas = new Intent(CustViewView.this, CustView.class);
					datas.putExtra("type", "delete");
					// Result code 55 with type "delete" tells CustView the customer is gone; the
					// return button uses the same code with type "return".
					setResult(55, datas); 
					finish();
					break;
				default:
					break;
				}
			}
		};
	}

	// 获取组件
	private void getViewFindById() {

		// Runs from setContent and again from onActivityResult, so each call rebinds the
		// listeners, rewrites every field and re-sends the completeness request.
		nameTv = (TextView) findViewById(R.id.nameCvViewTv);
		positionTv = (TextView) findViewById(R.id.positionCvViewTv);
		companyTv = (TextView) findViewById(R.id.companyCvViewTv);
		phoneTv = (TextView) findViewById(R.id.phoneCvViewTv);
		telePhTv = (TextView) findViewById(R.id.telephoneCvViewTv);
		qqTv = (TextView) findViewById(R.id.qqCvViewTv);
		emailTv = (TextView) findViewById(R.id.emailCvViewTv);
		addressTv = (TextView) findViewById(R.id.addressCvViewTv);
		businessTv = (TextView) findViewById(R.id.businessCvViewTv);
		returnBt = (Button) findViewById(R.id.returnCvViewBt);
		delBt = (Button) findViewById(R.id.delCvViewBt);
		editBt = (Button) findViewById(R.id.editCvViewBt);
		countTv=(TextView) findViewById(R.id.cvViewCount);
		// 设置事件侦听
		delBt.setOnClickListener(this);
		editBt.setOnClickListener(this);
		returnBt.setOnClickListener(this);

		// 设置详细信息
		System.out.println(updateCus);
		if (updateCus != null) {
			System.out.println("------------------" + updateCus.addr);
			// Empty fields are shown blank, so on a refresh after editing a field cleared by the edit
			// is cleared here too.
			if (updateCus.name != null && !updateCus.name.equals("")) {
				nameTv.setText(updateCus.name);
			} else {
				nameTv.setText("");
			}
			if (updateCus.headship != null && !updateCus.headship.equals("")) {
				positionTv.setText(updateCus.headship);
			} else {
				positionTv.setText("");
			}
			if (updateCus.com != null && !updateCus.com.equals("")) {
				companyTv.setText(updateCus.com);
			} else {
				companyTv.setText("");
			}
			// The second mobile number is appended only when the first is present: "A" and "B"
			// show as "A,B", "A" and "" as "A", and an empty first number blanks the field even if
			// the second is set.
			if (updateCus.mphone1 != null && !updateCus.mphone1.equals("")) {
				phoneTv.setText(updateCus.mphone1
						+ (updateCus.mphone2 != null
						&& !updateCus.mphone2.equals("") ? ","
							+ updateCus.mphone2 : ""));
			} else {
				phoneTv.setText("");
			}
			if (updateCus.tel != null && !updateCus.tel.equals("")) {
				telePhTv.setText(updateCus.tel);
			} else {
				telePhTv.setText("");
			}
			if (updateCus.email != null && !updateCus.email.equals("")) {
				emailTv.setText(updateCus.email);
			} else {
				emailTv.setText("");
			}
			if (updateCus.qq != null && !updateCus.qq.equals("")) {
				qqTv.setText(updateCus.qq);
			} else {
				qqTv.setText("");
			}
			if (updateCus.addr != null && !updateCus.addr.equals("")) {
				addressTv.setText(updateCus.addr);
			} else {
				addressTv.setText("");
			}
			if (updateCus.memo != null && !updateCus.memo.equals("")) {
				businessTv.setText(updateCus.memo);
			} else {
				businessTv.setText("");
			}
			// The reply goes to the handler field, not ctrler.mHandler, so the completeness result
			// never reaches the delete logic.
			ctrler.doAction("order.action.doNewCust", updateCus, handler);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 显示资料完整度
				int ilevel=msg.getData().getInt("ilevel");
				// The "ilevel" int from the message bundle is shown as a percentage, e.g. 80
				// becomes "80%".
				countTv.setText(ilevel+"%");
				break;
			case 2:
				System.out.println("newcust_ hangler");
				BaseDAO.wars.size();
				break;
			}
		}
	};
	// 触发事件
	@Override
	public void onClick(View v) {
		System.out.println("-22222222222223-------------");
		switch (v.getId()) {
		// 返回
		case R.id.returnCvViewBt:
			// Returns the possibly edited customer as "cus", so CustView gets the latest copy
			// rather than the one it passed in.
			Intent datas = new Intent(this, CustView.class);
			datas.putExtra("type", "return");
			datas.putExtra("cus", updateCus);
			this.setResult(55, datas);
			System.out.println("-------------sdfsdf");
			this.finish();
			break;
		// 删除
		case R.id.delCvViewBt:
			// The dialog is built on Ctrler.currentActivity, not on this activity; the cancel
			// button only closes it.
			new AlertDialog.Builder(Ctrler.currentActivity)
			.setIcon(null)
			.setTitle("删除")
			.setMessage("确认删除")
			.setPositiveButton("删除",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							pdialogAdd = ProgressDialog.show(
									CustViewView.this, "删除客户",
									"正在删除客户,请稍候...", true);
							ctrler.doAction("order.action.doCustomer", "delete",
									updateCus, ctrler.mHandler);
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {

						}
					}).create().show();
			break;
		// 编辑
		case R.id.editCvViewBt:
			// Request code 5 is not checked on return; onActivityResult reacts only to result code
			// 55 with type "edit".
			ctrler.dropToForResult(newCust.class, updateCus, 5);
			break;
		default:
			break;
		}
		

	}

		@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A null intent, any other result code, or a type other than "edit" leaves the
			// displayed customer unchanged.
			if (data != null) { 
			if(resultCode==55){ 
			if (data.getExtras().getString("type").equals("edit")) {
			//接到了需要返回的数据	
			updateCus=(Customer) data.getExtras().getSerializable("cus");
			getViewFindById();
			}
			}
			} 
			super.onActivityResult(requestCode, resultCode, data);
			
			}

}
