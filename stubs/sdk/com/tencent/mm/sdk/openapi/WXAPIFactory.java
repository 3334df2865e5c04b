// Stand-in for the WeChat SDK: the WeChat app is not installed here, so no request is sent and an entry
// activity is answered that the user cancelled.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	/** The errCode of an answer the user cancelled. */
	private static final int ERR_USER_CANCEL = -2;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean sendReq(BaseReq req) {
				return false;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				PayResp resp = new PayResp();
				resp.errCode = ERR_USER_CANCEL;
				handler.onResp(resp);
				return true;
			}
		};
	}
}
