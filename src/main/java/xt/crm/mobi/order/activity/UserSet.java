/*
 * Shows the user's own business card. setContent binds the views, installs a handler on the shared
 * controller and then asks the controller to run the "select" action of order.action.doUserSet;
 * the handler expects that result as a list of UserInfo and fills the views through init. The
 * buttons open the card editor, or CusSelect with 0 or 1. A result under either of two request
 * codes repeats the same three steps. The static resolutionJson parses a card-photo JSON, shows a
 * matching compressed image and records its path in the static photoDri, which can be read without
 * an instance.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.o.util.FileUtil;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.UserInfo;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.order.tool.BaseSP;
import xt.crm.mobi.order.tool.Msg;
import xt.crm.mobi.order.tool.PhotoCompress;

@SuppressWarnings("deprecation")
public class UserSet extends BaseActivity implements View.OnClickListener {

	private TextView nameTv;
	private TextView phoneTv;				// 电话
	private TextView qqTv;					// qq
	private TextView emailTv;				// email
	private TextView companyTv;
	private TextView telePhTv;
	private TextView positionTv;
	private TextView addressTv;
	private TextView faxTv;
	private TextView internetTv;
	private Button returnBt;				// 返回按钮
	private Button editBt;					// 编辑按钮
	private Button smsBt;					// 群发短信按钮
	private Button emailBt;					// 发送邮件按钮
	private EditText intoEt;				// 个人介绍编辑框
	private TextView businessTv;			// 业务范畴
	/**
	 * Set from the first element of the query result; it stays null until the handler has run, and
	 * it is what the edit button hands to UserEditCard.
	 */
	private UserInfo user;					// 用户对象
	/**
	 * Shared across all instances; resolutionJson sets it to the full F path of the last photo
	 * found on disk, or to "" when the JSON has no entries.
	 */
	public static String photoDri = "";	// 用于临时存储名片的路径
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.userset);
		
		// Order matters: the views must be bound before the handler can fill them, and the handler
		// must be on ctrler before the query so the result reaches this screen.
		getViewFindById();		// 获取控件id
		setMHandler();
		initData();			// 初始化数据
	}

	private void setMHandler() {
		// Replaces whatever handler ctrler held; msg.obj is treated as a List<UserInfo>, a null or
		// empty list is ignored, and only the first entry is shown.
		this.ctrler.mHandler = new Handler(){			// 数据查询结果 ，界面显示
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				System.out.println("userser_-mhangler----null");
				
				@SuppressWarnings("unchecked")
				List<UserInfo> list = (List<UserInfo>) msg.obj;
				if(list != null  && list.size() != 0){
					System.out.println("userser_-mhangler----obj");
					
					user = list.get(0);
					System.out.println(user.toString());
					if(user != null){
						init(user);
					}
				}
			};
		};
	}
	
	private void initData(){
		// 通过controler 调用 我的名片 逻辑类 并执行 查询
		this.ctrler.doAction("order.action.doUserSet", "select");
	}

	private void init(UserInfo userinfo) {
		// Each field shows its value or is cleared when null or empty, so text from an earlier
		// load does not linger; the name instead falls back to the label 姓名.
		if (userinfo.headship != null && !userinfo.headship.equals("")) {
			positionTv.setText(userinfo.headship);
		}else {
			positionTv.setText("");
		}
		
		if (userinfo.com != null && !userinfo.com.equals("")) {
			companyTv.setText(userinfo.com );
		}else{
			companyTv.setText("");
		}
		
		if (userinfo.name != null && !userinfo.name.equals("")) {
			nameTv.setText(userinfo.name);
		}else{
			nameTv.setText("姓名");
		}
		
		if (userinfo.mphone != null && !userinfo.mphone.equals("")) {
			phoneTv.setText(userinfo.mphone);
		}else{
			phoneTv.setText("");
		}
		
		if (userinfo.tel != null && !userinfo.tel.equals("")) {
			telePhTv.setText(userinfo.tel);
		}else{
			telePhTv.setText("");
		}
		
		if (userinfo.email != null && !userinfo.email.equals("")) {
			emailTv.setText(userinfo.email);
		}else{
			emailTv.setText("");
		}
		
		if (userinfo.qq != null && !userinfo.qq.equals("")) {
			qqTv.setText(userinfo.qq);
		}else{
			qqTv.setText("");
		}
		
		if (userinfo.addr != null && !userinfo.addr.equals("")) {
			addressTv.setText(userinfo.addr);
		}else{
			addressTv.setText("");
		}
		
		// Fax and website are set whenever non-null, so an empty string is shown but a null keeps
		// the old text; the business field keeps its old text when memo is null or empty.
		if(userinfo.fax != null){
			faxTv.setText(userinfo.fax);
		}
		
		if(userinfo.internet != null){
			internetTv.setText(userinfo.internet);
		}
		
		if(userinfo.memo != null && !userinfo.memo.equals("")){
			businessTv.setText(userinfo.memo);
		}
		
		// The introduction box is filled from the mb_sms value that BaseSP reads for this
		// controller, not from UserInfo.
		BaseSP bSP = new BaseSP(ctrler);
		setInfoEdit(bSP.mb_sms);
	}
	
	public void setInfoEdit(String text){
		intoEt.setText(text);
	}
	// 控件获取
	private void getViewFindById() {
		nameTv = (TextView) findViewById(R.id.nameUserSTv);
		positionTv = (TextView) findViewById(R.id.positionUserSTv);
		companyTv = (TextView) findViewById(R.id.companyUserSTv);
		phoneTv = (TextView) findViewById(R.id.phoneUserSTv);
		telePhTv = (TextView) findViewById(R.id.telephoneUserSTv);
		qqTv = (TextView) findViewById(R.id.qqUserSTv);
		emailTv = (TextView) findViewById(R.id.emailUserSTv);
		addressTv = (TextView) findViewById(R.id.addressUserSTv);
		faxTv = (TextView) findViewById(R.id.wbUserSTv);
		internetTv = (TextView) findViewById(R.id.bkUserSTv);
		intoEt = (EditText) findViewById(R.id.infoEditMoB);
		businessTv = (TextView) findViewById(R.id.ywfcUserSTv);
		
		editBt = (Button) findViewById(R.id.editUserSBt);
		emailBt = (Button) findViewById(R.id.emailUserSBt);
		smsBt = (Button) findViewById(R.id.smsUserSBt);
		emailBt.setOnClickListener(this);
		smsBt.setOnClickListener(this);
		editBt.setOnClickListener(this);
		returnBt = (Button) findViewById(R.id.returnUserSBt);  // 返回按钮
		returnBt.setOnClickListener(this);
	}
	
	
	// 点击事件
	public void onClick(View v) {
		switch (v.getId()) {
			
			case R.id.returnUserSBt:		// 返回按钮
				finish();
				break;
				
			case R.id.editUserSBt:			// 编辑按钮
				// Passes the loaded user, still null if the query has not answered, and asks for a
				// result under USERSET_CARD_RESULT so onActivityResult reloads the card.
				this.ctrler.dropToForResult(UserEditCard.class, user, Msg.USERSET_CARD_RESULT);		// 操作跳转
				Anim.activityStar(ctrler);
				break;
			
			case R.id.smsUserSBt:			// 群发短信按钮
				// CusSelect gets 0 here and 1 from the e-mail button; that value is the only
				// difference between the two buttons.
				ctrler.dropTo(CusSelect.class, 0);		// 操作跳转
				Anim.activityStar(ctrler);
				break;
				
			case R.id.emailUserSBt:			// 发送邮件按钮
				ctrler.dropTo(CusSelect.class, 1);		// 操作跳转
				Anim.activityStar(ctrler);
				break;
	
			default:
				break;
		}
		
	}
	


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(" userset_result");
		System.out.println(requestCode + "   " + 1);
		// Coming back from the edit card (0) or request 1 reloads the card. It looks up the views
		// again, installs a new result handler and reruns the query.
		if(requestCode == Msg.USERSET_INFO_RESULT || requestCode == Msg.USERSET_CARD_RESULT){		// 回调函数时要刷新 界面
			getViewFindById();		// 获取控件id
			setMHandler();
			initData();			// 初始化数据
		}
		super.onActivityResult(requestCode, resultCode, data);
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		// 退出程序时执行
		// Only plays the closing animation; super.onKeyDown still does the normal back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Anim.activityFinish(ctrler);
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	/*
	 *  解析json字符解析出名片信息
	 */
