/*
 * Frees bitmaps and decodes image files scaled down to fit within a pixel budget.
 */
package xt.crm.mobi.order.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers for the picture viewer.
 */
public class BitmapUtil {

	/** 回收位图，null 或已回收的跳过 */
	public static void recycle(Bitmap bmp) {
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
	}

	/** 按窗口大小缩小读入图片文件 filePath */
	public static Bitmap ReadBitmapById(Context context, String filePath, int maxW, int maxH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only reads the image size into options. For example, a 4000x3000 file
		// with a maxW*maxH of 800*600 gets sample size 8 and decodes at 500x375.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Passing -1 places no limit on the shorter side.
		options.inSampleSize = ImageUtil.computeSampleSize(options, -1, maxW * maxH);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
