/*
 * A LinearLayout that, after drawing its usual content, draws a 10-pixel red line along its bottom
 * edge.
 */
package xt.crm.mobi.v.extview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

public class NotifyLinearLayout extends LinearLayout {

	private Paint paint;
	private String tag = "NotifyLinearLayout";

	public NotifyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 参数说明：起点x坐标, 起点y坐标, 终点x坐标, 终点y坐标, 画笔对象

		canvas.drawLine(0, getMeasuredHeight(), getMeasuredWidth(),
				getMeasuredHeight(), paint);
		Log.d(tag, "getMeasuredHeight=" + getMeasuredHeight()
				+ "  getMeasuredWidth=" + getMeasuredWidth());

	}

}
