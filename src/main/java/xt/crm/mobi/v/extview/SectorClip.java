/*
 * Draws a pie wedge filling the view's bounds, starting at twelve o'clock and sweeping clockwise
 * by degree. bawo picks the color: 0 uses one color resource, 1 red, and any other value draws
 * nothing. Both fields are public, so callers change them and redraw. getSector is a separate
 * helper that clips a canvas to a circle intersected with a triangle wedge.
 */
package xt.crm.mobi.v.extview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import xt.crm.mobi.order.R;

public class SectorClip extends View {
	Paint mPaint;
	Context context;
	private Canvas canvas;
	/**
	 * Sweep in degrees: 360 is a full circle, 90 the quarter from top to right.
	 */
	public int degree = 360;
	public int bawo = 0;
	public SectorClip(Context context) {
		super(context);
		this.context=context;
		init();
	}

	public SectorClip(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.canvas = canvas;
		getSectorClip(canvas);
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(0);
		// Stroke with width 0 is a one-pixel hairline, so the wedge is outlined, not filled.
		mPaint.setStyle(Paint.Style.STROKE);
	}


	private void getSectorClip(Canvas canvas) {

		RectF rectF = new RectF(0, 0, getWidth(), getHeight());
		System.out.println(bawo+"  刷新  "+degree);
		if(bawo==0){
			mPaint.setColor(context.getResources().getColor(R.color.photonobawo));
			// useCenter true closes the arc through the centre, making a wedge, not a bare arc.
			canvas.drawArc(rectF, -90, degree, true, mPaint);
		}else if(bawo==1){
			System.out.println("画出什么颜色来");
			mPaint.setColor(context.getResources().getColor(R.color.red));
			canvas.drawArc(rectF, -90, degree, true, mPaint);
		}

	}


	/**
	 *
	 * @param canvas
	 * @param radius
	 *            扇形半径
	 * @param fromDegree
	 *            从正x轴沿顺时针方向的度数
	 * @param toDegree
	 *            到指定度数
	 * @param op
	 *            控制后裁剪的内容是被裁剪区域还是非裁剪区域，传递
	 *            Op.INTERSECT值是被裁剪区域，传递Op.DIFFERENCE是非裁剪区域
	 */
	public void getSector(Canvas canvas, float radius, double fromDegree,
			double toDegree, Region.Op op) {
		// 将画布移动到区域的X轴中部、Y轴中部
		canvas.translate(radius, radius);
		// 建立一个Path对象，调用Path.addCircle方法添加圆路径
		Path pathCircle = new Path();
		pathCircle.addCircle(0, 0, radius, Path.Direction.CCW);
		// 建立一个Path对象保存三角形的三个顶点数据
		Path pathTriangle = new Path();
		pathTriangle.moveTo(0, 0);
		// Vertices lie at twice the radius along the start, middle and end angles, so the triangle
		// spans the circle's wedge for spans under 180 degrees. Example: radius 10, 0 to 90 gives
		// (20,0), (14.1,14.1), (0,20).
		float vYFrom = (float) (Math.sin(Math.PI * fromDegree / 180) * 2.0 * radius);
		float vYTo = (float) (Math.sin(Math.PI * toDegree / 180) * 2.0 * radius);
		float vYCenter = (float) (Math.sin((toDegree + fromDegree) / 2.0
				* Math.PI / 180) * 2.0 * radius);
		float vXFrom = (float) (Math.cos(Math.PI * fromDegree / 180) * 2.0 * radius);
		float vXTo = (float) (Math.cos(Math.PI * toDegree / 180) * 2.0 * radius);
		float vXCenter = (float) (Math.cos((toDegree + fromDegree) / 2.0
				* Math.PI / 180) * 2.0 * radius);
		System.out
				.println("-------------------------------ddddddddddddddddddddddddddd-------------");
		pathTriangle.lineTo(vXFrom, vYFrom);
		pathTriangle.lineTo(vXCenter, vYCenter);
		pathTriangle.lineTo(vXTo, vYTo);
		System.out.println(vXFrom + " -- " + vYFrom + " -- " + vXCenter + " -- "
				+ vYCenter + " -- " + vXTo + " -- " + vYTo);
		// 闭合三角形路径，就自动将其连接的
		pathTriangle.close();
		// 首先将之前添加的圆路径设置为边界
		canvas.clipPath(pathCircle);
		// 再按传入的裁剪方式裁剪三角形路径
		canvas.clipPath(pathTriangle, op);

	}

}
