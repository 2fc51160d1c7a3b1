/*
 * Draws a line along the bottom edge of an EditText after normal drawing, in a color read from
 * resources once in the constructor.
 */
package xt.crm.mobi.order.extview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import xt.crm.mobi.order.R;

/**
 * 实现EditText底部线
 */
public class LineEditText extends EditText {
	private Paint mPaint;

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(context.getResources().getColor(R.color.newsttbgview));
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// y is height minus one so the line lands on the last visible pixel row, and x from 0 to
		// width minus one spans the full width.
		canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1,
				this.getHeight() - 1, mPaint);
	}
}
