/*
 * Hands server-issued WeChat prepay parameters to the WeChat app; on a null payload or a request
 * that cannot be sent it shows a failure toast instead.
 */
package com.renvelor.brc.pay;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信支付：服务端返回的预支付参数交给微信，结果由 WXPayEntryActivity 接收
 */
public class WXPayFeature {

	private Activity activity;

	public WXPayFeature(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Overload with no return URL, so extData is left null.
	 */
	public void pay(JSONObject data) {
		pay(data, null);
	}

	/**
	 * @param returnUrl 支付结果页地址，放在 extData 中由 WXPayEntryActivity 带回
	 */
	public void pay(JSONObject data, String returnUrl) {
		if (data == null) {
			Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each optString gives an empty string for a missing key, so incomplete data is sent with
		// empty fields rather than failing here.
		String appId = data.optString("appid");
		IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
		api.registerApp(appId);
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = data.optString("partnerid");
		req.prepayId = data.optString("prepayid");
		req.packageValue = data.optString("package");
		req.nonceStr = data.optString("noncestr");
		req.timeStamp = data.optString("timestamp");
		req.sign = data.optString("sign");
		req.extData = returnUrl;
		// A false return only means the request could not be handed to WeChat; the payment outcome
		// itself arrives elsewhere.
		if (!api.sendReq(req)) {
			Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}
}
