// Stand-in for the UMS (银联商务) bank-card plugin launcher: the plugin is not here, so no payment is made,
// the screen at once answers "pay_result" = "cancel", and com.hxcr.umspay's result reads "cancel" too.
package com.renvelor.brc.ui.management;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 银联商务支付：extras "xml" 为服务端返回的 "a|b|c|d" 支付串，"istest" 为 "0" 时是正式环境
 */
public class UmpayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.hxcr.umspay.util.Utils.setPayResult("cancel");
		setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
		finish();
	}
}
