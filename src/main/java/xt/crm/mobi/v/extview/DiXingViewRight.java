/*
 * Draws a filled four-sided shape in the contactview color over the newbg background, with its
 * top-left corner set in so that the left edge slants.
 */
package xt.crm.mobi.v.extview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import xt.crm.mobi.order.R;

public class DiXingViewRight extends View {
	private Context context;

	public DiXingViewRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		canvas.drawColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setColor(context.getResources().getColor(R.color.contactview));
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(3f);
		Path path = null;
		if (path == null) {
			path = new Path();
			path.reset();
			int x = getWidth();
			int y = getHeight();

			// The top edge starts 20 pixels in, so the left edge runs from (20,0) down to
			// (0,height).
			path.moveTo(20, 0f);
			path.lineTo(x, 0.0f);
			path.lineTo(x, y);
			path.lineTo(0.0f, y);
			path.close();
		}
		// Covers the white fill drawn earlier, so the newbg color is the background that shows.
		canvas.drawColor(context.getResources().getColor(R.color.newbg));
		canvas.drawPath(path, paint);
	}
}
