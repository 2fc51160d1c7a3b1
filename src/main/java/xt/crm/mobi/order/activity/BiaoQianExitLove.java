/*
 * Shows tag entries read from an assets text file as rows of four TextLinear views. getById finds
 * the container and loads the entries with readDate, and init then builds one row per four
 * entries, so getById must run first. Each entry is a map holding the first cell of a line under
 * "shen" and the remaining cells as a list under "city".
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.c.base.Ctrler;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.extview.TextLinear;
import xt.crm.mobi.order.tool.Anim;

// 标签弹出框
public class BiaoQianExitLove extends BaseActivity {
	/* 控件的id变量定义区 */
	private List<Map<String, Object>> list;
	private LinearLayout lt;

	@SuppressLint("HandlerLeak")
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.biaoqianexitlove);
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
		// Row count is the entry count divided by four, rounded up: 9 entries give 3 rows, 8 give
		// 2.
		for (int i = 0; i < (list.size() % 4 == 0 ? list.size() / 4 : list
				.size() / 4 + 1); i++) {
			TextLinear tLt = new TextLinear(this, null, lt, 0, list);
			// Every row receives the whole list and is told the four positions it covers, starting
			// at i*4.
			tLt.setText(i * 4, i * 4 + 1, i * 4 + 2, i * 4 + 3);
			lt.addView(tLt);
		}
	}

	public void getById() {
		/*
		 * 根据R文件的分类根据控件ID获取控件
		 */
		lt = (LinearLayout) findViewById(R.id.biaoqianfeatureLt);
		list = readDate(this, "biaoqian", ",");
	}

	// 按行读取assets文件，每行按分隔符拆分
	public static List<Map<String, Object>> readDate(Context context,
			String fileName, String split) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			// The asset name comes from Ctrler's system property for the given key, not from the
			// key itself.
			InputStream in = context.getResources().getAssets()
					.open(Ctrler.getInstance(null).getSystemProperty(fileName));
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			// The whole file is decoded as UTF-8, outer whitespace is trimmed, and the text is
			// split into lines.
			String lines[] = EncodingUtils.getString(buffer, "UTF-8").trim()
					.split("\n");
			for (int j = 0; j < lines.length; j++) {
				// A line "a, b, c" with split "," gives shen "a" and city ["b", "c"], each cell
				// trimmed.
				String cells[] = lines[j].split(split);
				List<String> items = new ArrayList<String>();
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < cells.length; i++) {
					if (i != 0) {
						items.add(cells[i].trim());
					} else {
						map.put("shen", cells[0].trim());
					}
				}
				map.put("city", items);
				list.add(map);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	// 返回按钮事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Anim.activityFinish(ctrler);
		}
		return super.onKeyDown(keyCode, event);
	}
}
