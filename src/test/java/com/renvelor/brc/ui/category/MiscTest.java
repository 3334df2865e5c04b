/*
 * Groups single-screen checks for several screens, most of them WebView-based. loaded() reads the
 * last URL each screen's WebView loaded, and the tests compare it with expected addresses.
 * Navigation is checked through the intents each screen starts, and results through the result
 * code and result intent.
 */
package com.renvelor.brc.ui.category;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.ui.LoginActivity;
import com.renvelor.brc.ui.MainTabActivity;
import com.renvelor.brc.ui.life.MyShopMallDetailWebView;
import com.threelib.pulltorefresh.PullToRefreshListView;
import com.vallevel.life.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 广告页、团购、商品广告页、便民服务、装修登记、客服电话、定位、扫码、通用网页 */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

	@Before
	public void login() throws Exception {
		Cat.login();
	}

	static String loaded(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** 启动广告：打开广告链接，返回到主界面 */
	@Test
	public void adOpensAndReturnsHome() throws Exception {
		Activity a = Robolectric.buildActivity(AdDetailActivity.class, new Intent().putExtra("0", "http://portal.example/ad/1")).setup().get();
		assertEquals("http://portal.example/ad/1", loaded(a));
		// The back key on the ad page opens the main screen instead of only closing the ad.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainTabActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** 团购列表，点一项进购买页 */
	@Test
	public void grouponToBuy() throws Exception {
		HomeInfo home = new HomeInfo();
		home.setName("团购");
		home.setModule("2");
		Activity a = Robolectric.buildActivity(GrouponShopActivity.class, new Intent().putExtra("0", home)).setup().get();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		Cat.await(() -> Cat.items(lv).size() == 1);
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent buy = Cat.next(a);
		assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
		// The buy intent carries the groupon business code and the unit price of the clicked item.
		assertEquals("GroupBuying", buy.getStringExtra("bizCode"));
		assertEquals("88", buy.getStringExtra("price_one"));
	}

	/** 商品广告页：带 token 取广告，打开第一条的地址 */
	@Test
	public void goodsDetailOpensFirstAd() throws Exception {
		Activity a = Robolectric.buildActivity(GoodsDetailActivity.class, new Intent().putExtra("0", "停水")
				.putExtra("1", "http://jcp.lottery.example/api/album/app/query/list?contentType=1&amp;contentId=1")).setup().get();
		Cat.await(() -> "http://news.example/html/article/getArticleInfo?contentId=1".equals(loaded(a)));
	}

	/** 便民服务：按定位和项目打开页面，详情链接在详情页打开 */
	@Test
	public void convenienceUsesLocation() throws Exception {
		// Clears the stored coordinates so no earlier test leaves a position behind; the
		// properties below supply 23.1291 and 113.2644.
		AppContext.Latitude = 0;
		AppContext.Longitude = 0;
		System.setProperty("baidu.latitude", "23.1291");
		System.setProperty("baidu.longitude", "113.2644");
		Activity a = Robolectric.setupActivity(CustomerConvenienceActivity.class);
		// The coordinates appear with three decimals: 23.1291 becomes 23.129 and 113.2644 becomes
		// 113.264.
		Cat.await(() -> "http://convenience.example/html/app/h5/bm?lat=23.129&lng=113.264&projectId=201".equals(loaded(a)));
		WebView web = (WebView) a.findViewById(R.id.webView);
		// A detail link clicked inside the page has to open in the detail screen rather than in
		// this WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://convenience.example/html/app/h5/detail?id=3");
		Activity d = Robolectric.buildActivity(CustomerConvenienceDetailActivity.class, Cat.next(a)).setup().get();
		assertEquals("http://convenience.example/html/app/h5/detail?id=3", loaded(d));
	}

	/** 便民服务：系统语言用逗号作小数点时，地址里的坐标仍是小数点 */
	@Test
	public void convenienceCoordinatesIgnoreLocale() throws Exception {
		java.util.Locale old = java.util.Locale.getDefault();
		// The German locale writes decimals with a comma, so a locale-dependent format would put
		// "23,129" into the URL.
		java.util.Locale.setDefault(java.util.Locale.GERMANY);
		try {
			AppContext.Latitude = 23.1291;
			AppContext.Longitude = 113.2644;
			Activity a = Robolectric.setupActivity(CustomerConvenienceActivity.class);
			assertEquals("http://convenience.example/html/app/h5/bm?lat=23.129&lng=113.264&projectId=201", loaded(a));
		} finally {
			// Restores the locale and the static coordinates even when the assertion fails, so
			// later tests are not affected.
			java.util.Locale.setDefault(old);
			AppContext.Latitude = 0;
			AppContext.Longitude = 0;
		}
	}

	/** 装修登记：缺项提示，填全后提交 */
	@Test
	public void handBagSubmits() throws Exception {
		Activity a = Robolectric.setupActivity(HandBagActivity.class);
		((EditText) a.findViewById(R.id.gather_name)).setText("王小明");
		// With only the name filled in, the first missing field reported is the phone number.
		a.findViewById(R.id.sure).performClick();
		assertEquals("电话号码为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.gather_phone)).setText("13800138000");
		((EditText) a.findViewById(R.id.gather_area)).setText("90");
		((EditText) a.findViewById(R.id.gather_budget)).setText("10万");
		((EditText) a.findViewById(R.id.gather_house_name)).setText("翠湖花园");
		a.findViewById(R.id.sure).performClick();
		Cat.await(a::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	/** 客服电话列表：逐个显示，点拨打进拨号 */
	@Test
	public void phoneListDials() throws Exception {
		String team = "{\"status\":1,\"data\":[{\"name\":\"周管家\",\"projectName\":\"翠湖花园\",\"telephone\":\"020-88886666\",\"icon\":\"\"},"
				+ "{\"name\":\"吴管家\",\"projectName\":\"翠湖花园\",\"telephone\":\"020-88887777\",\"icon\":\"\"}]}";
		// The contact list is passed as a JSON string in the intent, with two entries.
		Activity a = Robolectric.buildActivity(ListPhoneActivity.class, new Intent().putExtra("contactList", team)).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.list);
		assertEquals(2, lv.getAdapter().getCount());
		// Builds the second row directly with no recycled view, so its name and call button can be
		// checked without laying out the list.
		android.view.View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("吴管家", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		row.findViewById(R.id.btn_call).performClick();
		// Pressing call starts an activity whose data is a tel: URI holding that row's number.
		assertEquals("tel:020-88887777", shadowOf(a).getNextStartedActivity().getData().toString());
	}

	/** 定位：取得位置后确定，把经纬度交回 */
	@Test
	public void locationReturnsLonLat() throws Exception {
		System.setProperty("baidu.latitude", "23.13");
		System.setProperty("baidu.longitude", "113.33");
		Activity a = Robolectric.setupActivity(LocationActivity.class);
		// The confirm button is enabled only after a position is available, so the test waits for
		// it first.
		Cat.await(() -> a.findViewById(R.id.btn_location).isEnabled());
		a.findViewById(R.id.btn_location).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Doubles are compared with a tolerance of 1e-9.
		assertEquals(113.33, shadowOf(a).getResultIntent().getDoubleExtra("lon", 0), 1e-9);
		assertEquals(23.13, shadowOf(a).getResultIntent().getDoubleExtra("lat", 0), 1e-9);
	}

	/** 扫码：扫出的地址在商城页打开 */
	@Test
	public void scannedCodeOpensPage() throws Exception {
		GoodsActivityCapture a = Robolectric.setupActivity(GoodsActivityCapture.class);
		// Calls the decode callback directly with a QR result that has text only, no raw bytes or
		// points, and no bitmap.
		a.handleDecode(new Result("http://portal.example/mall/goods/7", null, null, BarcodeFormat.QR_CODE), null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MyShopMallDetailWebView.class.getName(), i.getComponent().getClassName());
		assertEquals("http://portal.example/mall/goods/7", i.getStringExtra("url"));
	}

	/** 通用网页：页面要求登录时打开登录，要求回首页时关闭 */
	@Test
	public void webPageSignals() throws Exception {
		Activity a = Robolectric.buildActivity(EmptyWebView.class, new Intent().putExtra("title", "土地").putExtra("url", "http://portal.example/a?x=1&amp;y=2")).setup().get();
		// The "&amp;" in the passed URL is turned into "&" before loading.
		assertEquals("http://portal.example/a?x=1&y=2", loaded(a));
		WebView web = (WebView) a.findViewById(R.id.webView);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://portal.example/gotologin");
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A second instance from the same intent is used for the close signal, since the first one
		// has moved on to login.
		Activity b = Robolectric.buildActivity(EmptyWebView.class, a.getIntent()).setup().get();
		WebView web2 = (WebView) b.findViewById(R.id.webView);
		shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2, "http://portal.example/backtohome");
		assertTrue(b.isFinishing());
	}

	/** 通用网页：离开再回来，页面恢复运行；关闭时释放 */
	@Test
	public void webPageResumesAfterLeaving() throws Exception {
		org.robolectric.android.controller.ActivityController<EmptyWebView> c = Robolectric.buildActivity(EmptyWebView.class,
				new Intent().putExtra("title", "土地").putExtra("url", "http://portal.example/a")).setup();
		WebView web = (WebView) c.get().findViewById(R.id.webView);
		// Runs a full leave-and-return cycle; the screen must pause and then resume its WebView
		// along with the activity.
		c.pause().stop().restart().start().resume();
		assertTrue(shadowOf(web).wasOnPauseCalled());
		assertTrue(shadowOf(web).wasOnResumeCalled());
		// Destroying the activity must also destroy the WebView.
		c.pause().stop().destroy();
		assertTrue(shadowOf(web).wasDestroyCalled());
	}
}
