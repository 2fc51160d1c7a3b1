/*
 * Shows a dialog-style window that lists the strings passed in through the "parm" map, four per
 * row, under a title, and closes when the close icon is tapped or the user touches outside it.
 * setContent narrows the window and sets its dimming before init builds the rows, so the layout is
 * sized before any row is added. onTouchEvent works with isOutOfBounds to close the window on a
 * touch that falls outside the window plus the touch slop.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.extview.TextLinearX;

public class BiaoQianDgActivity extends BaseActivity {
	private Map<String, Object> map;
	private LinearLayout lt;
	private TextView titleTv;
	private ImageView closeIv;

	@SuppressLint("HandlerLeak")
	@Override
	protected void setContent() {
		super.setContent();
		setContentView(R.layout.bqdgactivity);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes(); // 获取对话框当前的参数值

		// The window is 90% of the screen width and truncated to whole pixels, so a 1080 px wide
		// display gives a 972 px window.
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		p.alpha = 1.0f;
		// Sets how strongly whatever lies behind this window is darkened, on a scale from 0 (none)
		// to 1 (fully dark).
		p.dimAmount = 0.8f;
		getWindow().setAttributes(p);

		init();
		ctrler.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	private void init() {
		titleTv = (TextView) findViewById(R.id.bqLtxTv);
		closeIv = (ImageView) findViewById(R.id.bqLtxIv);
		closeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BiaoQianDgActivity.this.finish();
			}
		});
		lt = (LinearLayout) findViewById(R.id.biaoqianfeatureLtx);
		if (getIntent().getExtras() != null) {
			// The "parm" extra must be a serializable map holding a "city" list of strings, used
			// for the rows, and a "shen" string, used as the title.
			map = (Map) getIntent().getExtras().getSerializable("parm");
			System.out.println(map.toString());
		}
		System.out.println(map.toString());
		List<String> list = (List<String>) map.get("city");
		titleTv.setText((String) map.get("shen"));
		// The loop runs once per row, rounding size/4 up, so 8 items give 2 rows and 10 items give
		// 3.
		for (int i = 0; i < (list.size() % 4 == 0 ? list.size() / 4 : list
				.size() / 4 + 1); i++) {
			// Every row receives the whole map as well as its own four strings.
			TextLinearX tLt = new TextLinearX(this, null, map);
			// Slots past the end of the list are filled with empty strings, so with 10 items the
			// third row gets items 8 and 9 followed by "" and "".
			tLt.setText(list.get(i * 4),
					(list.size() > (i * 4 + 1)) ? list.get(i * 4 + 1) : "",
					(list.size() > (i * 4 + 2)) ? list.get(i * 4 + 2) : "",
					(list.size() > (i * 4 + 3)) ? list.get(i * 4 + 3) : "");
			System.out.println("---------" + lt);
			lt.addView(tLt);
		}
	}

	/**
	 * The event coordinates are relative to this window, so a touch counts as outside only once it
	 * passes the edge by more than the scaled window touch slop; with a slop of 8, x = -5 is still
	 * inside.
	 */
	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		System.out
				.println(event.getAction() + "  " + MotionEvent.ACTION_DOWN + "  "
						+ isOutOfBounds(this, event));
		// Returning true after finish consumes the touch, so it goes no further.
		if (isOutOfBounds(this, event)) {
			System.out.println("--------------");
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void getViewById() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
