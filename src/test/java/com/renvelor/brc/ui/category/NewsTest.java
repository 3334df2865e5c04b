/*
 * Exercises the community notice list, which sits in a ViewPager whose first page holds a
 * pull-to-refresh list, with an ad carousel above it. Tests open it with notices(), read rows
 * through list(), and drive the type popup and the search field, waiting for the row count to
 * change after each query. They also check the detail URL, the return from a notified notice, and
 * that filters combine and the ads are added once.
 */
package com.renvelor.brc.ui.category;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.ui.ImagesPagerActivity;
import com.renvelor.brc.ui.MainTabActivity;
import com.threelib.pulltorefresh.PullToRefreshBase;
import com.threelib.pulltorefresh.PullToRefreshListView;
import com.vallevel.life.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** 社区公告 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void login() throws Exception {
		Cat.login();
	}

	static ListView list(Activity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Only the first pager page is read; the notice rows live in its list.
		return ((PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.news_listview)).getRefreshableView();
	}

	/** 从首页的"社区公告"打开公告列表 */
	static Activity notices() {
		HomeInfo home = new HomeInfo();
		home.setName("社区公告");
		// Module "2" and this URL are passed on the HomeInfo that the home screen would normally
		// supply.
		home.setUrl("http://portal.example/api/article/app/query/map");
		home.setModule("2");
		return Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra("0", home)).setup().get();
	}

	/** 第一页还没回来就滑到了底: 不先要第二页, 第一页照常显示 */
	@Test
	public void endReachedBeforeTheFirstPageWaitsForIt() throws Exception {
		ListView lv;
		// Everything in this block runs while the monitor of the Backend class, as loaded by the
		// system class loader, is held; the await that lets the list fill only starts after the
		// block ends.
		synchronized (Class.forName(Backend.class.getName(), true, ClassLoader.getSystemClassLoader())) {
			ViewPager pager = (ViewPager) notices().findViewById(R.id.pager);
			PullToRefreshListView ptr = (PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.news_listview);
			((PullToRefreshBase.OnLastItemVisibleListener) ReflectionHelpers.getField(ptr, "lastItemListener")).onLastItemVisible();
			lv = ptr.getRefreshableView();
		}
		// Exactly two rows means the first page was shown normally and no extra page was added on
		// top of it.
		Cat.await(() -> Cat.items(lv).size() == 2);
	}

	/** 公告列表（带轮播广告）、按类型筛、按标题搜索、点开详情 */
	@Test
	public void noticesSearchAndDetail() throws Exception {
		Activity a = notices();
		ListView lv = list(a);
		Cat.await(() -> Cat.items(lv).size() == 2);
		assertNotNull(((ViewPager) a.findViewById(R.id.ads_viewpager)).getAdapter());

		a.findViewById(R.id.type_btn).performClick();
		// The type menu is a popup window, found through the application shadow; type_xwkb narrows
		// the list to one notice.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.type_xwkb).performClick();
		Cat.await(() -> Cat.items(lv).size() == 1);
		assertEquals("冬至社区包饺子活动", ((News) Cat.items(lv).get(0)).getTitle());
		a.findViewById(R.id.type_btn).performClick();
		// type_qb brings back the unfiltered list of two.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.type_qb).performClick();
		Cat.await(() -> Cat.items(lv).size() == 2);

		EditText search = (EditText) a.findViewById(R.id.search_content);
		search.setText("停水");
		// The IME search action runs the title search, just as the keyboard's search key would.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Cat.await(() -> Cat.items(lv).size() == 1);
		News n = (News) Cat.items(lv).get(0);
		assertEquals("小区停水通知", n.getTitle());

		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent open = Cat.next(a);
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		Activity d = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		String url = shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadedUrl();
		// The detail URL carries the notice id and the logged-in user's id.
		assertEquals("http://news.example/html/article/getArticleInfo?contentId=1&contactId=10001", url);
	}

	/** 从通知打开的公告，返回时回到主界面 */
	@Test
	public void notifiedNoticeReturnsHome() throws Exception {
		News n = new News();
		n.setId("1");
		n.setUrl("http://portal.example/html/article/getArticleInfo?contentId=1&amp;contactId=10001");
		Activity d = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent().putExtra("curNews", n).putExtra("title", "1").putExtra("Notify", "Notify")).setup().get();
		// The "&amp;" in the notice URL is turned into "&" before loading.
		assertEquals("http://portal.example/html/article/getArticleInfo?contentId=1&contactId=10001", shadowOf((WebView) d.findViewById(R.id.webView)).getLastLoadedUrl());
		d.findViewById(R.id.return_btn).performClick();
		// A notice opened from a notification returns to the main screen and closes itself instead
		// of going back to a list.
		assertEquals(MainTabActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertTrue(d.isFinishing());
	}

	/** 搜索后换类型：按搜索词和新类型一起查；刷新后轮播广告不重复 */
	@Test
	public void typeKeepsSearchAndAdsOnce() throws Exception {
		Activity a = notices();
		ListView lv = list(a);
		Cat.await(() -> Cat.items(lv).size() == 2);
		EditText search = (EditText) a.findViewById(R.id.search_content);
		search.setText("停水");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Cat.await(() -> Cat.items(lv).size() == 1);

		a.findViewById(R.id.type_btn).performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.type_xwkb).performClick();
		// Waits until the list has changed away from the search result; it may end up empty.
		Cat.await(() -> Cat.items(lv).isEmpty() || !"小区停水通知".equals(((News) Cat.items(lv).get(0)).getTitle()));
		// Search term and type together match nothing, so the list must be empty rather than
		// showing only the type's notices.
		assertEquals(0, Cat.items(lv).size());
		// After the reload the carousel still holds one ad, not a second copy.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.ads_viewpager)).getAdapter().getCount());
	}
}
