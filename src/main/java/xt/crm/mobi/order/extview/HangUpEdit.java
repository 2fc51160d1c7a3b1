/*
 * Builds a compound view for replying to a caller by text message. It inflates its layout and
 * wires four preset buttons; each fills the message box with a fixed reply and hides its own
 * marker view through setVis. A send button asks the Ctrler singleton to send the current text to
 * the stored number, then to save an Action built by getActionSmsDate from the same text, and
 * finally finishes the hosting activity. Only the long constructor inflates the layout and stores
 * the customer, so the one-argument constructor leaves every child field null.
 */
package xt.crm.mobi.order.extview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;

public class HangUpEdit extends LinearLayout {
	private EditText smsEd;
	private Button tongYBt;
	private Button huiYBt;
	private Button diTBt;
	private Button huiBBt;
	private Button sendBt;
	private View view1;
	private View view2;
	private View view3;
	private View view4;
	private View[] viewArr;
	private Customer customer = null;
	private String number;
	public HangUpEdit(Context context) {
		super(context);
	}
	public HangUpEdit(final Context context, Customer customers,final String number, AttributeSet attrs) {
		super(context, attrs);
		this.customer=customers;
		this.number=number;
		// Inflating with attachToRoot true makes this layout the parent, so the findViewById calls
		// below search the freshly inflated children.
		LayoutInflater.from(context).inflate(R.layout.hangupeditxml, this,true);
		smsEd=(EditText) findViewById(R.id.hangupeditSmsEd);
		
		view1=findViewById(R.id.hangupview1);
		view2=findViewById(R.id.hangupview2);
		view3=findViewById(R.id.hangupview3);
		view4=findViewById(R.id.hangupview4);
		
		// Array order is the index setVis uses: 0 pairs with tongYBt, 1 with huiYBt, 2 with diTBt
		// and 3 with huiBBt, as in the click listeners below.
		viewArr = new View[]{view1,view2,view3,view4};
		
		tongYBt=(Button) findViewById(R.id.hangupEdTyBt);
		huiYBt=(Button) findViewById(R.id.hangupEdHyBt);
		diTBt=(Button) findViewById(R.id.hangupEdDtBt);
		huiBBt=(Button) findViewById(R.id.hangupEdHbBt);
		
		sendBt=(Button) findViewById(R.id.hangupsendBt);
		
		// Starts in the first preset's state with marker 0 hidden, without putting any text into
		// smsEd.
		setVis(0);
		
		sendBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both actions read smsEd at click time, so the saved memo holds exactly the text
				// that was sent.
				Ctrler ctrler = Ctrler.getInstance(null);
				//发送短信
				ctrler.doAction("order.action.doHangUpSendSms","send_sms",number,smsEd.getText().toString());
				//保存短信
				ctrler.doAction("order.action.doHangUpSendSms", "save_action", getActionSmsDate());
				Toast.makeText(context, "发送成功", 3000).show();
				// The cast requires the constructor's context to be an Activity; any other Context
				// throws ClassCastException here.
				Activity activity = (Activity)context;
				activity.finish();
			}
		});
		
		tongYBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setVis(0);
				smsEd.setText("您好,非常抱歉,我正在通话中,稍后立即给您回电.【做单】");
				

			}
		});
		huiYBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setVis(1);
				smsEd.setText("您好,非常抱歉,我正在会议中,稍后立即给您回电. 【做单】");
				

			}
		});
		huiBBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setVis(3);
				smsEd.setText("您好,非常抱歉,我正在开车,暂时不便接听电话,稍后立即给您回电.【做单】");
				
			}
		});
		diTBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setVis(2);
				smsEd.setText("您好,非常抱歉,我正在地铁中,声音较嘈杂,暂时不便接听电话,稍后立即给您回电.【做单】");
				

			}
		});
	}
	/**
	 * Hides only the marker at index and shows the other three; an index outside 0..3 leaves all
	 * four visible. Example: setVis(2) hides view3 and shows view1, view2 and view4. INVISIBLE
	 * keeps the space so the row does not shift.
	 */
	public void setVis(int index){
		for (int i = 0; i < viewArr.length; i++) {
			if(i ==index)
			{
				viewArr[i].setVisibility(View.INVISIBLE);
			}else
			{
				viewArr[i].setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Builds the saved record with status 1 and type 6, and sets st1 and st2 to the current time
	 * in whole seconds as text (1700000000123 ms becomes "1700000000"). It reads customer.id, so
	 * customer must be non-null.
	 */
	public Action getActionSmsDate()
	{
		Action action = new Action();
		action.status=1;
		action.type=6;
		action.telnum=number;//电话号码
		action.st1=System.currentTimeMillis()/1000+"";
		action.st2=System.currentTimeMillis()/1000+"";
		
		action.cu_id=customer.id;    //用户id
		action.title="短信(发)";
		action.memo=smsEd.getText().toString();
		
		return action;
	}
	/**
	 * Returns trimmed text, whereas the send action and getActionSmsDate use the untrimmed text.
	 */
	public String getString() {
		return smsEd.getText().toString().trim();
	}
	public void setString() {
		smsEd.setText("");
	}
	public void setString(String info) {
		smsEd.setText("您好,非常抱歉,我正在通话中,稍后立即给您回电.【做单】");
	}
}
