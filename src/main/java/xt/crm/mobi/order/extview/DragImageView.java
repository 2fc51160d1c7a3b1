/*
 * The image matrix is the only state. fitScreen() resets it to the fitted position whenever the
 * bitmap or area size changes. Touch handling rebuilds it from savedMatrix, a snapshot taken when
 * a gesture or finger change starts, so each move applies the total offset or scale since then,
 * not a step. checkBounds() corrects the translation after every move.
 */
package xt.crm.mobi.order.extview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 看图控件：单指拖动、双指缩放。图片先按屏幕大小等比放下并居中，
 * 缩放在这个大小到它的 4 倍之间；图片比屏幕小的一边居中，大的一边不留空。
 */
public class DragImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private static final int NONE = 0, DRAG = 1, ZOOM = 2;

	private Activity mActivity;
	private int screen_W, screen_H;
	private Bitmap bitmap;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private float startX, startY;
	private float startDist;
	private float midX, midY;
	/** 放满屏幕时的缩放比例 */
	private float minScale = 1f;

	public DragImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
		fitScreen();
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
		fitScreen();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		fitScreen();
	}

	private int getAreaW() {
		if (screen_W > 0)
			return screen_W;
		if (getWidth() > 0)
			return getWidth();
		// The area comes from the explicit size first, then the laid-out view, then the display. A
		// result of 0 means unknown, and fitScreen then does nothing.
		return mActivity == null ? 0 : mActivity.getWindowManager().getDefaultDisplay().getWidth();
	}

	private int getAreaH() {
		if (screen_H > 0)
			return screen_H;
		if (getHeight() > 0)
			return getHeight();
		return mActivity == null ? 0 : mActivity.getWindowManager().getDefaultDisplay().getHeight();
	}

	/** 等比放满可用区域并居中 */
	private void fitScreen() {
		int w = getAreaW(), h = getAreaH();
		if (bitmap == null || w == 0 || h == 0 || bitmap.getWidth() == 0 || bitmap.getHeight() == 0)
			return;
		// Example: a 1080 x 1920 area and a 540 x 540 bitmap give min(2, 3.56) = 2. The image
		// becomes 1080 x 1080 and moves down (1920 - 1080) / 2 = 420.
		minScale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		matrix.reset();
		matrix.postScale(minScale, minScale);
		matrix.postTranslate((w - bitmap.getWidth() * minScale) / 2,
				(h - bitmap.getHeight() * minScale) / 2);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null)
			return super.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			startX = event.getX();
			startY = event.getY();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDist = spacing(event);
			// Fingers closer than 10 px do not start a pinch, which also keeps startDist, the
			// divisor below, away from zero.
			if (startDist > 10f) {
				savedMatrix.set(matrix);
				midX = (event.getX(0) + event.getX(1)) / 2;
				midY = (event.getY(0) + event.getY(1)) / 2;
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - startX, event.getY() - startY);
				checkBounds();
				setImageMatrix(matrix);
			} else if (mode == ZOOM && event.getPointerCount() >= 2) {
				float dist = spacing(event);
				if (dist > 10f) {
					matrix.set(savedMatrix);
					float scale = dist / startDist;
					// Only the X scale is read; all scaling here is uniform, so it stands for both
					// axes. Example: minScale 2, a saved scale of 4 and fingers spread to three
					// times the start give 12, above 8, so scale becomes 8 / 4 = 2.
					float now = getScale(savedMatrix) * scale;
					// 限制在放满屏幕到它的 MAX_SCALE 倍之间
					if (now < minScale)
						scale = minScale / getScale(savedMatrix);
					else if (now > minScale * MAX_SCALE)
						scale = minScale * MAX_SCALE / getScale(savedMatrix);
					matrix.postScale(scale, scale, midX, midY);
					checkBounds();
					setImageMatrix(matrix);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一指后按剩下的手指继续拖动
			int up = event.getActionIndex();
			// In this event the lifted pointer is still present, so the remaining one is at index
			// keep. In later events it is index 0, which getX() in the drag branch reads.
			int keep = up == 0 ? 1 : 0;
			savedMatrix.set(matrix);
			startX = event.getX(keep);
			startY = event.getY(keep);
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		// Returning true keeps the following move and up events coming to this view.
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private float getScale(Matrix m) {
		float[] values = new float[9];
		m.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** 小于区域的一边居中，大于区域的一边不让边缘进到区域里 */
	private void checkBounds() {
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(rect);
		int w = getAreaW(), h = getAreaH();
		float dx = 0, dy = 0;
		if (rect.width() <= w) {
			// Example with area width 1080: an image 540 wide at left 0 gets dx 270. One 2160 wide
			// at left 100 gets dx -100, pulling its left edge back to 0.
			dx = (w - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < w) {
			dx = w - rect.right;
		}
		if (rect.height() <= h) {
			dy = (h - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < h) {
			dy = h - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}
}
