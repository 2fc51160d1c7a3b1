/*
 * Form for adding a new customer or editing an existing one, filled from one of three kinds of
 * "parm" extra. A Customer opens edit mode, a List of maps imports its first map, and any other
 * value is read as a map from phone numbers to call-record JSON strings. After prefilling, and
 * after each watched edit, the form is copied into a fresh Customer and sent as
 * "order.action.doNewCust". Case 1 of handler then shows the completeness percent. Save sends an
 * update or a new-save action, and handler case 2 treats an empty BaseDAO.wars as success or
 * otherwise shows its first entry.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.dao.BaseDAO;
import xt.crm.mobi.order.extview.LineEditText;
import xt.crm.mobi.order.service.RecordService;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.order.tool.PhotoCompress;
import xt.crm.mobi.v.extview.CircleImageView;

//--- 添加编辑联系人功能
public class newCust extends BaseActivity implements OnClickListener, TextWatcher {
	private LineEditText myEditName, myEditPosition, myEditCompany, myEditPhone1, myEditPhone2,
			myEditTel, myEditEmail, myEditAddress, myEditQQ, myEditInfo, myEditwb, myEditbk;
	private TextView ilevelTv, titleTv;
	private Button myBtCancel, myBtSave;
	private CircleImageView photoIv;
	private ProgressDialog pdialog;
	/**
	 * updateCus being non-null means edit mode; customer is rebuilt from the form by getCust().
	 */
	private Customer updateCus = null, customer;
	private List<Map<String, String>> maplist;
	private Map<String,List<String>> map=null; //获取最近通话记录的map对象
	/**
	 * Last completeness percent reported to handler case 1; zero lets cancelDia close without
	 * asking.
	 */
	private int ilevel=0;
	/**
	 * Set once an edit triggers a completeness check; cancelDia uses it in edit and call-record
	 * modes.
	 */
	private boolean isbianji=false;
	
	@SuppressLint("HandlerLeak") @Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.newcust);
		//获取Customer对象[编辑联系人] 或者 List<Map<String, String>>对象 [导入联系人]
		if (getIntent().getExtras() != null) 
		{
			// Checked in this order, so any extra that is neither a Customer nor a List is cast to
			// a Map.
			if (getIntent().getExtras().getSerializable("parm") instanceof Customer) 
			{// 编辑联系人
               updateCus = (Customer) getIntent().getExtras().getSerializable("parm");
               System.out.println(updateCus.name);
			}else if(getIntent().getExtras().getSerializable("parm") instanceof List){//导入
			     maplist=(List<Map<String, String>>) getIntent().getExtras().getSerializable("parm");
			}else {
				map=(Map<String, List<String>>) getIntent().getExtras().getSerializable("parm");
			}
		}
		// Must follow the extras parsing because prefill reads updateCus, maplist and map;
		// watchers are added afterwards so the prefill's setText calls do not trigger
		// afterTextChanged.
		findViewById(); 
		listenerEditText(); 
		
		ctrler.mHandler= new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// An Integer of -1 reports a finished save, checked against BaseDAO.wars; any
				// other Integer is shown as the completeness percent.
				if(msg.obj != null && msg.obj instanceof Integer){
					int percent = (Integer)msg.obj;
					
					if(percent == -1){
						if (BaseDAO.wars.size() == 0) 
						{
							Toast.makeText(newCust.this, updateCus == null ? "添加成功"
									: "修改成功", 3000).show();
							setNull();
						}else{
						   Toast.makeText(newCust.this, BaseDAO.wars.get(0), 3000).show();
						}
					}else{
						ilevelTv.setText("完成度达"+percent+"%");
					}
				}
			}
			
		};
	}

	/**
	 * Clears the main fields and resets the label; the weibo-style wb and bk fields and the photo
	 * are left as they are.
	 */
	public void setNull() {
		myEditName.setText("");
		myEditPosition.setText("");
		myEditCompany.setText("");
		myEditPhone1.setText("");
		myEditPhone2.setText("");
		myEditTel.setText("");
		myEditEmail.setText("");
		myEditQQ.setText("");
		myEditAddress.setText("");
		myEditInfo.setText("");
		ilevelTv.setText("完整度达0%");
		
	}

	
	/**
	 * Phone2, wb and bk get no text watcher, so editing them alone does not recompute
	 * completeness.
	 */
	private void listenerEditText(){
		photoIv.setOnClickListener(this);
		myBtCancel.setOnClickListener(this);
		myBtSave.setOnClickListener(this);
		myEditPosition.addTextChangedListener(this);
		myEditCompany.addTextChangedListener(this);
		myEditPhone1.addTextChangedListener(this);
		myEditTel.addTextChangedListener(this);
		myEditEmail.addTextChangedListener(this);
		myEditQQ.addTextChangedListener(this);
		myEditAddress.addTextChangedListener(this);
		myEditInfo.addTextChangedListener(this);
		myEditName.addTextChangedListener(this);

	}
	
	private void findViewById(){
		myEditName=(LineEditText) findViewById(R.id.myEditName);
		myEditPosition=(LineEditText) findViewById(R.id.myEditPosition);
		myEditCompany=(LineEditText) findViewById(R.id.myEditCompany);
		myEditPhone1=(LineEditText) findViewById(R.id.myEditPhone1);
		myEditPhone2=(LineEditText) findViewById(R.id.myEditPhone2);
		myEditTel=(LineEditText) findViewById(R.id.myEditTel);
		myEditEmail=(LineEditText) findViewById(R.id.myEditEmail);
		myEditQQ=(LineEditText) findViewById(R.id.myEditQQ);
		myEditwb=(LineEditText) findViewById(R.id.myEditWb);
		myEditbk=(LineEditText) findViewById(R.id.myEditBk);
		myEditAddress=(LineEditText) findViewById(R.id.myEditAddress);
		myEditInfo=(LineEditText) findViewById(R.id.myEditInfo); 
		titleTv=(TextView) findViewById(R.id.titlenewcust);
		ilevelTv=(TextView) findViewById(R.id.myTvCount);
		photoIv=(CircleImageView) findViewById(R.id.newCPhotoIv);
		myBtCancel=(Button) findViewById(R.id.myBtCancel);
		myBtSave=(Button) findViewById(R.id.myBtSave);
		// Each key is a phone number, and only the first JSON string of each entry is read; with
		// several entries, later ones overwrite phone1 and the name. A JSON error is swallowed and
		// leaves the fields partly filled.
		if (map!=null) {
			System.out.println("-------++++++++++++++++++-------------------");
			System.out.println(map.toString());
			Set<Map.Entry<String, List<String>>> set=map.entrySet();
			Iterator<Map.Entry<String, List<String>>> it=set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, List<String>> entry=it.next();
				System.out.println(entry.getKey());
				myEditPhone1.setText(entry.getKey());
				Iterator<String> iterator=entry.getValue().iterator();
				if (iterator.hasNext()) {
					String s=iterator.next();
					try {
						JSONObject o=new JSONObject(s);
						// The value under "name" is used as the contact name and lookup key for
						// RecordService.getContent.
						if (!o.getString("name").equals("") && o.getString("name") != null) 
						{
							String name = o.getString("name");
							// Only keys present with non-null values overwrite the fields already
							// filled.
							Map<String, Object> mapCon = RecordService.getContent(ctrler.getCurrentActivity(), name, entry.getKey());
					        myEditName.setText(name);
                            System.out.println(mapCon.toString());
							if (mapCon.size()!=0) {
								if (mapCon.get("phone1")!=null) {
									myEditPhone1.setText((CharSequence) mapCon.get("phone1"));
								}
							    if (mapCon.get("phone2")!=null) {
									myEditPhone2.setText((CharSequence)mapCon.get("phone2"));
								}
							    if (mapCon.get("email1")!=null) {
								    myEditEmail.setText((CharSequence)mapCon.get("email1"));
								}
							    if (mapCon.get("address")!=null) {
								    myEditAddress.setText((CharSequence)mapCon.get("address"));
								}
							
							}	
						}
					} catch (Exception e) {
						
					}
				}
			}
			// Computes completeness at once for the prefilled data.
			getCust();
			ctrler.doAction("order.action.doNewCust", customer, handler);
		}
		if (maplist != null) {
			// Only the first imported map is used, so the list must be non-empty or get(0) throws.
			Map<String, String> maps = maplist.get(0);
			myEditName.setText(maps.get("name"));
			myEditCompany.setText(maps.get("com"));
			if (maps.get("phone")!=null) {
				myEditPhone1.setText(maps.get("phone"));
			}
			
			if (maps.get("number")!=null) {
				myEditPhone2.setText(maps.get("number"));
			}
			if (maps.get("address")!=null) {
				myEditAddress.setText(maps.get("address"));
			}
			
			if (maps.get("email")!=null) {
				myEditEmail.setText(maps.get("email"));
			}
			getCust();
			ctrler.doAction("order.action.doNewCust", customer, handler);
		}
		// Only non-empty stored values are copied, so empty ones leave their fields untouched.
		if (updateCus != null) {
			titleTv.setText("客户编辑");
			if (updateCus.name != null && !updateCus.name.equals("")) {
				myEditName.setText( updateCus.name);
			}
			if (updateCus.headship != null && !updateCus.headship.equals("")) {
				myEditPosition.setText( updateCus.headship);
			}
			if (updateCus.com != null && !updateCus.com.equals("")) {
				myEditCompany.setText( updateCus.com);
			}
			if (updateCus.mphone1 != null && !updateCus.mphone1.equals("")) {
				myEditPhone1.setText(updateCus.mphone1);
			}
			if (updateCus.mphone2 != null&& !updateCus.mphone2.equals("")) {
                myEditPhone2.setText(updateCus.mphone2);
            }
			if (updateCus.tel != null && !updateCus.tel.equals("")) {
				myEditTel.setText(updateCus.tel);
			}
			if (updateCus.email != null && !updateCus.email.equals("")) {
				myEditEmail.setText(updateCus.email);
			}
			if (updateCus.qq != null && !updateCus.qq.equals("")) {
				myEditQQ.setText(updateCus.qq);
			}
			if (updateCus.addr != null && !updateCus.addr.equals("")) {
				myEditAddress.setText(updateCus.addr);
			}
			if (updateCus.memo != null && !updateCus.memo.equals("")) {
				myEditInfo.setText( updateCus.memo);
			}
			if (updateCus.wb != null && !updateCus.wb.equals("")) {
				myEditwb.setText( updateCus.wb);
			}
			if (updateCus.bk != null && !updateCus.bk.equals("")) {
				myEditbk.setText( updateCus.bk);
			}
			if(updateCus.af != null && !updateCus.af.equals("")) {
				PhotoCompress.setPhoto(updateCus.af, photoIv);//照片
			}
			getCust();
			ctrler.doAction("order.action.doNewCust", customer, handler);
		}else{
			titleTv.setText("直接新建");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myBtCancel:
			 Anim.activityFinish(ctrler);
			break;
		case R.id.myBtSave:
			//提交新建客户资料信息
			save();
			break;

		default:
			break;
		}
	}
	/**
	 * An empty name blocks saving. The button stays disabled until handler case 2 reports a
	 * failure. In edit mode, updateCus is refilled from the form, keeping its id and the fields
	 * the form lacks, and is sent as "update".
	 */
	private void save() {
		if (!myEditName.getText().toString().equals("")) {
			myBtSave.setEnabled(false);
		    getCust();
			if (updateCus != null) {
				customer.id=updateCus.id;
				updateCus = getCust(updateCus);
				ctrler.doAction("order.action.doCustomer", "update", updateCus, handler);
			} else {
				ctrler.doAction("order.action.doNewCustSave", customer, handler);
			}

			// Shown after dispatch; handler case 2 dismisses it.
			pdialog = ProgressDialog.show(this, "保存联系人", "正在获取联系人信息，请稍候...", true);
		}else{
			Toast.makeText(this, "姓名为空,请修改后重新提交", 2000).show();
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		focusChange(false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	
	/**
	 * Only the false path does work, and it marks the form as edited.
	 */
	public void focusChange(boolean hasFocus) {
		if (!hasFocus) {//失去焦点
		    getCust();
		    isbianji=true;
			ctrler.doAction("order.action.doNewCust", customer, handler);
		}
	}
	/**
	 * Case 1 carries the percent under "ilevel". In case 2, a new customer opens CustView with the
	 * built customer, while an edit returns result code 55 with "type" "edit" and the updated
	 * customer under "cus".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ilevel=msg.getData().getInt("ilevel");
				ilevelTv.setText("完整度达"+ilevel+"%");
				break;
			case 2:
				System.out.println("newcust_ hangler");
				System.out.println(BaseDAO.wars.toString());
				if (BaseDAO.wars.size() == 0) {
					if (updateCus==null) {
						ctrler.dropTo(CustView.class, customer);
					}else {
						Intent data=new Intent(newCust.this,CustView.class);
						data.putExtra("type", "edit");
						data.putExtra("cus", updateCus);
						setResult(55, data);
						overridePendingTransition(0, R.anim.activity_close_exit);
					}
					Toast.makeText(newCust.this, updateCus == null ? "添加成功"
							: "修改成功", 3000).show();
					if (updateCus==null) {
						pdialog.dismiss();
					}
					Anim.activityFinish(ctrler);
					setNull();
				} else {
					Toast.makeText(newCust.this, BaseDAO.wars.get(0), 3000).show();
					pdialog.dismiss();
					myBtSave.setEnabled(true);
				}
				break;
			default:
				break;
			}
		}

	};

	public static boolean checkEmail(String email){//判断邮箱格式是否匹配正则表达式
		try {
			String check="^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex=Pattern.compile(check);
			Matcher matcher=regex.matcher(email);
			return matcher.matches();
		} catch (Exception e) {
			return false;
		}
	}

	//放弃更改对话框
	public void cancelDia() {
		// With no percent yet it closes at once. New entries always ask, while edit and
		// call-record modes ask only after an edit.
		if (ilevel==0) {
			isbianji=false;
			finish();
		}else {
			if ((updateCus==null) && (map == null)) {
				showCancelDialog();
			}else {
				if (isbianji) {
					showCancelDialog();
				}else {
					isbianji=false;
					finish();
				}
			}
		}
	}
	
	public void showCancelDialog() {
		// The positive button only closes the dialog; the negative one resets the edited flag and
		// finishes.
		new AlertDialog.Builder(Ctrler.currentActivity).setTitle("放弃更改")
		.setMessage("放弃变更？")
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isbianji=false;
				finish();
			}
		}).create().show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("custView 返回---" + data + "  " + requestCode+"  "+resultCode);
		// Request code 4 is a picked image; column 1 of the first row is stored as the static
		// PhotoCompress.dir, and a null cursor keeps the previous value for the upload.
		if (data != null && requestCode == 4) {
				Uri selectedImage = data.getData(); // 获取系统返回的照片的Uri
				Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					PhotoCompress.dir = cursor.getString(1);
				}
				ctrler.doAction("order.action.doCustomer", "update_file", customer, PhotoCompress.dir, "图片", handler);
		}
	}
	
	
	
	/**
	 * Fills the given object in place and returns it, so fields not on the form, such as id and
	 * af, survive.
	 */
	public Customer getCust(Customer customer) {
		customer.name = myEditName.getText().toString();
		customer.addr = myEditAddress.getText().toString();
		customer.com = myEditCompany.getText().toString();
		customer.mphone1 = myEditPhone1.getText().toString();
		customer.mphone2 = myEditPhone2.getText().toString();
		customer.tel = myEditTel.getText().toString();
		customer.email = myEditEmail.getText().toString();
		customer.qq = myEditQQ.getText().toString();
		customer.headship = myEditPosition.getText().toString();
		customer.memo = myEditInfo.getText().toString();
		customer.wb = myEditwb.getText().toString();
		customer.bk = myEditbk.getText().toString();
		return customer;
	}
	
	/**
	 * Always builds a new Customer, so id and photo are unset; save copies the id in afterwards.
	 */
	public void getCust(){
		customer = new Customer();
		customer.name = myEditName.getText().toString();
		customer.addr = myEditAddress.getText().toString();
		customer.com = myEditCompany.getText().toString();
		customer.mphone1 = myEditPhone1.getText().toString();
		customer.mphone2 = myEditPhone2.getText().toString();
		customer.tel = myEditTel.getText().toString();
		customer.email = myEditEmail.getText().toString();
		customer.qq = myEditQQ.getText().toString();
		customer.headship = myEditPosition.getText().toString();
		customer.memo = myEditInfo.getText().toString();
		customer.wb = myEditwb.getText().toString();
		customer.bk = myEditbk.getText().toString();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Runs the finish animation, then still passes the key to the default handling.
			Anim.activityFinish(ctrler);
		 }
		return super.onKeyDown(keyCode, event);
	}
	
}
