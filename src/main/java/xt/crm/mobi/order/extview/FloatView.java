package xt.crm.mobi.order.extview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * 悬浮窗公用部分：共用的窗口参数 params，拖动悬浮窗，关闭悬浮窗。
 */
public class FloatView extends View {
	/**
	 * Shared by every floating window; each show sets it up again before addView.
	 */
	public static WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	// 按下时触点相对窗口左上角的位置
	private static float mTouchStartX;
	private static float mTouchStartY;

	public FloatView(Context context) {
		super(context);
	}

	/**
	 * 拖动：按下记下触点，移动时按屏幕坐标更新 params.x/params.y 并刷新窗口 v。
	 */
	public static void onTouchEvent(MotionEvent event, View v) {
		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		float x = event.getRawX();
		float y = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchStartX = x - params.x;
			mTouchStartY = y - params.y;
			break;
		case MotionEvent.ACTION_MOVE:
			params.x = (int) (x - mTouchStartX);
			params.y = (int) (y - mTouchStartY);
			WindowManager wm = (WindowManager) v.getContext()
					.getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			wm.updateViewLayout(v, params);
			break;
		default:
			break;
		}
	}

	/**
	 * 从窗口中移除悬浮窗 v。
	 */
	public static void close(Context context, View v) {
		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.removeView(v);
	}
}
