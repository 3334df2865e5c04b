// Stand-in for the Tenpay (财付通) plugin launcher: the plugin is not here, so no payment is made and the
// screen at once answers "pay_result" = "cancel" to the caller's onActivityResult.
package com.renvelor.brc.ui.management;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 财付通支付：extras "xml" 为服务端返回的支付串，"istest" 为 "0" 时是正式环境
 */
public class CfpayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
		finish();
	}
}
