// Stand-in for the UnionPay plugin: an element type of the order model's lists (b.java uses only the type).
package com.unionpay.mobile.android.model;

public class c {
}
