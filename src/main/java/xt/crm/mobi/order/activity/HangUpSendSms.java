/*
 * After a call ends, shows a follow-up screen whose content depends on the call's JSON record
 * ("type", "time", "duration", "number"). initPhone, and ctrler.mHandler for later messages, pick
 * one of two states: reCall, which saves the call record, sets type to 3 and puts an SMS editor in
 * linearLa, or CallOver, which puts a follow-up form there and leaves type at 1. The centre button
 * then acts on type: 1 saves a follow-up or the bare call record, 3 or 5 sends the SMS and moves
 * to a reminder form with type 2, and 2 saves the reminder and opens the customer. customer, time,
 * phototime and isopen are static, so their values are shared across instances and outlive this
 * one.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.o.util.TimeUtil;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.extview.CustViewLa;
import xt.crm.mobi.order.extview.HangUpAction;
import xt.crm.mobi.order.extview.HangUpAlert;
import xt.crm.mobi.order.extview.HangUpEdit;
import xt.crm.mobi.order.tool.TelListener;

/** 该类挂断后的操作界面 */
public class HangUpSendSms extends BaseActivity implements View.OnClickListener {
	/** 挂断界面拨打电话是哪个客户的全局变量 */
	public static Customer customer;
	// 定义变量

	/** 接受过来的对象 */
	private String phoneInfo;

	/** 电话信息集合 */
	private List<String> phoneInfoList;

	/** 记录电话状态 */
	private int type = 0;

	/** 通话时间 */
	public static String time = "";

	/** 接受过来对应的照片时间 */
	public static String phototime = "";

	/** 该变量是判断该界面打开了没 */
	public static boolean isopen = false;

	private TextView dateTv,// 日期
			userTv,// 名称
			timeTv,// 拨号时间
			numberStatusTv;// 电话状态
	/**拨打的电话*/
	private TextView numberTv;
	private Button giveupBt, sendBt, openBt;//放弃，居中按钮，打开客户
	/**拨打的电话号码*/
	private String number;
	/**
	 * Holds one form at a time, a HangUpAlert, HangUpEdit or HangUpAction; getDate, getDateEdit
	 * and getActionDate cast its children to the form they expect, so each must run only in the
	 * matching state.
	 */
	private LinearLayout linearLa;

