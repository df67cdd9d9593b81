/*
 * Helpers for converting between dp, pixels and millimetres of the display, and for rounding
 * decimals.
 */
package com.draralor.zxing.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.math.BigDecimal;

public class DisplayUtils {

	/**
	 * Convert Dp to Pixel
	 * 
	 * @param context
	 *            上下文
	 * @param dpValue
	 *            dp值
	 * @return 转换后的结果
	 */
	public static int dpToPx(Context context, int dpValue) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// The cast truncates: density 2.75 and 10 dp give 27.5, returned as 27.
		int pixel = (int) (metrics.density * (float) dpValue);
		return pixel;
	}

	/**
	 * 根据手机密度获取1mm多少个像素.
	 */
	public static float getDotsPerMm(Context context) {
		float dotsPerMm;
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = context.getApplicationContext().getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		// An inch is 25.4 mm, so a vertical density of 440 dpi gives about 17.32 pixels per mm.
		dotsPerMm = metrics.ydpi / 25.4f;
		return dotsPerMm;
	}

	public static double roundDouble(double value, int accuracy) {
		// valueOf goes through the double's decimal string, so 2.345 rounded to 2 places gives
		// 2.35; HALF_UP rounds ties away from zero, so -2.345 gives -2.35.
		BigDecimal bigDecimal = BigDecimal.valueOf(value);
		return bigDecimal.setScale(accuracy, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

}
