/*
 * Checks the home tab after the seeded resident logs in: weather, routing from the function grid,
 * red dots driven by pushes and server data, and QR scanning. open builds the main tabs and waits
 * until the grid cells exist. item, dot and click find a cell by its label across both view
 * pagers, and every check runs through them.
 */
package com.renvelor.brc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvelor.brc.TestSupport;
import com.renvelor.brc.receiver.XGNotificationReceiver;
import com.renvelor.brc.ui.category.GoodsActivityCapture;
import com.renvelor.brc.ui.category.NewsActivity;
import com.renvelor.brc.ui.category.NewsDetailActivity;
import com.renvelor.brc.ui.life.MyShopMallDetailWebView;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.vallevel.life.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stub.device.FrameCamera;

/** 首页: 天气、功能格的红点与跳转、推送、扫一扫 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Set by open; the helpers read it and fail with a null pointer if open has not run.
	 */
	private MainTabActivity main;

	@Before
	public void logIn() {
		TestSupport.login();
	}

	private void open() {
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The grid is filled from a server reply, so both cells are awaited before any helper
		// looks for them.
		TestSupport.idleUntil(() -> item("社区公告") != null && item("物业缴费") != null);
	}

	/** 定位后查天气; 功能格"社区公告"打开公告列表 */
	@Test
	public void weatherAndGridRouting() {
		// The coordinates are set only while the tabs start, since location is read during setup,
		// and cleared in finally so no later test sees them.
		System.setProperty("baidu.latitude", "23.13");
		System.setProperty("baidu.longitude", "113.33");
		try {
			open();
		} finally {
			System.clearProperty("baidu.latitude");
			System.clearProperty("baidu.longitude");
		}
		final TextView temperature = (TextView) main.findViewById(R.id.temperature);
		// 18 and 多云 come from the backend's weather reply, which arrives after location.
		TestSupport.idleUntil(() -> "18".contentEquals(temperature.getText()));
		assertEquals("多云", ((TextView) main.findViewById(R.id.temper_text)).getText().toString());
		click("社区公告");
		assertEquals(NewsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * 红点: 显示"csds"推送时"我的"标签出红点(重启也不崩); 点"xqgg"推送打开公告, 只清公告格的红点;
	 * 点有红点的"物业缴费"格进入缴费, 它的红点也清掉
	 */
	@Test
	public void redDotsFollowThePushAndTheServer() {
		open();
		// The payment dot comes from server data, before any push is shown.
		TestSupport.idleUntil(() -> dot("物业缴费"));
		XGNotificationReceiver receiver = new XGNotificationReceiver();
		// The push extra is a JSON string inside JSON: bType csds, all 3, and a reddot map with
		// csds set to 1.
		receiver.onNotifactionShowedResult(main, new XGPushShowedResult("{\"extra\":\"{\\\"all\\\":\\\"3\\\",\\\"bType\\\":\\\"csds\\\",\\\"reddot\\\":{\\\"csds\\\":\\\"1\\\"}}\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		View meTab = ((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(3);
		assertEquals(View.VISIBLE, meTab.findViewById(R.id.sc_red_dot).getVisibility());
		// A fresh tab activity also shows the dot, so the dot state outlives the activity that saw
		// the push.
		MainTabActivity again = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals(View.VISIBLE, ((TabWidget) again.findViewById(android.R.id.tabs)).getChildAt(3).findViewById(R.id.sc_red_dot).getVisibility());

		// Clicking an announcement push with bId 2 opens that announcement from the application
		// context.
		receiver.onNotifactionClickedResult(RuntimeEnvironment.getApplication(), new XGPushClickedResult(0, "{\"extra\":\"{\\\"bType\\\":\\\"xqgg\\\",\\\"bId\\\":\\\"2\\\"}\"}"));
		Intent news = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
		assertTrue(((com.renvelor.brc.bean.News) news.getSerializableExtra("curNews")).getUrl().contains("contentId=2"));
		// The dots update after a home-page broadcast with an extra, so the check waits until one
		// has been sent.
		TestSupport.idleUntil(() -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
				if ("com.renvelor.brc.updatehomepage.action".equals(i.getAction()) && i.hasExtra("extra"))
					return true;
			return false;
		});
		// Only the announcement cell's dot clears; the payment dot from the server stays.
		assertTrue(!dot("社区公告") && dot("物业缴费"));

		click("物业缴费");
		assertEquals(com.renvelor.brc.ui.management.LivingPaymentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Entering payment clears its dot through a later update, so the test waits for it.
		TestSupport.idleUntil(() -> !dot("物业缴费"));
	}

	/** 扫一扫: 相机帧里的二维码由 zxing 解出, 打开其中的商城地址 */
	@Test
	@Config(shadows = FrameCamera.class)
	public void scanningAQrCodeOpensTheMallPage() throws Exception {
		String url = "http://mall.example/m/goods-88.html";
		// The URL becomes a 300×300 module matrix, and each module is painted black (0) when set
		// and white (0xffffff) otherwise.
		BitMatrix m = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 300, 300);
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 300; x++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
		File frame = File.createTempFile("frame", ".png");
		ImageIO.write(img, "png", frame);
		// The frame file path is set before the capture screen starts and cleared, with the file
		// deleted, in finally.
		System.setProperty("camera.frame", frame.getPath());
		try {
			open();
			main.findViewById(R.id.iv_scan).performClick();
			Intent scan = shadowOf(main).getNextStartedActivity();
			final GoodsActivityCapture capture = Robolectric.buildActivity(GoodsActivityCapture.class, scan).setup().get();
			TestSupport.idleUntil(capture::isFinishing);
			Intent next = shadowOf(capture).getNextStartedActivity();
			assertEquals(MyShopMallDetailWebView.class.getName(), next.getComponent().getClassName());
			assertEquals(url, next.getStringExtra("url"));
		} finally {
			System.clearProperty("camera.frame");
			frame.delete();
		}
	}

	private View item(String name) {
		// Only children attached to the pagers are searched, so a cell on a page not yet laid out
		// is not found and null comes back.
		for (int id : new int[] { R.id.myviewpager, R.id.myviewpager2 }) {
			ViewPager pager = (ViewPager) main.findViewById(id);
			for (int p = 0; p < pager.getChildCount(); p++) {
				GridView grid = (GridView) pager.getChildAt(p);
				for (int i = 0; i < grid.getChildCount(); i++) {
					// Grid children without a home_tv label are skipped.
					TextView tv = (TextView) grid.getChildAt(i).findViewById(R.id.home_tv);
					if (tv != null && name.contentEquals(tv.getText()))
						return grid.getChildAt(i);
				}
			}
		}
		return null;
	}

	private boolean dot(String name) {
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first lets pending dot updates land before visibility is read.
		return item(name).findViewById(R.id.new_info).getVisibility() == View.VISIBLE;
	}

	private void click(String name) {
		View v = item(name);
		GridView grid = (GridView) v.getParent();
		int pos = grid.indexOfChild(v);
		// Clicks through the grid with the cell's own position and adapter id, as a tap would; the
		// idle after it lets the started activity be recorded.
		grid.performItemClick(v, pos, grid.getItemIdAtPosition(pos));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
