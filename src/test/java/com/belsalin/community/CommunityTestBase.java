/*
 * Helpers for Robolectric tests of the neighbourhood screens, reached from the main tab activity.
 * A test calls mainTab or neighbours to log in once and show a tab, then drives lists and buttons
 * with tap, tapRow and waitRow, which wait until rows exist and HTTP calls finish. Each activity
 * the screen starts is caught by next, which builds it from its own Intent and records its
 * controller in the static opened list. controller and close use that list, and resetClicks clears
 * it before every test.
 */
package com.belsalin.community;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.belsalin.community.activity.fragment.LinliCircleFragment;
import com.belsalin.community.utils.Utils;
import com.belsalin.community.view.RTPullListView;
import com.lzy.okhttputils.OkHttpUtils;
import com.vallevel.life.R;
import com.renvelor.brc.TestSupport;
import com.renvelor.brc.ui.MainTabActivity;

/** 邻里各测试共用: 登录后从主页标签进入, 打开下一个界面, 找列表行 */
@RunWith(RobolectricTestRunner.class)
public abstract class CommunityTestBase {

	/**
	 * Built by the first mainTab call and reused by later calls on the same test instance;
	 * PostsTest also assigns it directly, without logging in.
	 */
	MainTabActivity tabs;

	/** 时钟每个测试从头走, 防连点记下的上次点击时间(静态)设在很久以前, 第一次点击不会被当作连点 */
	@Before
	public void resetClicks() throws Exception {
		// The field is reached by reflection because the test cannot set it directly.
		Field f = Utils.class.getDeclaredField("lastClickTime");
		f.setAccessible(true);
		// A null receiver works because the field is static.
		f.setLong(null, -10000);
		// opened is static, so without this, controllers from an earlier test would stay and could
		// match in controller or close.
		opened.clear();
	}

	/** 登录, 打开主页并选中第 tab 个标签(1 邻里, 3 我的) */
	MainTabActivity mainTab(int tab) {
		// Only the first call logs in and builds the activity; later calls just switch tabs.
		if (tabs == null) {
			TestSupport.login();
			tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		}
		TabHost host = tabs.findViewById(android.R.id.tabhost);
		host.setCurrentTab(tab);
		// The tab's tag doubles as its fragment's tag, so this waits until the selected tab's
		// fragment has a view.
		TestSupport.idleUntil(() -> page(host.getCurrentTabTag()) != null);
		return tabs;
	}

	/** 主页标签 tag 的视图, 还没建好时为 null */
	View page(String tag) {
		Fragment f = tabs.getSupportFragmentManager().findFragmentByTag(tag);
		return f == null ? null : f.getView();
	}

	/** "邻里"标签里 cls 这一页的视图 */
	View neighbours(Class<? extends Fragment> cls) {
		mainTab(1);
		// The first child fragment that is an instance of cls wins; if none is, an AssertionError
		// names the class.
		Fragment host = tabs.getSupportFragmentManager().findFragmentByTag("NeighboursFragment");
		for (Fragment f : host.getChildFragmentManager().getFragments())
			if (cls.isInstance(f))
				return f.getView();
		throw new AssertionError("no page " + cls);
	}

	/** "邻里"标签里点"邻里圈", 标签条下显出的圈子通知入口 */
	TextView noticeEntry() {
		// Needs the neighbours tab shown first (for example by neighbours or mainTab(1));
		// otherwise page returns null and this throws.
		View neighbours = page("NeighboursFragment");
		// Child 1 of the tab strip is the circle tab.
		tap(((ViewGroup) neighbours.findViewById(R.id.neighbours_tabs)).getChildAt(1));
		TextView entry = neighbours.findViewById(R.id.neighbours_notice);
		assertEquals(View.VISIBLE, entry.getVisibility());
		return entry;
	}

	/** "邻里圈"页的列表, 已载入 */
	RTPullListView circles() {
		RTPullListView list = neighbours(LinliCircleFragment.class).findViewById(R.id.fragment_group_listview);
		waitRow(list, R.id.item_group_tv_name, "翠湖跑团");
		return list;
	}