public static void resolutionJson(String json,ImageView iv,String compressDir ){
	// Expects an object whose values are JSON object texts with key F, e.g.
	// {"k":"{\"F\":\"a/b/c.jpg\"}"}; the part after the last slash, c.jpg, is looked up under
	// compressDir.
	try {
		System.out.println(json.toString());
		JSONObject objP = new JSONObject(json);
		
		// names() gives null for an object with no keys, which is the case the else branch handles
		// by clearing photoDri.
		JSONArray prnamesP = objP.names();
		if(prnamesP!=null){
		// Every entry is checked, so when several files exist the last one sets both photoDri and
		// the image; an entry whose file is absent leaves photoDri as it was.
		for(int p = 0; p < prnamesP.length(); p++){
			String keyp = prnamesP.getString(p);
			String value = objP.getString(keyp);
			System.out.println( keyp +"  "+ value); 
			
			JSONObject jsonP=new JSONObject(value);
			// getString throws when F is absent, as does the JSONObject constructor when value is
			// not JSON; the catch below then ends the loop and skips the remaining entries.
			String filename=jsonP.getString("F");
			System.out.println("filename  "+filename);

			if(filename!=null&&!filename.equals("")){
				// With no slash, lastIndexOf gives -1, so the whole filename is used.
				String name=filename.substring(filename.lastIndexOf("/")+1, filename.length());
				
				System.out.println(compressDir+name);
				if(FileUtil.isExistDir(compressDir+name)){
					photoDri = filename;
					iv.setImageBitmap(PhotoCompress.getBitmap(compressDir+name));
				}
			}
			
		}
		if(prnamesP.length()==0){
			photoDri = "";
		}
	}else{
		photoDri = "";
	}
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
}}
