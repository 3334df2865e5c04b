/*
 * Checks the mall tab and the web screens after the seeded resident logs in. Many checks call
 * shouldOverrideUrlLoading on a screen's WebViewClient and then read the URL the view loaded next
 * or the activity it started. The session is the token and phone kept in SpUtil: in-mall URLs get
 * uid and userToken appended, and mall login and auth URLs get sPhone. Payment checks also read
 * the order the backend last received.
 */
package com.renvelor.brc.ui;

import static com.renvelor.brc.ui.AccountTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TabWidget;

import com.renvelor.brc.TestSupport;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.receiver.MiddleActivity;
import com.renvelor.brc.ui.life.HongbaoActivity;
import com.renvelor.brc.ui.life.MyShopMallDetailWebView;
import com.renvelor.brc.ui.life.PaySuccessWebView;
import com.renvelor.brc.ui.me.MyWebActivity;
import com.renvelor.brc.ui.me.OrderDetailActivity;
import com.renvelor.brc.util.SpUtil;
import com.vallevel.life.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** 商城标签和网页界面, 以及从推送内容打开的界面 */
@RunWith(RobolectricTestRunner.class)
public class LifeTest {

	@Before
	public void logIn() {
		// Every screen here reads the session the login leaves in SpUtil.
		TestSupport.login();
	}

	/** 商城标签带会话打开商城首页, 隐藏页按本地保存的手机号登录商城; 退出后不再用旧号码 */
	@Test
	public void mallTabOpensWithTheStoredSession() {
		SpUtil sp = new SpUtil(RuntimeEnvironment.getApplication());
		MainTabActivity main = lifeTab();
		// uid 10001 is the seeded resident's, and the token is whatever the login stored.
		assertEquals("http://mall.example/m/project.html?uid=10001&userToken=" + sp.getStringValue("token"),
				shadowOf((WebView) main.findViewById(R.id.wv_life_home_page)).getLastLoadedUrl());
		assertEquals("http://mall-passport.example/Mobile/Client/LoginPhone?sPhone=" + TestSupport.PHONE,
				shadowOf((WebView) main.findViewById(R.id.wv_life_login)).getLastLoadedUrl());
		// The retry check uses the URL this view last loaded.
		retryShowsOnlyOnError(main, R.id.wv_life_home_page);

		// Emptying token and phone stands for a logged-out state; a new mall tab then loads
		// nothing in the hidden login view.
		sp.setValue("token", "");
		sp.setValue("loginPhone", "");
		main = lifeTab();
		assertNull(shadowOf((WebView) main.findViewById(R.id.wv_life_login)).getLastLoadedUrl());
	}

	/** 网页界面: 商城授权链接带上本地手机号, 订单详情链接打开订单详情界面 */
	@Test
	public void webPagesHandTheirLinksOn() {
		Intent it = new Intent().putExtra("url", "http://mall.example/Mobile/UserInfo/Handbook").putExtra("title", "会员手册");
		MyWebActivity web = Robolectric.buildActivity(MyWebActivity.class, it).setup().get();
		WebView view = (WebView) web.findViewById(R.id.wv_orderlist);
		retryShowsOnlyOnError(web, R.id.wv_orderlist);
		// Returning true means the client takes the link; it reloads it with sPhone appended after
		// "&", because the URL already has a query.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://mall.sampleco.example/Mobile/Client/Oauth?back=1"));
		assertEquals("http://mall.sampleco.example/Mobile/Client/Oauth?back=1&sPhone=" + TestSupport.PHONE, shadowOf(view).getLastLoadedUrl());

		String order = "http://mall.sampleco.example/Mobile/Order/MyOrderDetail?id=5";
		// An order-detail link is not loaded here but starts OrderDetailActivity, which loads the
		// same URL.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, order));
		OrderDetailActivity detail = next(web, OrderDetailActivity.class);
		assertEquals(order, shadowOf((WebView) detail.findViewById(R.id.wv_orderlist)).getLastLoadedUrl());
	}

	/** 商城收银台: 选支付宝后向商城下单, 支付宝(替身)答取消, 提示用户取消 */
	@Test
	public void mallCheckoutOrdersAndPays() throws Exception {
		Intent it = new Intent().putExtra("url", "http://mall.shop.example/m/goods-1.html");
		MyShopMallDetailWebView mall = Robolectric.buildActivity(MyShopMallDetailWebView.class, it).setup().get();
		WebView view = (WebView) mall.findViewById(R.id.payment_webview);
		// Order 555 with app_type aliapppay; the toast is awaited because the pay answer comes
		// back on another thread.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://mall.shop.example/checkout-dopayment-555.html?app_type=aliapppay"));
		AccountTest.waitToast("用户中途取消");
		// The backend keeps the last order's request.data as a JSON string, so it is parsed twice.
		JSONObject data = new JSONObject(new JSONObject(Backend.lastOrder()).getJSONObject("request").getString("data"));
		assertEquals("555", data.getString("order_id"));
		assertEquals("aliapppay", data.getString("app_type"));
	}

