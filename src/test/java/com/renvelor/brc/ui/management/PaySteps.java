/*
 * Base for the payment tests. A @Before logs in the seeded user, and static helpers open
 * activities, poll until replies land, click views and follow the intents the app starts. open
 * builds a screen while holding a lock on the Backend class. next and started drain Robolectric's
 * shared lists of started intents to find the one they want. answer runs an activity started for a
 * result and hands its result back. unpaid and lastOrder read server state directly so tests can
 * assert on it.
 */
package com.renvelor.brc.ui.management;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvelor.brc.TestSupport;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** 缴费测试的共用步骤: 种子住户登录, 等替身服务器的回复, 打开下一个界面, 让计费替身作答 */
abstract class PaySteps {

	/**
	 * Runs before every test in each subclass.
	 */
	@Before
	public void logIn() {
		TestSupport.login();
	}

	/**
	 * Sends the body as UTF-8 JSON and parses the whole reply as one JSON object. An error status
	 * makes getInputStream throw, which fails the calling test.
	 */
	static JSONObject post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** 未缴账单数(按月分组里的明细) */
	static int unpaid(String resourceId) throws Exception {
		org.json.JSONArray months = post("http://pm.example:8098/xt/app/arrearListByResourceId.json",
				"{\"resourceId\":\"" + resourceId + "\"}").getJSONArray("data");
		// Each element of data is a month holding an arrearList, and the result sums their
		// lengths; months of 2 and 1 lines give 3.
		int n = 0;
		for (int i = 0; i < months.length(); i++) n += months.getJSONObject(i).getJSONArray("arrearList").length();
		return n;
	}

	/** 支付网关最近下的订单 */
	static JSONObject lastOrder() throws Exception {
		return new JSONObject(Backend.lastOrder());
	}

	static void waitFor(BooleanSupplier done) {
		TestSupport.idleUntil(done);
	}

	/** 等到界面上 id 这一项显示 expected; 超时时报出它显示的内容 */
	static void waitText(Activity a, int id, String expected) {
		// If polling fails, assertEquals compares again so the report shows the actual text rather
		// than a bare timeout.
		try {
			waitFor(() -> expected.equals(text(a, id)));
		} catch (AssertionError e) {
			assertEquals(expected, text(a, id));
		}
	}

	/** 等到最新的提示是 text, 然后清掉提示, 下一次要等新的提示 */
	static void toastSays(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Resetting stops a later toastSays from matching a toast that was already seen.
		ShadowToast.reset();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs work posted by the click before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 点最近弹出的 PopupWindow(付款方式)里的一项 */
	static void popup(int id) {
		View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		v.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * 建好并显示界面, 做完首次布局(ViewPager 在布局时才装上页面)。其间替身服务器暂不应答: 真机上回复总在首帧之后,
	 * 而 Robolectric 的界面时钟不走, 回复会抢在布局前面
	 */
	static <T extends Activity> T open(Class<T> cls, Intent i) {
		try {
			// Backend is loaded through the system class loader and its Class object is locked
			// through setup and the idle. Code that synchronizes on that same object waits until
			// the first layout is done.
			synchronized (Class.forName(Backend.class.getName(), true, ClassLoader.getSystemClassLoader())) {
				T a = Robolectric.buildActivity(cls, i).setup().get();
				// 50 ms of main-looper time lets the posted layout work run.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				return a;
			}
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** from 打开的下一个界面, 建好并显示(Robolectric 的已启动列表是全应用共用的, 别的界面先跳过) */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i;
		// Intents for other activities are consumed and skipped. If none match, i is null and the
		// assertion fails, naming the expected class.
		do {
			i = shadowOf(from).getNextStartedActivity();
		} while (i != null && !cls.getName().equals(i.getComponent().getClassName()));
		assertEquals(cls.getName(), i == null ? null : i.getComponent().getClassName());
		return open(cls, i);
	}

	/** 等 from 为结果打开一个界面(如计费替身), 返回那次请求; 列表是全应用共用的, 打开 from 自己的那次略过 */
	static ShadowActivity.IntentForResult started(Activity from) {
		// A one-element array lets the lambda hand back the match it found.
		ShadowActivity.IntentForResult[] r = new ShadowActivity.IntentForResult[1];
		waitFor(() -> {
			ShadowActivity.IntentForResult n;
			while ((n = shadowOf(from).getNextStartedActivityForResult()) != null) {
				// Only requests with a non-negative request code count, and one that targets
				// from's own class is skipped.
				if (n.requestCode >= 0 && !from.getClass().getName().equals(n.intent.getComponent().getClassName())) {
					r[0] = n;
					return true;
				}
			}
			return false;
		});
		return r[0];
	}

	/** 让 from 为结果打开的界面(计费替身)运行, 把它的回答交回 from; 返回那个界面的 Intent */
	@SuppressWarnings("unchecked")
	static Intent answer(Activity from) throws Exception {
		Intent start = started(from).intent;
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(start.getComponent().getClassName());
		// The started activity is built from its intent so it can set a result. That code and data
		// reach from through receiveResult, and the idle lets from act on them.
		Activity pay = Robolectric.buildActivity(cls, start).setup().get();
		shadowOf(from).receiveResult(start, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		return start;
	}
}
