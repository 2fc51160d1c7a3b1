/*
 * Draws a 2-pixel, anti-aliased vertical line down the horizontal centre of the view at its full
 * height, in the color R.color.newsttbgview.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import xt.crm.mobi.order.R;

/**
 * 纪念日列表的时间线：在控件中间画一条竖线。
 */
public class LineView extends View {
	private Context context;

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(context.getResources().getColor(R.color.newsttbgview));
		paint.setStrokeWidth(2f);
		// Float division keeps odd widths centred: a width of 21 gives x = 10.5, and a width of 20
		// gives 10.0.
		float x = getWidth() / 2f;
		canvas.drawLine(x, 0, x, getHeight(), paint);
	}
}
