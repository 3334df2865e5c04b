/*
 * Formats a price with exactly two decimals, rounding halves up.
 */
package com.renvelor.brc.util;

import java.math.BigDecimal;

public class UtilsEhecd {

	/**
	 * 价格保留两位小数
	 */
	public static String setTwocount(double price) {
		// String.valueOf avoids binary-fraction digits, so 2.675 gives 2.68.
		return new BigDecimal(String.valueOf(price)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
