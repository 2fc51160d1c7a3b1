/*
 * An Android screen for editing the user's business card. setContent inflates the layout, binds
 * the fields and buttons, fills the fields from the UserInfo passed in the intent extra "parm",
 * and installs a handler on ctrler. Save copies the trimmed field text back into that UserInfo,
 * builds a greeting text that BaseSP stores under "mb_email" and "mb_sms", and sends the object to
 * the "order.action.doUserSet" update action; the handler closes the screen on a true reply. The
 * return button and the back key both leave through Anim.activityFinish.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.UserInfo;
import xt.crm.mobi.order.extview.LineEditText;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.order.tool.BaseSP;

/**
 * 
 * @类描述：修改名片
 *
 */
public class UserEditCard extends BaseActivity implements View.OnClickListener{

	private LineEditText nameTv;//名字
	private LineEditText positionTv;//职位
	private LineEditText companyTv;//公司
	private LineEditText phoneTv;//手机
	private LineEditText telePhTv;//电话
	private LineEditText qqTv;//QQ
	private LineEditText emailTv;//邮箱
	private LineEditText addressTv;//地址
	private LineEditText businessTv;//经营范围
	private LineEditText faxTv;//传真
	private LineEditText internetTv;//网址
	
	private Button saveBt;//保存
	private Button returnBt;//返回
	
	private String smsMb = "";
	private boolean ismbEd = false;
	private String name = "";
	
	/**
	 * Set in init and reused by getData, which overwrites its fields with the edited text, so the
	 * object read from the intent is the one sent to the update action.
	 */
	private UserInfo userinfo;
	
