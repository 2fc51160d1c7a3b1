package xt.crm.mobi.order.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Image helpers for PhotoCompress.
 */
public class ImageUtil {

	/**
	 * Smallest power-of-two sample size that brings the image (bounds in options) down to at most
	 * maxNumOfPixels pixels, without taking the shorter side below minSideLength; -1 leaves either
	 * limit out. Unknown bounds give 1.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth, h = options.outHeight;
		if (w <= 0 || h <= 0) {
			return 1;
		}
		int sample = 1;
		if (maxNumOfPixels != -1) {
			// Doubling stops at the first size that fits, e.g. 4000x3000 with at most 1000000
			// pixels: 2 gives 3M, 4 gives 750k, so 4.
			while ((w / sample) * (h / sample) > maxNumOfPixels) {
				sample *= 2;
			}
		}
		if (minSideLength != -1) {
			// The side limit wins over the pixel limit, e.g. shorter side 3000 with minSideLength
			// 1000: 4 gives 750, which is too small, so it falls back to 2 (1500).
			while (sample > 1 && Math.min(w, h) / sample < minSideLength) {
				sample /= 2;
			}
		}
		return sample;
	}

	/** 圆角图片: the bitmap clipped to a rounded rectangle of corner radius roundPx */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 keeps an alpha channel, so the cut corners stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps bitmap pixels only where the rounded rect was painted; only that paint's
		// opaque alpha matters, not its color.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
