/*
 * Formats an amount as text with exactly two decimal places, rounding half up.
 */
package com.renvelor.brc.util;

import java.math.BigDecimal;

public class CommonUtil {

	/**
	 * 金额转为保留两位小数的字符串
	 */
	public static String DouToStr1(double d) {
		// Going through String.valueOf avoids binary float error: 2.345 becomes "2.345" and rounds
		// to "2.35", whereas new BigDecimal(2.345) would round down to "2.34".
		return new BigDecimal(String.valueOf(d)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