	@Override
	@SuppressLint("HandlerLeak")
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.hangupsendsms);
		getViewById();
		init();
		// Repeats initPhone's branching on the first string in msg.obj, so a later call record can
		// switch the screen; a null obj is ignored.
		ctrler.mHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj == null)
					return;
				List<String> list = (List<String>) msg.obj;
				phoneInfoList = new ArrayList<String>();
				phoneInfoList.add(list.get(0));
				JSONObject o;
				try {
					o = new JSONObject(list.get(0));
					// A type of "2" with non-zero duration is treated as an ended call (type
					// becomes 1); with zero duration type stays 2 and the layout is untouched.
					type = Integer.parseInt(o.getString("type"));
					time = o.getString("time");
					int duration = Integer.parseInt(o.getString("duration"));
					switch (Integer.parseInt(o.getString("type"))) {
					case 1:
						if (duration == 0) {
							reCall(o);
						} else {
							CallOver(o);
						}
						break;
					case 2:
						if (duration==0) {
							break;
						} else {
							type = 1;
							CallOver(o);
						}
						break;
					case 5:
					case 3:
						reCall(o);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}

	/** 通话结束的显示状态 */
	public void CallOver(JSONObject o) throws JSONException {
		// The date line combines today's date with the HH:mm of the call's "time", and timeTv
		// shows the duration formatted by TimeUtil.TimeAsk.
		numberTv.setText(CustViewLa.phoneGeS(number));
		numberStatusTv.setText("【通话结束】");
		timeTv.setText(TimeUtil.TimeAsk(Integer
				.parseInt(o.getString("duration"))));
		dateTv.setText(TimeUtil.DateFormat("yyyy年MM月dd日",
				System.currentTimeMillis() + "")
				+ " "
				+ TimeUtil.DateFormat("HH:mm", o.getString("time")));
		HangUpAlert hangup = new HangUpAlert(this, null);
		linearLa.removeAllViews();
		linearLa.addView(hangup);
		sendBt.setText("保存");
	}

	/** 重拨状态 */
	public void reCall(JSONObject o) throws JSONException {
		// 存入数据库
		ctrler.doAction("order.action.doHangUpSendSms", "save_action_record",
				phoneInfoList, customer.id);
		// The call record is saved here, before the state changes, so the give-up and back paths,
		// which save only for type 1, do not save it a second time.
		type = 3;
		// Needs number to be non-null; an empty "number" extra falls back to the JSON "number"
		// field.
		if (number.equals("")) {
			number = o.getString("number");
		}
		numberTv.setText(number);
		numberTv.setTextColor(getResources().getColor(R.color.teltopnumbertv));
		numberStatusTv.setText("【拒接】");
		numberStatusTv.setTextColor(getResources().getColor(
				R.color.contactviewname));
		timeTv.setText(TimeUtil.DateFormat("HH:mm", o.getString("time")));
		dateTv.setText(TimeUtil.DateFormat("yyyy年MM月dd日",
				System.currentTimeMillis() + "")
				+ "  "
				+ TimeUtil.getWeek(System.currentTimeMillis() + ""));
		// With give-up hidden, this state can only send the SMS, open the customer or be left with
		// the back key.
		giveupBt.setVisibility(View.GONE);
		linearLa.removeAllViews();// 清除以前的组件
		HangUpEdit hangupE = new HangUpEdit(this, customer, number, null);
		hangupE.setString("您好,非常抱歉,我正在接听座机电话,暂时不能接听你的电话,稍后我给你回电."
				+ "【此短信由商务app做单发出】");
		linearLa.addView(hangupE);
		sendBt.setText("发送");
	}

	public void close() {
		this.finish();

	}

	// 接受数据
	@SuppressWarnings("static-access")
	private void init() {
		System.out.println("hangupsendsms------------------");
		// Without extras nothing is initialised, and the static customer keeps any earlier value.
		if (getIntent().getExtras() != null) {
			TelListener.cus = null;
			customer = (Customer) getIntent().getExtras().getSerializable(
					"parm");
			number = getIntent().getExtras().getString("number");
			userTv.setText(customer.name);
			ctrler.setCurrentActivity(this);
			isopen = true;
			phoneInfo = getIntent().getExtras().getString("phone");
			// Must follow getViewById, since both reCall and CallOver write to the views.
			initPhone(phoneInfo);
		}
	}

	/** 根据传过来的数据，设置界面样式 */
	public void initPhone(String phone) {
		// The list holds the raw JSON string and is passed with customer.id to every
		// "save_action_record" call.
		phoneInfoList = new ArrayList<String>();
		phoneInfoList.add(phone);
		JSONObject o;
		try {
			o = new JSONObject(phone);
			type = Integer.parseInt(o.getString("type"));
			time = o.getString("time");
			int duration = Integer.parseInt(o.getString("duration"));
			switch (Integer.parseInt(o.getString("type"))) {
			case 1:
				if (duration == 0) {
					reCall(o);
				} else {
					CallOver(o);
				}
				break;
			case 2:
				if (duration==0) {
					break;
				} else {
					type = 1;
					CallOver(o);
				}
				break;
			case 5:
			case 3:
				reCall(o);
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 初始化组件 */
	private void getViewById() {
		numberTv = (TextView) findViewById(R.id.numberHangUpTv);
		dateTv = (TextView) findViewById(R.id.dateHangUpTv);
		timeTv = (TextView) findViewById(R.id.timeHangUpTv);
		linearLa = (LinearLayout) findViewById(R.id.hangup_layout);
		userTv = (TextView) findViewById(R.id.userHangUpTv);
		giveupBt = (Button) findViewById(R.id.giveupHangUpBt);
		sendBt = (Button) findViewById(R.id.sendHangUpBt);
		openBt = (Button) findViewById(R.id.opencusHangupBt);
		openBt.setOnClickListener(this);
		numberStatusTv = (TextView) findViewById(R.id.numberstatueHangUpTv);
		sendBt.setOnClickListener(this);
		giveupBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 打开客户
		case R.id.opencusHangupBt:
			ctrler.dropTo(CustView.class, customer);
			finish();
			break;
		// 放弃
		case R.id.giveupHangUpBt:
			// 保存到数据库
			if (type == 1) {
				ctrler.doAction("order.action.doHangUpSendSms", "save_action_record",phoneInfoList, customer.id);
			}
			finish();
			break;
		// 居中按钮
		case R.id.sendHangUpBt:
			// 保存
			switch (type) {
			case 1:
				// 获取数据保存数据库
				getDate();
				Toast.makeText(HangUpSendSms.this, "保存成功", 3000)
				.show();
				finish();
				break;
			case 2:
				// 保存edit的行为记录,
				ctrler.doAction("order.action.doHangUpSendSms", "save_action",getActionDate());
				Toast.makeText(HangUpSendSms.this, "保存成功", 3000)
				.show();
				ctrler.dropTo(CustView.class, customer);
				finish();
				break;
				// 发送
			case 3:
			case 5:
				// The SMS text is read before removeAllViews below, because getDateEdit and
				// getActionSmsDate both take it from the HangUpEdit still in linearLa.
				ctrler.doAction("order.action.doHangUpSendSms", "send_sms",
						number,getDateEdit());
				ctrler.doAction("order.action.doHangUpSendSms", "save_action",getActionSmsDate());
				Toast.makeText(HangUpSendSms.this, "发送成功", 3000)
				.show();
				linearLa.removeAllViews();
				HangUpAction hangupA = new HangUpAction(HangUpSendSms.this,null);
				sendBt.setText("确定");
				linearLa.addView(hangupA);
				// Type 2 makes the next centre press save the reminder built by getActionDate.
				type = 2;
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * 获取短信编辑框的内容
	 */
	public String getDateEdit() {
		String info = "";
		if (linearLa.getChildCount() > 0) {
			// Assumes the first child is a HangUpEdit; with no children the SMS text is "".
			HangUpEdit hangupE = (HangUpEdit) linearLa.getChildAt(0);
			info = hangupE.getString();
		}
		return info;
	}

	/**
	 * 获取数据
	 */
	public void getDate() {
		// Action type 8 is saved only if the note is non-empty or the checkbox is ticked;
		// otherwise only the call record is saved. Text "x" unticked gives status 2, text "x"
		// ticked gives status 0 with memo "x", and an empty note ticked gives status 0 with memo
		// "".
		Action action = new Action();
		action.type = 8;
		action.telnum = number;
		// Seconds since the epoch as text: 1700000000123 ms becomes "1700000000".
		action.st1 = System.currentTimeMillis() / 1000 + "";
		action.st2 = System.currentTimeMillis() / 1000 + "";
		action.cu_id = customer.id;
		boolean saveAction = false ;
		for (int i = 0; i < linearLa.getChildCount(); i++) {
			HangUpAlert alter = (HangUpAlert) linearLa.getChildAt(i);
			action.title = "通话跟进";
			action.memo = alter.getText();
			if (!alter.getText().equals("")) {
				saveAction = true;
				action.memo = alter.getText();
				action.status = 2;
			}
			if (alter.isCb()) {
				action.status = 0;
				if (!saveAction) {
					action.memo = "";
				}
				saveAction=true;
			}
			// st3 is the alert's "yyyy-MM-dd HH:mm" time converted by TimeUtil.getlongTime; with
			// several children the last one wins.
			action.st3 = TimeUtil.getlongTime("yyyy-MM-dd HH:mm",
					alter.getTime())
					+ "";
		}
		if (saveAction) {
			ctrler.doAction("order.action.doHangUpSendSms", "save_action", action);
		}else {
			ctrler.doAction("order.action.doHangUpSendSms", "save_action_record",
					phoneInfoList, customer.id);
		}
		
		
	}

	/**
	 * 获取发短信时的行为记录
	 */
	public Action getActionSmsDate() {
		// Action type 6 with status 1; the memo is the text in the SMS editor.
		Action action = new Action();
		action.status = 1;
		action.type = 6;
		action.telnum = number;
		action.st1 = System.currentTimeMillis() / 1000 + "";
		action.st2 = System.currentTimeMillis() / 1000 + "";
		action.cu_id = customer.id;
		action.title = "短信(发)";
		action.memo = getDateEdit();
		return action;
	}

	/**
	 * Builds a type 4 reminder action with status 1, meant for the HangUpAction form in linearLa;
	 * with no children st3 is left unset.
	 */
	public Action getActionDate() {
		Action action = new Action();
		action.status = 1;
		action.type = 4;
		action.telnum = number;
		action.st1 = System.currentTimeMillis() / 1000 + "";
		action.st2 = System.currentTimeMillis() / 1000 + "";
		action.title = "提醒去电";
		action.memo =  "提醒去电";
		action.cu_id = customer.id;
		for (int i = 0; i < linearLa.getChildCount(); i++) {
			HangUpAction hangupA = (HangUpAction) linearLa.getChildAt(i);
			// hangupA.getTime() is added to the current milliseconds, so it is taken as an offset in
			// milliseconds; the sum is stored in seconds.
			action.st3  = (System.currentTimeMillis() + hangupA.getTime()) / 1000 + "";
		}
		return action;
	}

	/** * 是否需要对返回操作进行监控处理 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both save an unsaved ended call (type 1) and close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			// isopen is reset only on this path; other ways of finishing leave it true.
			if (type==1) {//保存到数据库通话记录
				ctrler.doAction("order.action.doHangUpSendSms", "save_action_record",phoneInfoList, customer.id);
			}
			// Clears the customer held by TelListener, as init does.
			TelListener.cus = null;
			finish();
			isopen = false;
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
