/*
 * Tests of neighbourhood posts: commenting on and sharing a neighbour's post, collecting it and
 * reading its report reasons, the login redirect when logged out, and deleting one's own post.
 * Each test reaches a list through the base class helpers, opens a post with tap and next, and
 * drives the detail menu dialog via ShadowDialog.getLatestDialog. The results are checked through
 * list rows, toasts, started intents and whether the activity finishes.
 */
package com.belsalin.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.belsalin.community.activity.EasyPhotoDetailActivity;
import com.belsalin.community.activity.LinliSquareActivity;
import com.belsalin.community.activity.UserReport;
import com.belsalin.community.activity.fragment.LinliSquareFragment;
import com.belsalin.community.activity.fragment.LinlicollectedFragment;
import com.belsalin.community.view.RTPullListView;
import com.renvelor.brc.TestSupport;
import com.renvelor.brc.ui.LoginActivity;
import com.renvelor.brc.ui.MainTabActivity;
import com.vallevel.life.R;

public class PostsTest extends CommunityTestBase {

	/** 广场里打开邻居的帖子, 发一条评论, 评论列表(替身存下的)里有它; 分享菜单把帖子文字交给系统分享 */
	@Test
	public void squarePostTakesAComment() {
		ListView square = neighbours(LinliSquareFragment.class).findViewById(R.id.fragment_main_listview);
		tap(waitRow(square, R.id.item_easy_photo_content, "晒一下我家的橘猫"));
		// Tapping the row view runs the click listener the adapter set on it, which starts the
		// detail page.
		EasyPhotoDetailActivity detail = next(tabs, EasyPhotoDetailActivity.class);
		ListView comments = detail.findViewById(R.id.easy_photo_detail_lv_comment);
		waitRow(comments, R.id.item_photo_comment_tv_content, "好可爱");

		((EditText) detail.findViewById(R.id.easy_photo_detail_et_comment)).setText("橘猫真胖");
		detail.findViewById(R.id.easy_photo_detail_btn_send).performClick();
		waitRow(comments, R.id.item_photo_comment_tv_content, "橘猫真胖");
		// The comment box is emptied after a send.
		assertEquals("", ((EditText) detail.findViewById(R.id.easy_photo_detail_et_comment)).getText().toString());

		detail.findViewById(R.id.header_view_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_weixin).performClick();
		// The share item starts a chooser whose wrapped intent carries the post text as
		// EXTRA_TEXT.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("晒一下我家的橘猫", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	/** 收藏邻居的帖子: 详情菜单里"收藏"只收藏, 收藏页刷新后有这个帖子(发帖时间按毫秒算, 几天前); 菜单里的举报给出帖子的举报类型 */
	@Test
	public void collectedPostShowsInCollectedPage() {
		ListView square = neighbours(LinliSquareFragment.class).findViewById(R.id.fragment_main_listview);
		tap(waitRow(square, R.id.item_easy_photo_content, "晒一下我家的橘猫"));
		EasyPhotoDetailActivity detail = next(tabs, EasyPhotoDetailActivity.class);
		detail.findViewById(R.id.header_view_menu).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// On a neighbour's post the menu shows collect and hides delete.
		assertTrue(menu.findViewById(R.id.tv_guanzhu).isShown());
		assertFalse(menu.findViewById(R.id.tv_card).isShown());
		menu.findViewById(R.id.tv_guanzhu).performClick();
		TestSupport.idleUntil(() -> detail.getString(R.string.success).equals(toast()));
		// Collecting leaves the detail page open.
		assertFalse(detail.isFinishing());

		detail.findViewById(R.id.header_view_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_jubao).performClick();
		UserReport report = next(detail, UserReport.class);
		RadioGroup reasons = report.findViewById(R.id.publish_userrport_type_container);
		// Waits until the two report reasons have been added as radio buttons.
		TestSupport.idleUntil(() -> reasons.getChildCount() == 2);
		assertEquals("广告骚扰", ((RadioButton) reasons.getChildAt(0)).getText().toString());

		RTPullListView collected = neighbours(LinlicollectedFragment.class).findViewById(R.id.fragment_main_listview);
		// A refresh is needed for the just-collected post to appear.
		refresh(collected);
		View row = waitRow(collected, R.id.item_easy_photo_content, "晒一下我家的橘猫");
		// The post time is given in milliseconds and lies days back, so the label ends in "days
		// ago".
		assertTrue(((TextView) row.findViewById(R.id.item_easy_photo_uptime)).getText().toString().endsWith("天前"));
	}

	/** 未登录时点"邻里"标签去登录页, 仍停在首页 */
	@Test
	public void loggedOutNeighboursTabAsksToLogIn() {
		// Assigned directly and without TestSupport.login, so the app stays logged out.
		tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost host = tabs.findViewById(android.R.id.tabhost);
		host.setCurrentTab(1);
		next(tabs, LoginActivity.class);
		// After the login page starts, the tab host is back on tab 0.
		assertEquals(0, host.getCurrentTab());
	}

	/** "我的"里的邻里笔记列出自己的帖子; 自己的帖子在详情菜单里删除后, 回到列表就没有了 */
	@Test
	public void myPostsListAndDeleteOwnPost() {
		mainTab(3);
		page("MeFragment").findViewById(R.id.my_note).performClick();
		LinliSquareActivity mine = next(tabs, LinliSquareActivity.class);
		ListView list = mine.findViewById(R.id.fragment_main_listview);
		tap(waitRow(list, R.id.item_easy_photo_content, "出一辆儿童自行车"));
		// Only the user's own posts are listed, so the neighbour's post is absent.
		assertNull(row(list, R.id.item_easy_photo_content, "晒一下我家的橘猫"));

		EasyPhotoDetailActivity detail = next(mine, EasyPhotoDetailActivity.class);
		detail.findViewById(R.id.header_view_menu).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// On one's own post the menu hides report and shows delete.
		assertFalse(menu.findViewById(R.id.tv_jubao).isShown());
		menu.findViewById(R.id.tv_card).performClick();
		// A successful delete finishes the detail page.
		TestSupport.idleUntil(detail::isFinishing);

		// Calling onResume directly makes the list reload, so the deleted post drops out.
		mine.onResume();
		TestSupport.idleUntil(() -> row(list, R.id.item_easy_photo_content, "出一辆儿童自行车") == null);
	}
}
