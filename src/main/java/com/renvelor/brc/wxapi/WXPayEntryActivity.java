/*
 * Entry screen for WeChat payment results. The SDK handler is created in onCreate and the incoming
 * intent is handed to it. onResp then shows a toast for the result code, broadcasts a successful
 * payment, and closes the screen.
 */
package com.renvelor.brc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI mIWXAPI;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		mIWXAPI.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// -4 means authorization was refused, -2 means the user cancelled, 0 means success, and
		// any other code is reported as a payment failure.
		switch (resp.errCode) {
		case -4:
			Toast.makeText(this, "授权没有通过", Toast.LENGTH_SHORT).show();
			break;
		case -2:
			Toast.makeText(this, "用户取消支付", Toast.LENGTH_SHORT).show();
			break;
		case 0:
			// 通过有序广播通知支付结果，extData 中带有结果页地址时一并传出
			if (resp instanceof PayResp) {
				PayResp respNew = (PayResp) resp;
				String extData = respNew.extData;
				Intent intent = new Intent();
				intent.setAction("com.renvelor.brc.ui.life.wxReceiver");
				// The "url" extra is added only when extData is present and contains "payresult";
				// otherwise receivers get only isSuccess.
				if (extData != null) {
					if (extData.contains("payresult")) {
						if (!TextUtils.isEmpty(extData)) {
							intent.putExtra("url", extData);
						}
					}
				}
				intent.putExtra("isSuccess", true);
				// Sent as an ordered broadcast with no permission, so receivers registered for
				// this action get it one after another by priority. A success response that is not
				// a PayResp shows the toast but sends no broadcast.
				sendOrderedBroadcast(intent, null);
			}
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			break;

		}
		finish();
	}

}
