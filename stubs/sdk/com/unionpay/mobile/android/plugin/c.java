// Stand-in for the UnionPay plugin: a plugin object the order model creates (b.java uses only the constructor).
package com.unionpay.mobile.android.plugin;

public class c {
}
