// Stand-in for the UMeng social SDK: the activity WeChat opens after a share. WeChat is not here, so it
// answers at once that nothing was shared (cancelled).
package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
	/** The errCode of an answer the user cancelled. */
	private static final int ERR_USER_CANCEL = -2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseResp resp = new BaseResp();
		resp.errCode = ERR_USER_CANCEL;
		onResp(resp);
	}

	public void onReq(BaseReq req) {
	}

	public void onResp(BaseResp resp) {
		finish();
	}
}
