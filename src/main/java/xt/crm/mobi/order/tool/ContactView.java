/*
 * Compound view for one contact card: it inflates the contactview layout into itself and hands out
 * its name, phone, tel and company text views and its selection image so adapters can fill them.
 */
package xt.crm.mobi.order.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import xt.crm.mobi.order.R;

public class ContactView extends LinearLayout{

	private TextView contactViewName,contactViewPhone,contactViewTel,contactViewCom;
	private ImageView selectIm;
	
	/**
	 * Inflates nothing, so a view built with this constructor has no children and every getter
	 * returns null.
	 */
	public ContactView(Context context) {
		super(context);
	}
	public ContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.contactview, this,true);
		contactViewName = (TextView)findViewById(R.id.contactViewName);
		contactViewPhone = (TextView)findViewById(R.id.contactViewPhone);
		contactViewTel = (TextView)findViewById(R.id.contactViewTel);
		contactViewCom = (TextView)findViewById(R.id.contactViewCom);
		selectIm = (ImageView)findViewById(R.id.contactviewIm);
	}
	
	/**
	 * Takes a colour value, not a drawable resource id.
	 */
	public void setBackGroud(int i){
		this.setBackgroundColor(i);
	}
	public TextView getNameTv(){
		return contactViewName;
	}
	public TextView getPhoneTv(){
		return contactViewPhone;
	}
	public TextView getTelTv(){
		return contactViewTel;
	}
	public TextView getComTv(){
		return contactViewCom;
	}
	/**
	 * GONE also frees the image's layout space, unlike INVISIBLE.
	 */
	public void setVisfalse(){
		selectIm.setVisibility(View.GONE);
	}
	public void setViewTrue(){
		selectIm.setVisibility(View.VISIBLE);
	}
	public ImageView getSelect(){
		return selectIm;
	}
}
