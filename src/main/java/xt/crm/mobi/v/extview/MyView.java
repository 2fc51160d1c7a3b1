/*
 * Fills a right triangle in the view's lower-right half with the newbqlttv colour resource. Its
 * corners are top-right, bottom-right and bottom-left. A new Paint and Path are built on every
 * draw.
 */
package xt.crm.mobi.v.extview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import xt.crm.mobi.order.R;

/**
 * 三角标记：画在标签右下角，表示该标签还有下一级（TextLinear 里的 sjV1..4）。
 */
public class MyView extends View {
	private Context context;

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(context.getResources().getColor(R.color.newbqlttv));
		paint.setStyle(Paint.Style.FILL);
		// Width and height are the triangle's two legs, so a zero-sized view draws nothing
		// visible.
		int x = getWidth();
		int y = getHeight();
		// 右下角的直角三角形
		Path path = new Path();
		path.moveTo(x, 0f);
		path.lineTo(x, y);
		path.lineTo(0f, y);
		path.close();
		canvas.drawPath(path, paint);
	}
}
