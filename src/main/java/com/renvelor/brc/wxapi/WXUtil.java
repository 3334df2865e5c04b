/*
 * Shares a web page to WeChat. shareUrl builds a page message with the app icon as its thumbnail
 * and passes it to shareWeiXinMessage. That method wraps the message in a request, tags it with a
 * transaction id from buildTransaction, picks friend chat or timeline, registers the app id, and
 * sends the request.
 */
package com.renvelor.brc.wxapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.vallevel.life.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXUtil {
	private WXUtil() {
	}

	public enum WXShareType {
		IMG, WebPage;
	}

	public enum WXShareTarget {
		PYQ, WXHY;
	}

	/**
	 * The id is a type prefix followed by the current time in milliseconds, so WebPage at 12345
	 * gives "webpage12345". A null type gives only the digits.
	 */
	public static String buildTransaction(WXShareType shareType) {
		String transation = String.valueOf(System.currentTimeMillis());
		if (WXShareType.IMG == shareType) {
			transation = "img" + transation;
		} else if (WXShareType.WebPage == shareType) {
			transation = "webpage" + transation;
		}
		return transation;
	}

	public static void shareUrl(Activity act, String title, String description,
			String url, WXShareTarget shareTarget) {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		Bitmap thumb = BitmapFactory.decodeResource(act.getResources(),
				R.drawable.ic_launcher);
		msg.setThumbImage(thumb);
		shareWeiXinMessage(act, msg, WXShareType.WebPage, shareTarget);
	}

	public static void shareWeiXinMessage(Activity context, WXMediaMessage msg,
			WXShareType shareType, WXShareTarget shareTarget) {
		// 创建发送给微信的请求对象
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(shareType);
		req.message = msg;
		// WXHY sends to a chat session; any other value, null included, posts to the timeline.
		req.scene = (shareTarget == WXShareTarget.WXHY) ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;

		IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");

		// sendReq returns false when the request could not be passed to WeChat, and the toast
		// tells the user there is no client or it does not support this.
		boolean sendReqFlag = api.sendReq(req);
		if (!sendReqFlag) {
			Toast.makeText(context, "没有微信客户端或者版本不支持",
					Toast.LENGTH_LONG).show();
		}
	}

}
