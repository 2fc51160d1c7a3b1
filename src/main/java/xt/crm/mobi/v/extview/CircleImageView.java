/*
 * Draws the image clipped to the largest circle centred in the view, so a non-square view still
 * shows a round picture.
 */
package xt.crm.mobi.v.extview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：按控件内切圆裁剪后再画图片。
 */
public class CircleImageView extends ImageView {

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		Path path = new Path();
		// The radius is half the shorter side, so a 100x60 view gets a circle of radius 30 centred
		// at (50,30).
		path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CCW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
