/*
 * Draws a filled trapezoid over a background fill, worked out again from the view's current size
 * on every draw.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import xt.crm.mobi.order.R;

/**
 * 纪念日左边的地形标记，是 DiXingViewRight 的镜像：右边是斜边。
 */
public class DiXingView extends View {
	private Context context;

	public DiXingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(context.getResources().getColor(R.color.contactview));
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(3f);
		int x = getWidth();
		int y = getHeight();
		// 右上角向里收 20px，斜边从 (x-20,0) 到 (x,y)
		Path path = new Path();
		path.moveTo(0.0f, 0.0f);
		path.lineTo(x - 20, 0.0f);
		// For a 100 x 40 view the corners are (0,0), (80,0), (100,40) and (0,40).
		path.lineTo(x, y);
		path.lineTo(0.0f, y);
		path.close();
		// The whole canvas is painted newbg first, so the cut corner shows that colour.
		canvas.drawColor(context.getResources().getColor(R.color.newbg));
		canvas.drawPath(path, paint);
	}
}
