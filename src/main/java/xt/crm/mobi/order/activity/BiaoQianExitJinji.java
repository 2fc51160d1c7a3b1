/*
 * Edits the emergency-contact text stored in BiaoQianExit.jsonT under the key "-1". getById
 * pre-fills the EditText from that key, then a TextWatcher caps input at 15 characters and writes
 * every change back through setJSON. Non-empty text is saved and announced to BiaoQianExit.handler
 * with what=4, while cleared text removes the key without a message.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONException;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.tool.Anim;

// 标签弹出框之紧急联系人
public class BiaoQianExitJinji extends BaseActivity {
	/* 控件的id变量定义区 */
	private EditText et;
	private LinearLayout lt;
	/* 局部应用变量定义区 */
	static String[] name = new String[] {};
	/**
	 * Text before the latest edit, captured in beforeTextChanged and read only for logging.
	 */
	private CharSequence temp;

	@SuppressLint("HandlerLeak")
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.biaoqianjinji);
		getById();
		ctrler.mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	/*
	 * ************************************************* 根据id获取控件方法
	 * *************************************************
	 */
	public void getById() {
		/*
		 * 根据R文件的分类根据控件ID获取控件
		 */
		et = (EditText) findViewById(R.id.bqjjEt);
		// The pre-fill happens before the watcher is attached, so restoring the stored text does
		// not write it back.
		if (!BiaoQianExit.jsonT.isNull("-1")) {
			try {
				et.setText(BiaoQianExit.jsonT.getString("-1"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		et.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				String str = s.toString();
				System.out.println(temp.length() + "  " + temp.toString());
				if (str.length() > 15) {
					// Truncating via setText runs the watcher again with the 15-character text,
					// which passes this check and is saved too.
					str = str.substring(0, 15);
					et.setText(str);
					Toast.makeText(BiaoQianExitJinji.this, "字数超过15", 3000).show();
				}
				SerachCustPage.setFlag(et);
				setJSON(str);
			}
		});
	}

	/*
	 * ************************************************* 保存输入内容到Json
	 * *************************************************
	 */
	public void setJSON(String s) {
		try {
			// An empty field drops the key instead of storing an empty string, and no message is
			// sent in that case.
			if (s.equals("")) {
				if (!BiaoQianExit.jsonT.isNull("-1")) {
					BiaoQianExit.jsonT.remove("-1");
				}
			} else {
				BiaoQianExit.jsonT.put("-1", s);
				Message msg = new Message();
				msg.what = 4;
				BiaoQianExit.handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 返回按钮事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Anim.activityFinish(ctrler);
		}
		return super.onKeyDown(keyCode, event);
	}
}
