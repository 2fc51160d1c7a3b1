/*
 * Full-screen viewer for one picture, whose file name comes from the "parm" extra. A name ending
 * in "CV" hides the delete button and has those two letters removed before loading. The bitmap is
 * decoded at window size and handed to DragImageView. After the first layout, the view gets the
 * area below the status bar. Close and delete both finish with result code 5 and a "type" extra
 * naming the action. The static isOpen flag is set while the viewer is shown.
 */
package xt.crm.mobi.order.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import xt.crm.mobi.c.base.BaseActivity;
import xt.crm.mobi.order.R;
import xt.crm.mobi.order.extview.DragImageView;
import xt.crm.mobi.order.tool.BitmapUtil;

/**
 * 图片
 *
 */
@SuppressLint("HandlerLeak") 
public class TuPianDgActivity extends BaseActivity implements OnClickListener{
	private DragImageView dragImageView;
	private String fileName;
	private int window_height, window_width;
	private Button deleteBt, closeBt;
	private ViewTreeObserver viewTreeObserver;
	private ImageView tpIv;
	private Bitmap bmp = null;
	/**
	 * Set in getViewById; cleared on close, delete or any key press.
	 */
	public static boolean isOpen = false;
	/** 状态栏高度 */
	private int state_height;

	@Override
	protected void setContent() {
		super.setContent();
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setContentView(R.layout.tupiandgactivity);
		getViewById();
		initData();
		ctrler.mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 通过ID获取控件
	 */
	public void getViewById() {
		dragImageView = (DragImageView) findViewById(R.id.pictudgActIv);
		deleteBt = (Button) findViewById(R.id.deleteTuDgActBt);
		closeBt = (Button) findViewById(R.id.closeTuDgActBt);
		deleteBt.setOnClickListener(this);
		closeBt.setOnClickListener(this);
		isOpen = true;
	}
	
	/**
	 * 初始化数据
	 */
	public void initData() {
		if(getIntent().getExtras()!=null){
			fileName = (String) getIntent().getExtras().getSerializable("parm");
			System.out.println(fileName);
			// For example, "a.jpgCV" hides delete and loads "a.jpg".
			if(fileName.substring(fileName.length()-2, fileName.length()).equals("CV")){
				deleteBt.setVisibility(View.GONE);
				fileName = fileName.substring(0, fileName.length()-2);
			}
		}
		WindowManager manager = getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();
		window_height = manager.getDefaultDisplay().getHeight();
		
		// Releases the field's earlier bitmap before a new one is decoded at window size.
		BitmapUtil.recycle(bmp);
		System.gc();
		try {
			bmp = BitmapUtil.ReadBitmapById(TuPianDgActivity.this, fileName, window_width, window_height);
		} catch (Exception e) {
			e.printStackTrace();
		}

		dragImageView.setImageBitmap(bmp);
		dragImageView.setmActivity(this);
		
		// 布局完成后按状态栏高度设置控件的可用区域
		viewTreeObserver = dragImageView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// onGlobalLayout fires on every layout pass, and the zero check makes the size
				// setup run once. For example, a window height of 1280 with the status bar ending
				// at 50 gives DragImageView a height of 1230.
				if (state_height == 0) {
					// 获取状况栏高度
					Rect frame = new Rect();
					getWindow().getDecorView().getWindowVisibleDisplayFrame(
							frame);
					state_height = frame.top;
					dragImageView.setScreen_H(window_height - state_height);
					dragImageView.setScreen_W(window_width);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeTuDgActBt:
			Intent data = new Intent();
			data.putExtra("type", "close");
			// The caller reads "type" to tell close from delete; both use code 5.
			setResult(5,data);
			isOpen = false;
			finish();
			break;
		case R.id.deleteTuDgActBt:
			Intent datas = new Intent();
			datas.putExtra("type", "delete");
			setResult(5,datas);
			isOpen = false;
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back leaves the viewer, so only then is the shown bitmap recycled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BitmapUtil.recycle(bmp);
		}
		// Cleared for every key, not only back.
		isOpen = false;
		return super.onKeyDown(keyCode, event);
	}
}
