/*
 * Converts density-independent pixels to device pixels using the screen density.
 */
package com.renvelor.brc.util;

import android.content.Context;

/**
 * 尺寸单位转换
 */
public class DesityUtils {

	/**
	 * dip 转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 15 dp at density 1.5
		// gives 22.5 + 0.5 = 23.
		return (int) (dpValue * scale + 0.5f);
	}
}
