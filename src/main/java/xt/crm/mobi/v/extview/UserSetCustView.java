/*
 * Contact card view inflated from a layout, exposing name, phone, tel and company text views and a
 * photo image for callers to fill.
 */
package xt.crm.mobi.v.extview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import xt.crm.mobi.order.R;

public class UserSetCustView extends LinearLayout {

	private TextView contactViewName, contactViewPhone, contactViewTel,
			contactViewCom;
	private ImageView photoIv;

	/**
	 * Inflates nothing, so every getter returns null for views built this way.
	 */
	public UserSetCustView(Context context) {
		super(context);
	}

	public UserSetCustView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.usersetcustview, this,
				true);
		contactViewName = (TextView) this.findViewById(R.id.contactViewName);
		contactViewPhone = (TextView) this.findViewById(R.id.contactViewPhone);
		contactViewTel = (TextView) this.findViewById(R.id.contactViewTel);
		contactViewCom = (TextView) this.findViewById(R.id.contactViewCom);
		photoIv = (ImageView) this.findViewById(R.id.custLvPhotoIv);

	}

	/**
	 * Takes a color value, not a resource id.
	 */
	public void setBackGroud(int id) {
		this.setBackgroundColor(id);
	}

	public TextView getNameTv() {
		return contactViewName;
	}

	public TextView getPhoneTv() {
		return contactViewPhone;
	}

	public TextView getTelTv() {
		return contactViewTel;
	}

	public TextView getComTv() {
		return contactViewCom;
	}

	public ImageView getPhotoIv() {
		return photoIv;
	}

	/**
	 * Returns the same image view as getPhotoIv.
	 */
	public ImageView getSelect() {
		return photoIv;
	}

}
