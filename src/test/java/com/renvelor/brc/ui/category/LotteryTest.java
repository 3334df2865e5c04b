/*
 * Covers the lottery screens, which are web pages talking to the app through URLs that the
 * WebViewClient intercepts. The tests call the client's shouldOverrideUrlLoading and
 * onPageFinished directly, because the WebView here loads no real pages. The second test then
 * checks the draw against the record list and against a repeat draw.
 */
package com.renvelor.brc.ui.category;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.renvelor.brc.bean.LetteryRecord;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.ui.LoginActivity;
import com.threelib.pulltorefresh.PullToRefreshListView;
import com.vallevel.life.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 抽奖活动 */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

	@Before
	public void login() throws Exception {
		Cat.login();
	}

	/** 活动列表进详情页；页面要求重新登录时转到登录，要求回列表时关闭 */
	@Test
	public void activityListToPage() throws Exception {
		Activity list = Robolectric.setupActivity(LotteryListActivity.class);
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
		Cat.await(() -> Cat.items(lv).size() == 1);
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent detail = Cat.next(list);
		Activity page = Robolectric.buildActivity(LotteryListDetailActivity.class, detail).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page URL must carry the logged-in user id and the activity id of the clicked row;
		// the URL is passed as the failure message.
		assertTrue(url, url.contains("userId=10001") && url.contains("activityId=1"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// This URL makes the page show a confirm dialog; confirming it and idling the looper
		// starts the login screen.
		client.shouldOverrideUrlLoading(web, "http://toapplogin/");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// A fresh page from the same intent is used, since the first one has already sent the user
		// to login.
		Activity again = Robolectric.buildActivity(LotteryListDetailActivity.class, detail).setup().get();
		WebView web2 = (WebView) again.findViewById(R.id.webView);
		shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2, "http://toappactivitylist/");
		assertTrue(again.isFinishing());
	}

	/** 转盘抽奖：奖品写进页面，转到选定的奖品，抽中后可分享，中奖记录里记着活动和这个奖品；不能再抽 */
	@Test
	public void drawShowsInRecords() throws Exception {
		News n = new News();
		n.setId("1");
		Activity a = Robolectric.buildActivity(LotteryActivity.class, new Intent().putExtra("0", n)).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// onPageFinished is called by hand so the screen pushes the prize list into the page
		// through a javascript: URL.
		client.onPageFinished(web, "file:///android_asset/lottery.html");
		Cat.await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:setPrize('"));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("电饭煲"));
		// The first argument passed to setPrize must be '2'.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:setPrize('2',"));
		// This URL triggers the draw; the share button becomes visible once a prize has been won.
		client.shouldOverrideUrlLoading(web, "http://lottery/clickLottery");
		Cat.await(() -> a.findViewById(R.id.shareBtn).getVisibility() == View.VISIBLE);

		Activity records = Robolectric.setupActivity(LotteryRecordActivity.class);
		ListView rl = ((PullToRefreshListView) records.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		Cat.await(() -> Cat.items(rl).size() == 1);
		LetteryRecord record = (LetteryRecord) Cat.items(rl).get(0);
		assertEquals("双十二幸运大抽奖", record.getActivityName());
		assertEquals("抽纸一提", record.getAwardName());

		// A second draw on the same page must be refused with a toast.
		client.shouldOverrideUrlLoading(web, "http://lottery/clickLottery");
		Cat.await(() -> "您已经抽过奖了".equals(ShadowToast.getTextOfLatestToast()));
	}
}
