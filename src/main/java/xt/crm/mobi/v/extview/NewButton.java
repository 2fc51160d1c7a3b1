/*
 * Compound view of a label and an icon inflated from a layout. setInfo sets the text and icon
 * background, setView the text size and color resource, setBackg a background color resource. The
 * one-argument constructor delegates so both paths inflate.
 */
package xt.crm.mobi.v.extview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import xt.crm.mobi.order.R;

public class NewButton extends LinearLayout {

	private Context context;
	private TextView nameTv;
	private ImageView iconIv;

	public NewButton(Context context) {
		this(context, null);
	}

	public NewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.newbutton, this, true);
		nameTv = (TextView) this.findViewById(R.id.newBtTv);
		iconIv = (ImageView) this.findViewById(R.id.newBtIv);
	}

	public void setInfo(String text, int resid) {
		nameTv.setText(text);
		iconIv.setBackgroundResource(resid);
	}

	public void setView(int colorId, int textSize) {
		// Size is in sp, TextView's default unit.
		nameTv.setTextSize(textSize);
		nameTv.setTextColor(this.context.getResources().getColor(colorId));
	}

	public String getText() {
		return nameTv.getText().toString();
	}

	public void setBackg(int colorId) {
		setBackgroundColor(this.context.getResources().getColor(colorId));
	}
}
