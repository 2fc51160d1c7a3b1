/*
 * Lays out the price ranges from the price string array as rows of four TextLinear views and marks
 * which are set in BiaoQianExit.jsonM. The price at position p stands for the number 7 + p;
 * getInit finds the jsonM key holding that number and hands it to the row through setTextDra.
 * getById must fill name before init reads it.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.extview.TextLinear;
import xt.crm.mobi.order.tool.Anim;
import xt.crm.mobi.v.extview.BiaoQianLt;

// 标签弹出框之价格区间
public class BiaoQianExitPrice extends BaseActivity {
	/* 控件的id变量定义区 */
	private LinearLayout lt;
	/* 局部应用变量定义区 */
	static String[] name = new String[] {};
	/**
	 * Number tied to the first price entry; later entries follow one by one.
	 */
	private int firstIndex = 7;

	@SuppressLint("HandlerLeak")
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.biaoqianpic);
		getById();
		init();
		ctrler.mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	/*
	 * ************************************************* 进入时的初始化方法
	 * *************************************************
	 */
	private void init() {
		for (int i = 0; i < (name.length % 4 == 0 ? name.length / 4
				: name.length / 4 + 1); i++) {
			TextLinear tLt = new TextLinear(BiaoQianExitPrice.this, null, lt,
					1, null);
			// Slots past the array end get empty strings, so the last row still receives four
			// values.
			tLt.setText(name[i * 4], name.length > i * 4 + 1 ? name[i * 4 + 1]
					: "", name.length > i * 4 + 2 ? name[i * 4 + 2] : "",
					name.length > i * 4 + 3 ? name[i * 4 + 3] : "");
			// Row 1, slot 2 asks for 7 + 4 + 2 = 13.
			tLt.setTextDra(getInit(firstIndex + i * 4), getInit(firstIndex + i * 4 + 1),
					getInit(firstIndex + i * 4 + 2), getInit(firstIndex + i * 4 + 3));
			lt.addView(tLt);
		}

	}

	public static String getInit(int index) {
		String reStr = "";
		try {
			JSONArray prnames = BiaoQianExit.jsonM.names();
			System.out.println(index + " 下标  " + BiaoQianExit.jsonM);
			if (prnames != null) {
				for (int i = 0; i < prnames.length(); i++) {
					// 得到标签名
					String k = prnames.getString(i);
					// Only values accepted by BiaoQianLt.isNum are compared; if several keys hold
					// the number the last one in names() order wins, and no match leaves the empty
					// string.
					if (BiaoQianLt.isNum(BiaoQianExit.jsonM.getString(k))) {
						int v = BiaoQianExit.jsonM.getInt(k);
						if (v == index) {
							reStr = k;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("最后的结果==" + reStr);
		return reStr;
	}

	/*
	 * ************************************************* 根据id获取控件方法
	 * *************************************************
	 */
	public void getById() {
		/*
		 * 根据R文件的分类根据控件ID获取控件
		 */
		lt = (LinearLayout) findViewById(R.id.biaoqianfeatureLt);
		// Kept in the static name field that init iterates.
		name = getResources().getStringArray(R.array.price);
	}

	// 返回按钮事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Anim.activityFinish(ctrler);
		}
		return super.onKeyDown(keyCode, event);
	}
}
