/*
 * Displays the customer held in the static CustView.customer as a read-only detail screen.
 * setContent loads the layout, binds the views in getById, fills them in init and installs a
 * handler that only prints message codes. The edit button hands the same customer to newCust for a
 * result. onActivityResult then either closes this screen or swaps in the edited customer and
 * fills the views again.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;
import xt.crm.mobi.order.tool.Anim;

public class PicCust extends BaseActivity
{
	/**
	 * These views are bound once in getById and written by init, so getById must run before init
	 * does.
	 */
	private TextView nameTv;
	private TextView positionTv;
	private TextView wbTv;
	private TextView bkTv;
	private TextView companyTv;
	private TextView phoneTv;
	private TextView telPhTv;
	private TextView qqTv;
	private TextView emailTv;
	private TextView addressTv;
	private TextView bzTv;
	private ImageView editBt;

	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent()
	{
		super.setContent();
		this.setContentView(R.layout.piccust);
		getById();
		init();
		// Replaces the controller's shared handler while this screen is set up; incoming messages
		// are only printed by their what code.
		ctrler.mHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				System.out.println(msg.what);
			}
		};
	}

	private void getById()
	{
		nameTv = (TextView) this.findViewById(R.id.nameUserSTv);
		positionTv = (TextView) this.findViewById(R.id.positionUserSTv);
		wbTv = (TextView) this.findViewById(R.id.wbUserSTv);
		bkTv = (TextView) this.findViewById(R.id.bkUserSTv);
		companyTv = (TextView) this.findViewById(R.id.companyUserSTv);
		phoneTv = (TextView) this.findViewById(R.id.phoneUserSTv);
		telPhTv = (TextView) this.findViewById(R.id.telephoneUserSTv);
		qqTv = (TextView) this.findViewById(R.id.qqUserSTv);
		emailTv = (TextView) this.findViewById(R.id.emailUserSTv);
		addressTv = (TextView) this.findViewById(R.id.addressUserSTv);
		bzTv = (TextView) this.findViewById(R.id.bzUserSTv);
		editBt = (ImageView) this.findViewById(R.id.editPicCust);

		editBt.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				System.out.println(CustView.customer.toString());
				// Opens newCust with the current shared customer under request code 0x0002. The
				// reply is handled in onActivityResult, which does not check the request code.
				ctrler.dropToForResult(newCust.class, CustView.customer, 0x0002);
				Anim.activityStar(ctrler);
			}
		});

	}

	private void init()
	{
		// Every field follows the same rule: null or empty becomes an empty string. Text left from
		// an earlier customer is therefore cleared when init runs again after an edit.
		if (CustView.customer.name != null && !CustView.customer.name.equals(""))
			nameTv.setText(CustView.customer.name);
		else
			nameTv.setText("");

		if (CustView.customer.headship != null && !CustView.customer.headship.equals(""))
			positionTv.setText(CustView.customer.headship);
		else
			positionTv.setText("");

		// Company is the only row hidden when empty; the other rows stay visible with blank text.
		if (CustView.customer.com != null && !CustView.customer.com.equals(""))
		{
			companyTv.setText(CustView.customer.com);
			companyTv.setVisibility(View.VISIBLE);
		} else
		{
			companyTv.setText("");
			companyTv.setVisibility(View.GONE);
		}
		// Joins both mobiles with a comma. For example, mphone1 "123" and mphone2 "456" give
		// "123,456", mphone2 alone gives "456", and neither gives "".
		if (CustView.customer.mphone1 != null && !CustView.customer.mphone1.equals(""))
		{
			phoneTv.setText(CustView.customer.mphone1
					+ ((CustView.customer.mphone2 != null && !CustView.customer.mphone2
							.equals("")) ? ("," + CustView.customer.mphone2) : ""));
		} else
		{
			if (CustView.customer.mphone2 != null && !CustView.customer.mphone2.equals(""))
				phoneTv.setText(CustView.customer.mphone2);
			else
				phoneTv.setText("");
		}
		if (CustView.customer.tel != null && !CustView.customer.tel.equals(""))
			telPhTv.setText(CustView.customer.tel);
		else
			telPhTv.setText("");
		if (CustView.customer.email != null && !CustView.customer.email.equals(""))
			emailTv.setText(CustView.customer.email);
		else
			emailTv.setText("");

		if (CustView.customer.qq != null && !CustView.customer.qq.equals(""))
			qqTv.setText(CustView.customer.qq);
		else
			qqTv.setText("");

		if (CustView.customer.addr != null && !CustView.customer.addr.equals(""))
			addressTv.setText(CustView.customer.addr);
		else
			addressTv.setText("");

		if (CustView.customer.memo != null && !CustView.customer.memo.equals(""))
			bzTv.setText(CustView.customer.memo);
		else
			bzTv.setText("");

		if (CustView.customer.wb != null && !CustView.customer.wb.equals(""))
			wbTv.setText(CustView.customer.wb);
		else
			wbTv.setText("");

		if (CustView.customer.bk != null && !CustView.customer.bk.equals(""))
			bkTv.setText(CustView.customer.bk);
		else
			bkTv.setText("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Only a result of 0X0037 that carries data is acted on, and its "type" extra chooses
		// between closing and refreshing.
		if (data != null && resultCode == 0X0037)
		{
			if (data.getExtras().getString("type").equals("delete"))
			{
				finish();
			} else if (data.getExtras().getString("type").equals("edit"))
			{
				// Overwrites the static CustView.customer, so any code reading it afterwards sees
				// the edited record, then redraws this screen from it.
				CustView.customer = (Customer) data.getExtras().getSerializable("cus");
				init();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Plays the finish animation before the key is passed on to the superclass.
			Anim.activityFinish(ctrler);
		}
		return super.onKeyDown(keyCode, event);
	}
}
