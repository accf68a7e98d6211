/*
 * Converts dp to pixels by screen density, rounding to nearest: 3 dp at density 1.5 gives 5.
 */
package com.rendaza.reader.utils;

import android.content.Context;

/**
 * dp与像素的换算工具
 */
public class DensityUtil {
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
