/*
 * Draws a filled circle in the custredcircle color, sized from the view's measured width.
 */
package xt.crm.mobi.v.extview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import xt.crm.mobi.order.R;

public class CircleView extends View {
	private Context context;

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();

		paint.setAntiAlias(true);
		paint.setColor(context.getResources().getColor(R.color.custredcircle));
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1f);

		// Both values come from the width, so a view 103 wide gets a circle of radius 50 centred
		// at (50,50). A shorter view cuts off the bottom of the circle.
		float height = this.getMeasuredWidth() - 3f;
		float width = this.getMeasuredWidth() - 3f;

		Path path = null;
		if (path == null) {
			path = new Path();
			path.addCircle(width / 2, height / 2, height / 2, Path.Direction.CCW);
			path.close();
		}

		canvas.drawPath(path, paint);
		// After clipping to the circle, drawColor fills only the circle's interior, again with the
		// same color.
		canvas.clipPath(path);
		canvas.drawColor(context.getResources().getColor(R.color.custredcircle));
	}
}
