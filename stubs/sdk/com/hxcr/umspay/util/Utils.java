// Stand-in for the UMS (China UnionPay Merchant Services) payment plugin: the plugin is not here, so no payment
// is made; once its launcher (ui.management.UmpayActivity) has answered, the result reads "cancel", as the
// "pay_result" the screens parse.
package com.hxcr.umspay.util;

public class Utils {
	private static String payResult;

	/** The last payment's result ("success", "fail" or "cancel"), null when none since initPayResult. */
	public static String getPayResult() {
		return payResult;
	}

	public static void initPayResult() {
		payResult = null;
	}

	/** Set by the launcher when it answers. */
	public static void setPayResult(String result) {
		payResult = result;
	}
}
