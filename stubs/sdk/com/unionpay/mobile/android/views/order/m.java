// Stand-in for the UnionPay plugin: the two order view kinds that the order model copies.
package com.unionpay.mobile.android.views.order;

public class m {
	public static int a = 1;
	public static int b = 2;
}