	/** 商城详情页: 商城内的链接带上会话在本页打开, 外站链接不带会话 */
	@Test
	public void mallLinksCarryTheSessionOnlyWithinTheMall() {
		Intent it = new Intent().putExtra("url", "http://mall.shop.example/m/goods-1.html");
		MyShopMallDetailWebView mall = Robolectric.buildActivity(MyShopMallDetailWebView.class, it).setup().get();
		WebView view = (WebView) mall.findViewById(R.id.payment_webview);
		// An in-mall link with no query gets "?uid=...&userToken=..." appended and is loaded in
		// this view.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://mall.shop.example/m/goods-2.html"));
		assertEquals("http://mall.shop.example/m/goods-2.html?uid=10001&userToken=" + new SpUtil(mall).getStringValue("token"),
				shadowOf(view).getLastLoadedUrl());
		// A link outside the mall is loaded unchanged; the return value is not checked.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://news.example/a.html");
		assertEquals("http://news.example/a.html", shadowOf(view).getLastLoadedUrl());
	}

	/** 招行支付: 向商城下单后进招行页(带这笔订单的金额), 招行答成功则打开支付结果页, 结果页带会话 */
	@Test
	public void paidOrderOpensTheResultPage() {
		Intent it = new Intent().putExtra("url", "http://mall.shop.example/m/goods-1.html");
		MyShopMallDetailWebView mall = Robolectric.buildActivity(MyShopMallDetailWebView.class, it).setup().get();
		WebView view = (WebView) mall.findViewById(R.id.payment_webview);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://mall.shop.example/checkout-dopayment-556.html?app_type=cmbpay");
		// The bank screen is started for a result only after the order reply, so the test waits
		// for it.
		TestSupport.idleUntil(() -> shadowOf(mall).peekNextStartedActivityForResult() != null);
		Intent cmb = shadowOf(mall).getNextStartedActivityForResult().intent;
		// 158.00 is the amount the backend holds for order 556.
		assertTrue(cmb.getStringExtra("data").contains("158.00"));
		// RESULT_OK from the bank screen leads to a second start-for-result, the payment result
		// page.
		shadowOf(mall).receiveResult(cmb, Activity.RESULT_OK, null);
		Intent result = shadowOf(mall).getNextStartedActivityForResult().intent;
		assertEquals(PaySuccessWebView.class.getName(), result.getComponent().getClassName());
		PaySuccessWebView page = Robolectric.buildActivity(PaySuccessWebView.class, result).setup().get();
		// The result URL carries the bill number for order 556 plus the session query.
		assertEquals("http://mall.shop.example/checkout-payresult-BILL556.html?uid=10001&userToken=" + new SpUtil(page).getStringValue("token"),
				shadowOf((WebView) page.findViewById(R.id.payment_webview)).getLastLoadedUrl());
	}

	/** 抢红包页的返回箭头关闭页面 */
	@Test
	public void hongbaoBackArrowCloses() {
		HongbaoActivity hongbao = Robolectric.buildActivity(HongbaoActivity.class, new Intent().putExtra("url", "http://mall.example/hongbao")).setup().get();
		hongbao.findViewById(R.id.img_back).performClick();
		assertTrue(hongbao.isFinishing());
	}

	/** 推送内容中转: 按类型和编号取到公告, 图集公告打开图集界面 */
	@Test
	public void middleScreenOpensTheContent() {
		Bundle b = new Bundle();
		// Key "0" holds the content type as an Integer and key "1" holds its id as a String.
		b.putSerializable("0", 1);
		b.putSerializable("1", "2");
		MiddleActivity middle = Robolectric.buildActivity(MiddleActivity.class, new Intent().putExtras(b)).setup().get();
		TestSupport.idleUntil(middle::isFinishing);
		Intent news = shadowOf(middle).getNextStartedActivity();
		assertEquals(ImagesPagerActivity.class.getName(), news.getComponent().getClassName());
		// The title comes from the backend's record for that announcement, which opens in the
		// image pager.
		assertEquals("冬至社区包饺子活动", ((News) news.getSerializableExtra("curNews")).getTitle());
	}

	/** 网页界面打开时不显示"重试", 页面加载失败时才显示 */
	private static void retryShowsOnlyOnError(Activity screen, int webView) {
		WebView view = (WebView) screen.findViewById(webView);
		// isShown is also false while any parent is hidden, so retry must be hidden when the
		// screen opens.
		assertFalse(screen.findViewById(R.id.tv_retry_my_web).isShown());
		// -2 is WebViewClient.ERROR_HOST_LOOKUP, matching the name-not-resolved message.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(view).getLastLoadedUrl());
		assertTrue(screen.findViewById(R.id.tv_retry_my_web).isShown());
	}

	private static MainTabActivity lifeTab() {
		// A new tab activity each call, so it reads the session as SpUtil holds it at that moment.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(2).performClick();
		// The tab switch is posted; idling lets the mall views load their URLs before the test
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