	@Override
	@SuppressLint("HandlerLeak")
	protected void setContent() {
		super.setContent();
		
		setContentView(R.layout.usereditcard);
		
		// Views must be bound first, because init writes into these fields and would fail on
		// unbound views.
		getViewFindById();
		
		init();
		
		listener();
		
		// A reply of true counts as a successful save: it is printed, a toast is shown and the
		// screen closes. A false or null obj (the save failed) leaves the screen open.
		ctrler.mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(Boolean.TRUE.equals(msg.obj)) {
					System.out.println(msg.obj);
					Toast.makeText(UserEditCard.this,"修改成功", 3000).show();
					finish();
				}
			}
		};
	}
	
	private void listener() {
	}

	private void init() {
		StringBuffer sb = new StringBuffer();
		// A missing "parm" value falls back to an empty UserInfo on the next line, so every field
		// is then left blank.
		userinfo = (UserInfo) getIntent().getExtras().getSerializable("parm");
		userinfo = userinfo == null ? new UserInfo() : userinfo;
		// Each field is filled only when its value is non-null and non-empty; name, company,
		// phones, email, QQ, address and business are also appended to a draft text, e.g. name
		// "A", company "B", mobile "1" gives "你好!我是A,B\n1,".
		if(userinfo.name != null && !userinfo.name.equals("")) {
			nameTv.setText(userinfo.name);
			sb.append("你好!我是"+userinfo.name+",");
		}
		if(userinfo.headship != null && !userinfo.headship.equals("")) {
			positionTv.setText(userinfo.headship);
		}
		if(userinfo.com != null && !userinfo.com.equals("")) {
			sb.append(userinfo.com+"\n");
			companyTv.setText(userinfo.com);
		}else {
			sb.append("\n");
		}
		if(userinfo.mphone != null && !userinfo.mphone.equals("")) {
			sb.append(userinfo.mphone+",");
			phoneTv.setText(userinfo.mphone);
		}
		if(userinfo.tel != null && !userinfo.tel.equals("")) {
			sb.append(userinfo.tel+"\n");
			telePhTv.setText(userinfo.tel);
		}
		if(userinfo.email != null && !userinfo.email.equals("")) {
			sb.append(userinfo.email+",");
			emailTv.setText(userinfo.email);
		}
		if(userinfo.qq != null && !userinfo.qq.equals("")) {
			sb.append("QQ "+userinfo.qq+"\n");
			qqTv.setText(userinfo.qq);
		}
		if(userinfo.addr != null && !userinfo.addr.equals("")) {
			sb.append(userinfo.addr+"\n");
			addressTv.setText(userinfo.addr);
		}
		if(userinfo.memo != null && !userinfo.memo.equals("")) {
			sb.append(userinfo.memo);
			businessTv.setText(userinfo.memo);
		}
		if(userinfo.fax != null && !userinfo.fax.equals("")) {
			faxTv.setText(userinfo.fax);
		}
		if(userinfo.internet != null && !userinfo.internet.equals("")) {
			internetTv.setText(userinfo.internet);
		}
		
		// A stored mb_sms that is null or empty is replaced by the draft built above; any other
		// stored value is kept as it is.
		if(userinfo.mb_sms != null && userinfo.mb_sms.equals("")) {
			smsMb = sb.toString();
		}else if(userinfo.mb_sms != null && !userinfo.mb_sms.equals("")) {
			smsMb = userinfo.mb_sms;
		}else if(userinfo.mb_sms == null) {
			smsMb = sb.toString();
		}
		
	}

	private void getViewFindById() {
		nameTv = (LineEditText) findViewById(R.id.nameUserSeTv);
		positionTv = (LineEditText) findViewById(R.id.jobUserSeTv);
		companyTv = (LineEditText) findViewById(R.id.companyUserSeTv);
		phoneTv = (LineEditText) findViewById(R.id.phoneUserSeTv);
		telePhTv = (LineEditText) findViewById(R.id.teleUserSeTv);
		qqTv = (LineEditText) findViewById(R.id.qqUserSeTv);
		emailTv = (LineEditText) findViewById(R.id.emailUserSeTv);
		addressTv = (LineEditText) findViewById(R.id.addressUserSeTv);
		businessTv = (LineEditText) findViewById(R.id.businessUserSeTv);
		faxTv = (LineEditText) findViewById(R.id.czUserSeTv);
		internetTv = (LineEditText) findViewById(R.id.internetUserSeTv);
		
		// The name box accepts at most 5 characters and the business box at most 15.
		nameTv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
		businessTv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
		
		saveBt = (Button) findViewById(R.id.saveUserSeBt);
		returnBt = (Button) findViewById(R.id.returnUserSeBt);
		saveBt.setOnClickListener(this);
		returnBt.setOnClickListener(this);
	}

	public UserInfo getData() {
		// Reads every box trimmed, so a box holding only spaces is stored as an empty string and
		// skipped in the text below.
		userinfo = userinfo == null ? new UserInfo() : userinfo;
		userinfo.name = nameTv.getText().toString().trim();
		userinfo.headship = positionTv.getText().toString().trim();
		userinfo.com = companyTv.getText().toString().trim();
		userinfo.mphone = phoneTv.getText().toString().trim();
		userinfo.tel = telePhTv.getText().toString().trim();
		userinfo.email = emailTv.getText().toString().trim();
		userinfo.qq = qqTv.getText().toString().trim();
		userinfo.addr = addressTv.getText().toString().trim();
		userinfo.memo = businessTv.getText().toString().trim();
		userinfo.fax = faxTv.getText().toString().trim();
		userinfo.internet = internetTv.getText().toString().trim();
		
		// Builds the card text, e.g. company "B", position "P", name "A", mobile "1" gives
		// "你好，我是BP,A。以下是我的联系方式，请惠存。手机:1，" before the ending is fixed below.
		StringBuffer sb = new StringBuffer("你好，");
		if(userinfo.headship!=null) {
			if(userinfo.headship.equals("")) {
			}
		}
		if(userinfo.com != null && !userinfo.com.equals("")) {
			// The position text is read untrimmed here, unlike the stored headship.
			sb.append("我是"+userinfo.com+positionTv.getText().toString()+",");
		}else{
			// With both company and position empty, only "我是" is added, with no comma after it.
			sb.append(positionTv.getText().toString().equals("")?"我是":"我是"+positionTv.getText().toString()+",");
		}
		if(userinfo.name != null && !userinfo.name.equals("")) {
			sb.append(userinfo.name+"。以下是我的联系方式，请惠存。");
		}else{
			sb.append("。以下是我的联系方式，请惠存。");
		}
		if(userinfo.mphone != null && !userinfo.mphone.equals("")) {
			sb.append("手机:"+userinfo.mphone+"，");
		} 
		if(userinfo.tel != null && !userinfo.tel.equals("")) {
			sb.append("电话:"+userinfo.tel+"，");
		} 
		if(userinfo.fax != null && !userinfo.fax.equals("")) {
			sb.append("传真:"+userinfo.fax+",");
		}
		if(userinfo.email != null && !userinfo.email.equals("")) {
			sb.append("邮件:"+userinfo.email+",");
		}
		
		if(userinfo.qq != null && !userinfo.qq.equals("")) {
			sb.append("QQ:"+userinfo.qq+",");
		}
		if(userinfo.internet != null && !userinfo.internet.equals("")) {
			sb.append("网址:"+userinfo.internet+",");
		}
		if(userinfo.addr != null && !userinfo.addr.equals("")) {
			sb.append("地址:"+userinfo.addr+",");
		}
		if(userinfo.memo != null && !userinfo.memo.equals("")) {
			sb.append("业务范畴:"+userinfo.memo+",");
		}
		
		
		// The text always ends in a comma or in "。", since every appended piece ends in one of
		// them; dropping the last character and adding "。" ends it with a single full stop,
		// turning the example above into "…手机:1。".
		String info = sb.toString().substring(0, sb.toString().length()-1)+"。";
		BaseSP bSP = new BaseSP(ctrler);
		// The same text goes under both keys, so any earlier email and SMS text is overwritten on
		// every save.
		bSP.set("mb_email", info);
		bSP.set("mb_sms", info);
		
		return userinfo;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.returnUserSeBt:
			// Leaves without saving; edits in the boxes are dropped.
			Anim.activityFinish(ctrler);
			break;
		case R.id.saveUserSeBt:

			// getData() runs before the action is dispatched, so the stored email and SMS text are
			// updated even before the update result arrives.
			ctrler.doAction("order.action.doUserSet", "update", getData());
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The back key takes the same exit path as the return button, and the event is still
			// passed on to the superclass.
			Anim.activityFinish(ctrler);
		}
		return super.onKeyDown(keyCode, event);
	}
}
