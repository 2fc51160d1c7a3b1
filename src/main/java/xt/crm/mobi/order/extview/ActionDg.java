/*
 * Shows a dialog where the user picks one of thirteen action types and writes a memo for a
 * customer. dialog() inflates the layout, and findView wires the buttons into arrNb. The dialog is
 * sized to 90% of screen width, and initAct preselects the type whose label equals the given
 * action's title. Clicks map each button id to an index in arrNb, and setNewButton toggles that
 * index in tag. The next button copies the choice and customer ids into the action, opens
 * ActionTimeDg with the same handler and action, and closes this dialog.
 */
package xt.crm.mobi.order.extview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Action;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.v.extview.NewButton;

public class ActionDg implements View.OnClickListener
{
	private Dialog dialog;
	/**
	 * Index in arrNb of the selected type; -1 means none.
	 */
	private int tag = -1;
	private Handler handler;
	private Context context;
	private Customer customer;
	/**
	 * Stays null for the three-argument constructor until initAct creates a new Action; a
	 * passed-in action is edited in place.
	 */
	private Action action;
	
	private NewButton callEdNb;
	private NewButton callIngNb;
	private NewButton sendEmailNb;
	private NewButton emailEdNb;
	private NewButton bfNb;
	private NewButton cofeNb;
	private NewButton ktvNb;
	private NewButton qyNb;
	private NewButton fhNb;
	private NewButton ckNb;
	private NewButton skNb;
	private NewButton qtNb;
	private NewButton hfNb;
	private NewButton[] arrNb;
	
	private Button nextBt;
	private Button clostBt;
	private EditText memEt;
	private ImageView closeIv;

	public ActionDg(Context context, Customer cus, Handler h)
	{
		handler = h;
		this.context = context;
		customer = cus;

	}
	
	public ActionDg(Context context, Customer cus, Handler h,Action act)
	{
		handler = h;
		this.context = context;
		customer = cus;
		action = act;
	}

	public void dialog()
	{
		View DialogView = LayoutInflater.from(context).inflate(R.layout.actiondg, null);
		findView(DialogView);
		dialog  = new Dialog(context, R.style.bklistDialog);
		dialog.setContentView(DialogView);
		// context must be an Activity, or this cast throws ClassCastException.
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		p.alpha = 1.0f; // 设置本身透明度
		p.dimAmount = 0.8f; // 设置黑暗度
		dialog.getWindow().setAttributes(p); // 设置生效
		dialog.show();
		// Must follow findView, because it reads arrNb and memEt.
		this.initAct();
	}
	
	/**
	 * Matches by exact label text; the first match is selected and its memo restored. With no
	 * match nothing is selected, and the existing action is still used.
	 */
	public void initAct() {
		if (action != null)
		{
			for(int i =0 ; i < arrNb.length;i++)
			{ 
				if (arrNb[i].getText().equals(action.title)) {
					this.setNewButton(i);
					this.memEt.setText(action.memo);
					break;
				}
			}
		}
		else 
			action = new Action();
		
	}

