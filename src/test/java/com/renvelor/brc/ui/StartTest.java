/*
 * Exercises app launch: splash AppStart, the guide pager, then MainTabActivity and its four tabs,
 * each starting from a freshly started backend. Each screen is built with Robolectric from the
 * intent the previous one started, and the main looper is moved forward three seconds by hand to
 * fire the splash's delayed jump. Helpers click a tab, find a visible fragment by tag and collect
 * all text under a view. adPictureSaved checks live threads so a second splash start sees a
 * finished ad image.
 */
package com.renvelor.brc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belsalin.community.activity.NeighboursFragment;
import com.renvelor.brc.TestSupport;
import com.renvelor.brc.ui.category.AdDetailActivity;
import com.renvelor.brc.ui.life.LifeFragment;
import com.renvelor.brc.ui.me.MeFragment;
import com.renvelor.brc.widget.AutoLoopViewPager;
import com.vallevel.life.R;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 启动: 闪屏 → 首次运行的引导页 → 主界面四个标签 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void backend() {
		// No login happens here, so the app starts logged out unless a test calls
		// TestSupport.login.
		TestSupport.startBackend();
	}

	/** 首次启动经引导页到首页, 首页显示替身给的广告、紧急通知和功能格; 闪屏的定时跳转只跳一次 */
	@Test
	public void firstStartGoesThroughTheGuideToTheHomeTab() {
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		// Three seconds of virtual time fire the splash's delayed jump; on a first run it must go
		// to GuideActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		// Page index 4 is the fifth and last page, so the fifth indicator point must be checked.
		pager.setCurrentItem(4, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.id.point_five, ((android.widget.RadioGroup) guide.findViewById(R.id.guide_points)).getCheckedRadioButtonId());
		// Instead of looking up an entry button, clicks every pager child that has a click
		// listener; one of them starts MainTabActivity.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners())
				pager.getChildAt(i).performClick();
		}
		next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

		final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		final AutoLoopViewPager ads = (AutoLoopViewPager) main.findViewById(R.id.ads_auto_ViewPager);
		final ViewPager grid = (ViewPager) main.findViewById(R.id.myviewpager2);
		final TextView notice = (TextView) main.findViewById(R.id.emergency_notice);
		// Waits for three separate loads from the backend: the ad adapter, the function-grid
		// adapter and the notice text.
		TestSupport.idleUntil(() -> ads.getViewPager().getAdapter() != null && grid.getAdapter() != null && notice.length() > 0);
		assertEquals("小区停水通知", notice.getText().toString());
		// texts gathers the text of all grid pages, so the check does not depend on which page
		// holds the entry.
		assertTrue(texts(grid).contains("社区公告"));

		// 再次启动不再经过引导页(闪屏读广告图, 先等存图的线程写完)
		TestSupport.idleUntil(StartTest::adPictureSaved);
		// The second start has passed the guide already, so the jump must lead straight to the
		// main screen.
		start = Robolectric.buildActivity(AppStart.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainTabActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		// Nothing further queued proves the delayed jump fired only once.
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	/** 闪屏时按返回离开: 定时跳转不再打开引导页或主界面 */
	@Test
	public void leavingTheSplashOpensNothingLater() {
		// Built without setup so back can be pressed while resumed and the activity destroyed
		// before the delay elapses.
		ActivityController<AppStart> splash = Robolectric.buildActivity(AppStart.class).create().start().resume();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	/** 登录后(小区有闪屏广告)再次启动: 闪屏显示替身给的广告图和跳过按钮, 点广告打开广告详情 */
	@Test
	public void nextStartShowsTheSplashAd() {
		TestSupport.login();
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		pager.setCurrentItem(4, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Unlike the first test, clicks every child without checking for a listener.
		for (int i = 0; i < pager.getChildCount(); i++)
			pager.getChildAt(i).performClick();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		// globalAdImage names the file in the files directory where the main screen saves the
		// splash ad picture.
		File saved = new File(main.getFilesDir(), main.globalAdImage);
		TestSupport.idleUntil(() -> saved.length() > 0 && adPictureSaved());

		// No idling here: the ad image and skip button must be set up by setup alone.
		start = Robolectric.buildActivity(AppStart.class).setup().get();
		assertEquals(View.VISIBLE, start.findViewById(R.id.ad_turn).getVisibility());
		assertNotNull(start.findViewById(R.id.ad_image).getBackground());
		start.findViewById(R.id.ad_image).performClick();
		Intent ad = shadowOf(start).getNextStartedActivity();
		assertEquals(AdDetailActivity.class.getName(), ad.getComponent().getClassName());
		AdDetailActivity page = Robolectric.buildActivity(AdDetailActivity.class, ad).setup().get();
		// The detail page must load the article URL for content id 2 in its WebView.
		assertEquals("http://news.example/html/article/getArticleInfo?contentId=2", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** 存图的线程写完才算存好(只等文件出现, 可能读到写了一半的图) */
	private static boolean adPictureSaved() {
		// True when no live thread has a stack frame whose text contains getImageRunnable, i.e.
		// the saving thread has ended.
		return Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> Arrays.toString(t.getStackTrace()).contains("getImageRunnable"));
	}

	/** 四个标签各打开自己的界面; 未登录时"邻里"先要求登录 */
	@Test
	public void eachTabOpensItsScreen() {
		// Built while logged out; tab 1 must then start LoginActivity and leave the home fragment
		// showing.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertTrue(shown(main, "HomePageFragment") instanceof HomePageFragment);

		tab(main, 1);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shown(main, "HomePageFragment") instanceof HomePageFragment);

		TestSupport.login();
		// After login the same tab shows NeighboursFragment instead of asking to log in.
		tab(main, 1);
		assertTrue(shown(main, "NeighboursFragment") instanceof NeighboursFragment);
		tab(main, 2);
		assertTrue(shown(main, "LifeFragment") instanceof LifeFragment);
		tab(main, 3);
		Fragment me = shown(main, "MeFragment");
		assertTrue(me instanceof MeFragment);
		final TextView name = (TextView) me.getView().findViewById(R.id.menu_name);
		// The name on the Me tab loads asynchronously, so the test waits for it.
		TestSupport.idleUntil(() -> "小明".contentEquals(name.getText()));
		tab(main, 0);
		assertTrue(shown(main, "HomePageFragment") instanceof HomePageFragment);
	}

	private static void tab(MainTabActivity main, int index) {
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(index).performClick();
		// Idling runs the queued fragment transaction before the caller checks which fragment is
		// visible.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment shown(MainTabActivity main, String tag) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		// The tag is the failure message; fails when the fragment is missing or hidden.
		assertTrue(tag, f != null && f.isVisible());
		return f;
	}

	/**
	 * Depth-first walk adding one line per TextView, including subclasses such as buttons; views
	 * that are neither TextViews nor groups add nothing.
	 */
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
