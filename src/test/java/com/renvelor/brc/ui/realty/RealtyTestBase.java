package com.renvelor.brc.ui.realty;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.renvelor.brc.ui.LoginActivity;

import backend.Backend;

/** 房屋与楼盘各测试共用: 启动后端替身, 登录种子住户, 等主线程收到替身的回复 */
@RunWith(RobolectricTestRunner.class)
public abstract class RealtyTestBase {

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	/** 经替身登录并像登录页那样写入本地资料 */
	static void login(String phone, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://portal.example/api/customer/userLogin").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream os = c.getOutputStream()) {
			os.write(new JSONObject().put("params", new JSONObject().put("loginName", phone).put("password", password)).toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			LoginActivity.updateLocalDataByUser(RuntimeEnvironment.getApplication(), new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
	}

	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent.setClass(RuntimeEnvironment.getApplication(), cls));
		return c.setup().get();
	}

	/** 下一个被启动的界面 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 列表第 i 行(按适配器位置)的视图 */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/** 标题为 title 的那一行的位置(含表头) */
	static int rowWith(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v.findViewById(com.vallevel.life.R.id.item_realty_name) != null && title.equals(text(v, com.vallevel.life.R.id.item_realty_name))) return i;
		}
		throw new AssertionError("no row " + title);
	}

	static android.widget.PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
