/*
 * Holds the one WindowManager.LayoutParams that the floating windows use, along with the drag
 * logic that moves them. window() resets params, inflates a layout and attaches a touch listener
 * that forwards events to onTouchEvent; the caller then adds the view with params. Dragging
 * records the finger's offset from the window origin on ACTION_DOWN in static fields, then
 * repositions the window on each ACTION_MOVE so that offset is kept. close() removes a window
 * added this way.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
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
			// Example: with the window at (0, 100) and the finger at raw (50, 180), the offset is
			// (50, 80). A move to (70, 250) then places the window at (20, 170).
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
	 * 准备悬浮窗：params 设为屏幕左上角下方 100 处、随内容大小、flags 加 FLAG_NOT_TOUCH_MODAL，
	 * 返回 layout 填出的可拖动的 view（之后由调用者 addView(view, params)）。
	 */
	public static View window(Context context, int layout, int flags) {
		// 设置window type
		params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		// Caller flags (0 or FLAG_NOT_FOCUSABLE here) are ORed with FLAG_NOT_TOUCH_MODAL, so
		// touches outside the window go to whatever is behind it.
		params.flags = flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.format = PixelFormat.RGBA_8888;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// 以屏幕左上角为原点，设置x、y初始值
		params.x = 0;
		// y starts at 100 so the window sits below the top of the screen. Each call to window()
		// resets the position, so a new window does not inherit an earlier drag.
		params.y = 100;
		final View tv = LayoutInflater.from(context).inflate(layout, null);
		tv.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				FloatView.onTouchEvent(event, tv);
				// Returning false leaves the event unconsumed, so the view's normal touch handling
				// still runs after the drag update.
				return false;
			}
		});
		return tv;
	}

	/**
	 * 从窗口中移除悬浮窗 v。
	 */
	public static void close(Context context, View v) {
		WindowManager wm = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// WindowManager throws if v is not currently added, so close must be called at most once
		// per show.
		wm.removeView(v);
	}
}
