/*
 * Builds each wxapi callback activity with setup and checks that it shows the expected toast and
 * finishes; both packages have a share entry and a pay entry, and the two share entries use
 * different messages.
 */
package com.renvelor.brc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 微信分享、支付的回调页: 微信(替身)回答"已取消", 各页按其代码提示后关闭 */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

	/**
	 * setup runs create, start and resume, so the toast and the finish must both happen during
	 * that call.
	 */
	private static void answers(Class<? extends Activity> entry, String toast) {
		Activity a = Robolectric.buildActivity(entry).setup().get();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void cancelledShare() {
		answers(com.renvelor.brc.wxapi.WXEntryActivity.class, "微信分享失败");
		answers(com.vallevel.life.wxapi.WXEntryActivity.class, "分享失败");
	}

	@Test
	public void cancelledPay() {
		answers(com.renvelor.brc.wxapi.WXPayEntryActivity.class, "用户取消支付");
		answers(com.vallevel.life.wxapi.WXPayEntryActivity.class, "用户取消支付");
	}
}