	public void findView(View DialogView)
	{
		callEdNb = (NewButton) DialogView.findViewById(R.id.actDgCallEd);
		callIngNb = (NewButton) DialogView.findViewById(R.id.actDgCallIng);
		sendEmailNb = (NewButton) DialogView.findViewById(R.id.actDgSendEmail);
		
		emailEdNb = (NewButton) DialogView.findViewById(R.id.actDgEmailEd);
		bfNb = (NewButton) DialogView.findViewById(R.id.actDgBf);
		cofeNb = (NewButton) DialogView.findViewById(R.id.actDgCofe);
		
		ktvNb = (NewButton) DialogView.findViewById(R.id.actDgKtv);
		qyNb = (NewButton) DialogView.findViewById(R.id.actDgQy);
		fhNb = (NewButton) DialogView.findViewById(R.id.actDgFh);
		
		ckNb = (NewButton) DialogView.findViewById(R.id.actDgCk);
		skNb = (NewButton) DialogView.findViewById(R.id.actDgSk);
		qtNb = (NewButton) DialogView.findViewById(R.id.actDgQt);
		
		hfNb = (NewButton) DialogView.findViewById(R.id.actDgHf);
		
		// This order, not the declaration order, defines the indexes used in onClick and the
		// stored sel (index + 1), e.g. sk is 9 and ck is 10; reordering changes saved values.
		arrNb = new NewButton[]{callIngNb,callEdNb,sendEmailNb,emailEdNb,bfNb,cofeNb,ktvNb,qyNb,fhNb,skNb,ckNb,hfNb,qtNb};
		
		nextBt =  (Button) DialogView.findViewById(R.id.actDgNextBt);
		memEt = (EditText) DialogView.findViewById(R.id.actDgMemoEt);
		closeIv = (ImageView) DialogView.findViewById(R.id.actDgCloseIv);
		
		closeIv.setOnClickListener(this);
		callEdNb.setOnClickListener(this);
		callIngNb.setOnClickListener(this);
		sendEmailNb.setOnClickListener(this);
		emailEdNb.setOnClickListener(this);
		bfNb.setOnClickListener(this);
		cofeNb.setOnClickListener(this);
		ktvNb.setOnClickListener(this);
		qyNb.setOnClickListener(this);
		fhNb.setOnClickListener(this);
		ckNb.setOnClickListener(this);
		skNb.setOnClickListener(this);
		qtNb.setOnClickListener(this);
		hfNb.setOnClickListener(this);
		nextBt.setOnClickListener(this);
		

		
		// These labels become action.title and are matched in initAct, so renaming one stops
		// stored actions from preselecting.
		callEdNb.setInfo("去电",R.drawable.icon_new_rw_01);
		callIngNb.setInfo("等来电",R.drawable.icon_new_rw_02);
		sendEmailNb.setInfo("发邮件",R.drawable.icon_new_rw_03);
		
		emailEdNb.setInfo("等邮件",R.drawable.icon_new_rw_04);
		bfNb.setInfo("拜访",R.drawable.icon_new_rw_05);
		cofeNb.setInfo("咖啡/聚餐",R.drawable.icon_new_rw_06);
		
		ktvNb.setInfo("KTV/娱乐",R.drawable.icon_new_rw_07);
		qyNb.setInfo("签约",R.drawable.icon_new_rw_08);
		fhNb.setInfo("发货",R.drawable.icon_new_rw_09);
		
		ckNb.setInfo("催款",R.drawable.icon_new_rw_10);
		skNb.setInfo("收款",R.drawable.icon_new_rw_11);
		qtNb.setInfo("其他",R.drawable.icon_new_rw_12);
		
		hfNb.setInfo("回访",R.drawable.icon_new_rw_13);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.actDgCloseIv:
			dialog.dismiss();
			break;
		case R.id.actDgCallIng:
			this.setNewButton(0);
			break;
			
		case R.id.actDgCallEd:
			this.setNewButton(1);
			break;
			
		case R.id.actDgSendEmail:
			this.setNewButton(2);
			break;
			
		case R.id.actDgEmailEd:
			this.setNewButton(3);
			break;
			
		case R.id.actDgBf:
			this.setNewButton(4);
			break;
			
		case R.id.actDgCofe:
			this.setNewButton(5);
			break;

		case R.id.actDgKtv:
			this.setNewButton(6);
			break;
			
		case R.id.actDgQy:
			this.setNewButton(7);
			break;
			
		case R.id.actDgFh:
			this.setNewButton(8);
			break;
		case R.id.actDgSk:
			this.setNewButton(9);
			break;
		case R.id.actDgCk:
			this.setNewButton(10);
			break;
		case R.id.actDgHf:
			this.setNewButton(11);
			break;
		case R.id.actDgQt:
			this.setNewButton(12);
			break;
		case R.id.actDgNextBt:
			// Requires a selection; sel runs 1 to 13, e.g. tag 4 (the fifth button) gives sel 5.
			if (tag != -1) {
				this.action.title = this.arrNb[tag].getText();
				this.action.sel = tag + 1;
				this.action.memo = this.memEt.getText().toString();
				
				this.action.cu_id = this.customer.id;
				this.action.scu_id = this.customer.sid;
				this.action.scolevel = this.customer.scolevel;
				// The time dialog receives the same handler and action object, so it continues the
				// edit.
				ActionTimeDg timeDg = new ActionTimeDg(context,customer, handler, this.action);
				timeDg.dialog();
				dialog.dismiss();
			}
			else {
				// With nothing selected, the dialog stays open.
				Toast.makeText(this.context, "请选择类型",3000).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clicking the selected index again clears every button and sets tag to -1; any other index is
	 * highlighted and all others are reset. Example: with tag 2, clicking 2 gives -1; clicking 5
	 * gives 5 and resets 2.
	 */
	public void setNewButton(int tag)
	{
		for(int i =0 ; i < arrNb.length;i++)
		{ 
			
			if (i == tag) {
				System.out.println(this.tag+ "  "+tag);
				if (this.tag == tag) {
					arrNb[i].setView(R.color.actdgbttv,14);
					arrNb[i].setBackg(R.color.stdgdragb);
					this.tag = -1; 
				}
				else {
					// Here i equals tag, so arrNb[tag] and arrNb[i] are the same button.
					arrNb[tag].setView(R.color.contactview,14);
					arrNb[i].setBackg(R.color.actdgbtbg);
					this.tag = tag; 
				}
			}
			else {
				arrNb[i].setView(R.color.actdgbttv,14);
				arrNb[i].setBackg(R.color.stdgdragb);
			}

		}
		
	}

}
