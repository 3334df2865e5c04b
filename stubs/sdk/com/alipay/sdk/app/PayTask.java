// Stand-in for the Alipay SDK: payment needs the Alipay app or site, which is not here, so every payment
// answers that the user cancelled (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Answers in Alipay's result form: resultStatus={..};result={..};memo={..}. */
	public String pay(String payInfo) {
		return "resultStatus={6001};result={};memo={用户取消}";
	}
}
