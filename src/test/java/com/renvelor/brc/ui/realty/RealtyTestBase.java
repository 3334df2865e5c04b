/*
 * Helpers shared by the realty screen tests: every test first starts the local backend, opens
 * screens through Robolectric's full lifecycle, then reads list rows, popups and toasts. Row
 * helpers use adapter positions, which include the pull-to-refresh header, while count subtracts
 * the header. A position from rowWith can therefore go straight to row or performItemClick.
 */
package com.renvelor.brc.ui.realty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.renvelor.brc.TestSupport;

/** 房屋与楼盘各测试共用的小工具: 打开界面、取下一个界面、读行和提示 */
@RunWith(RobolectricTestRunner.class)
public abstract class RealtyTestBase {

	/**
	 * Runs before each test so the screens' requests get answers; a start failure surfaces as
	 * IllegalStateException from TestSupport.
	 */
	@Before
	public void startBackend() {
		TestSupport.startBackend();
	}

	static void waitFor(BooleanSupplier done) {
		// Pumps the main looper in 50 ms steps until done holds, failing with AssertionError after
		// 60 s.
		TestSupport.idleUntil(done);
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Without an intent, an explicit one for cls is built; with one, setClass rewrites that
		// intent's component in place and keeps its extras, so an intent taken from next() can be
		// opened as given.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent.setClass(RuntimeEnvironment.getApplication(), cls));
		return c.setup().get();
	}

	/** 下一个被启动的界面 */
	static Intent next(Activity a) {
		// Returns null when nothing was started; each call moves on to the next started intent.
		return shadowOf(a).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 列表的行数, 不含下拉刷新的表头 */
	static int count(ListView list) {
		// For example, an adapter count of 3 with one header gives 2 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** 列表第 i 行(按适配器位置)的视图 */
	static View row(ListView list, int i) {
		// Inflates a fresh view with no convertView, so the result does not depend on what is on
		// screen.
		return list.getAdapter().getView(i, null, list);
	}

	/** 标题为 title 的那一行的位置(含表头) */
	static int rowWith(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			// Rows without item_realty_name, such as the header, are skipped; the first row whose
			// title matches wins.
			if (v.findViewById(com.vallevel.life.R.id.item_realty_name) != null && title.equals(text(v, com.vallevel.life.R.id.item_realty_name))) return i;
		}
		// Fails here, naming the title, rather than returning a position that would click the
		// wrong row.
		throw new AssertionError("no row " + title);
	}

	static android.widget.PopupWindow popup() {
		// Null until a popup has been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static String toast() {
		// Null when no toast has appeared yet.
		return ShadowToast.getTextOfLatestToast();
	}
}
