/*
 * Shows and edits a customer's two target texts. setContent takes the Customer handed over by the
 * controller, fills the name label and both edit boxes, and wires three taps. Tapping the name
 * opens CustView for the same customer. The return button only closes. Save copies the trimmed
 * texts onto that customer object, passes it to "order.action.doSaveFild", shows a toast and
 * closes.
 */
package xt.crm.mobi.order.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.bean.Customer;

// 设定目标界面(小目标 targ1、大目标 targ2)
public class setTarg extends BaseActivity {
	private Button returnBt, saveBt;
	private TextView name1;
	private EditText targ1et, targ2et;
	Customer cu = new Customer();

	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.settarg);

		name1 = (TextView) findViewById(R.id.tvxing);
		targ1et = (EditText) findViewById(R.id.targ1);
		targ2et = (EditText) findViewById(R.id.targ2);
		returnBt = (Button) findViewById(R.id.settargBt);
		saveBt = (Button) findViewById(R.id.settargsave);

		// 参数是要设定目标的客户
		cu = (Customer) ctrler.getBundleSeriaParm();
		name1.setText(cu.name);
		// A null target is shown as an empty box rather than the text "null".
		targ1et.setText(cu.targ1 == null ? "" : cu.targ1);
		targ2et.setText(cu.targ2 == null ? "" : cu.targ2);

		name1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ctrler.dropTo(CustView.class, cu);
				finish();
			}
		});
		returnBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means input made only of spaces is stored as an empty string.
				cu.targ1 = targ1et.getText().toString().trim();
				cu.targ2 = targ2et.getText().toString().trim();
				ctrler.doAction("order.action.doSaveFild", cu);
				Toast.makeText(setTarg.this, "设置成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
