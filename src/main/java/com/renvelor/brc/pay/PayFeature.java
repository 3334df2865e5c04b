/*
 * Starts an Alipay payment from order parameters and a signature supplied by the caller. pay
 * builds a main-looper Handler that turns the SDK result status into a toast and passes it to
 * payFroResult. payFroResult assembles the quoted key-value order string, appends sign and
 * sign_type, and runs PayTask.pay on a new thread so the waiting SDK call does not hold up the
 * caller. The raw result string is then posted to the handler as an SDK_PAY_FLAG message, so
 * callers of payFroResult supply their own handler and read msg.obj themselves.
 */
package com.renvelor.brc.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renvelor.brc.util.PayResult;

/**
 * 支付宝支付：按服务端返回的参数和签名拼出订单信息，交给支付宝 SDK
 */
public class PayFeature {

	/** 支付结果消息的 what，与调用界面的 SDK_PAY_FLAG 相同 */
	public static final int SDK_PAY_FLAG = 1;

	/**
	 * Used as the context both for PayTask and for the result toasts.
	 */
	private Activity activity;

	public PayFeature(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 支付，结果以提示显示
	 */
	public void pay(String partner, String seller, String orderId, String subject, String body, String price,
			String notifyUrl, String sign, String signType, String service, String itBPay, String inputCharset,
			String paymentType, String showUrl) {
		// Bound to the main looper so the toasts run on the UI thread even though the message is
		// sent from the worker thread.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				String resultStatus = new PayResult((String) msg.obj).getResultStatus();
				// Status 9000 means success and 8000 means the result is still being confirmed;
				// any other code, including a null status, is reported as failure.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		payFroResult(partner, seller, orderId, subject, body, price, notifyUrl, sign, signType, service, itBPay,
				inputCharset, paymentType, showUrl, handler);
	}

	/**
	 * 支付，支付宝返回的结果字符串以 what 为 SDK_PAY_FLAG 的消息发给 handler
	 */
	public void payFroResult(String partner, String seller, String orderId, String subject, String body,
			String price, String notifyUrl, String sign, String signType, String service, String itBPay,
			String inputCharset, String paymentType, String showUrl, final Handler handler) {
		// sign and sign_type go after the order string from getOrderInfo, each value wrapped in
		// double quotes like the other fields.
		final String payInfo = getOrderInfo(partner, seller, orderId, subject, body, price, notifyUrl, service,
				itBPay, inputCharset, paymentType, showUrl) + "&sign=\"" + sign + "\"&sign_type=\"" + signType + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 订单信息（签名前的部分）
	 */
	private String getOrderInfo(String partner, String seller, String orderId, String subject, String body,
			String price, String notifyUrl, String service, String itBPay, String inputCharset, String paymentType,
			String showUrl) {
		// Builds key="value" pairs joined by & in a fixed order; a null argument appears as the
		// text null, since plain string concatenation is used.
		return "partner=\"" + partner + "\""
				+ "&seller_id=\"" + seller + "\""
				+ "&out_trade_no=\"" + orderId + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&notify_url=\"" + notifyUrl + "\""
				+ "&service=\"" + service + "\""
				+ "&payment_type=\"" + paymentType + "\""
				+ "&_input_charset=\"" + inputCharset + "\""
				+ "&it_b_pay=\"" + itBPay + "\""
				+ "&show_url=\"" + showUrl + "\"";
	}
}