	/** 下拉刷新, 等到这次载入完(表头回到"下拉刷新") */
	static void refresh(RTPullListView list) {
		list.clickToRefresh();
		TextView header = (TextView) list.getAdapter().getView(0, null, list);
		// Adapter position 0 is the header; the refresh counts as done once its text is back to
		// the pull-to-refresh string.
		TestSupport.idleUntil(() -> list.getContext().getString(R.string.community_pull_to_refresh).contentEquals(header.getText()));
	}

	/** 界面接着启动的 cls(先走完主线程上的回调), 按它的 Intent 建好; 其间启动的别的界面略过 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// A one-element array because the lambda cannot assign a local.
		Intent[] found = new Intent[1];
		TestSupport.idleUntil(() -> {
			// Each call takes one started intent; ones for other classes are dropped, so a later
			// next cannot find them.
			Intent intent = shadowOf(from).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName()))
				found[0] = intent;
			return found[0] != null;
		});
		// Built from the found intent so its extras reach the activity.
		ActivityController<T> c = Robolectric.buildActivity(cls, found[0]).setup();
		opened.add(c);
		return c.get();
	}

	static final List<ActivityController<?>> opened = new ArrayList<>();

	/**
	 * Matches by identity; activities from open or mainTab were never recorded, so they throw.
	 */
	static ActivityController<?> controller(Activity a) {
		for (ActivityController<?> c : opened)
			if (c.get() == a)
				return c;
		throw new AssertionError("not opened by next: " + a);
	}

	/** 关掉 next 打开的界面(到 onDestroy) */
	static void close(Activity a) {
		// Does nothing if the activity is not recorded, and leaves the controller in opened.
		for (ActivityController<?> c : opened)
			if (c.get() == a)
				c.pause().stop().destroy();
	}

	/**
	 * Its controller is not recorded, so controller and close cannot reach this activity.
	 */
	static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** 列表里含 id 文字为 text 的那一行(新建的视图, 带适配器设的点击) */
	static View row(ListView list, int id, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds a fresh view for each position; it carries the adapter's listeners but is not
			// the view on screen.
			View v = list.getAdapter().getView(i, null, list);
			TextView t = v.findViewById(id);
			if (t != null && text.contentEquals(t.getText()))
				return v;
		}
		return null;
	}

	/** 列表里那一行的位置(含表头), 没有时为 -1 */
	static int position(ListView list, int id, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// Header and footer rows have a negative view type and are skipped, yet still counted,
			// so a match in the first data row under one header returns 1, as performItemClick
			// expects.
			if (list.getAdapter().getItemViewType(i) < 0)
				continue;
			TextView t = list.getAdapter().getView(i, null, list).findViewById(id);
			if (t != null && text.contentEquals(t.getText()))
				return i;
		}
		return -1;
	}

	/** 点列表里的那一行(列表的点击监听) */
	static void tapRow(ListView list, int id, String text) {
		TestSupport.idleUntil(() -> position(list, id, text) >= 0);
		// Lets the clock pass the double-click window before clicking.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Looked up again because a reload during the wait may have moved the row.
		int at = position(list, id, text);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
	}

	/** 等到那一行出现, 且列表的请求都已答完(页面在建好和恢复时各载入一次, 后到的一次会换掉行里的对象) */
	static View waitRow(ListView list, int id, String text) {
		okhttp3.Dispatcher requests = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
		TestSupport.idleUntil(() -> row(list, id, text) != null && requests.runningCallsCount() == 0);
		// Runs pending main-thread callbacks so responses that just arrived reach the list.
		shadowOf(Looper.getMainLooper()).idle();
		// Checks again because a late reload may have replaced the rows.
		TestSupport.idleUntil(() -> row(list, id, text) != null);
		return row(list, id, text);
	}

	/** 点一下; 先让时钟走过防连点的半秒 */
	static void tap(View v) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.performClick();
	}

	static String toast() {
		// Text of the most recent toast.
		return ShadowToast.getTextOfLatestToast();
	}
}
