// Stand-in for the UnionPay payment plugin: the plugin is not here, so a payment opens a screen that at once
// answers "pay_result" = "cancel" to the caller's onActivityResult.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class UPPayAssistEx {
	private static final int REQUEST_CODE = 10;

	/** Starts a payment; -1 when the caller is no Activity and so can receive no result. */
	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		if (!(context instanceof Activity)) return -1;
		((Activity) context).startActivityForResult(new Intent(context, CancelActivity.class), REQUEST_CODE);
		return 0;
	}

	/** There is no plugin to install. */
	public static void installUPPayPlugin(Context context) {
	}

	/** The payment screen: it answers cancelled and closes. */
	public static class CancelActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
			finish();
		}
	}
}
