// Stand-in for the UMS (China UnionPay Merchant Services) payment plugin: the plugin is not here, so no payment
// is made and there is never a result.
package com.hxcr.umspay.util;

public class Utils {

	/** The last payment's result: none here. */
	public static String getPayResult() {
		return null;
	}

	public static void initPayResult() {
	}
}
