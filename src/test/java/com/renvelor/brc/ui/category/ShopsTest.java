/*
 * Tests the nearby-shop screens: tabbed shop lists that each load from their own sub url and show
 * distances from a fixed location, shop detail, the goods list, buying, collecting a shop, and the
 * shared comment screen with star ratings and replies. login sets two location system properties,
 * and the distance text depends on them. The comments helper opens CommentActivity for a News
 * built from an id and a class name; goods are reached with "Goods" and sellers with "Seller".
 */
package com.renvelor.brc.ui.category;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renvelor.brc.bean.Comment;
import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.bean.Shop;
import com.renvelor.brc.ui.management.ShopDealResultActivity;
import com.threelib.pulltorefresh.PullToRefreshExpandableListView;
import com.threelib.pulltorefresh.PullToRefreshListView;
import com.vallevel.life.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 周边商家、商品、收藏、评论 */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

	@Before
	public void login() throws Exception {
		Cat.login();
		// Fixed coordinates make the distance labels asserted in nearbyShopsToGoodsAndBuy
		// reproducible.
		System.setProperty("baidu.latitude", "23.13");
		System.setProperty("baidu.longitude", "113.33");
	}

	/**
	 * Builds a HomeInfo tab that carries only a name and a url.
	 */
	static HomeInfo tab(String name, String url) {
		HomeInfo h = new HomeInfo();
		h.setName(name);
		h.setUrl(url);
		return h;
	}

	/** 两个栏目各按自己的地址列出商家，距离按定位算；点商家看详情，进商品，再到购买 */
	@Test
	public void nearbyShopsToGoodsAndBuy() throws Exception {
		String url = "http://pm.example:8098/xt/app/listContent.app?contentType=2&amp;sellerType=";
		HomeInfo home = tab("周边商家", "");
		// The parent tab has an empty url. Each sub tab appends a different sellerType value to
		// the same base url, and each pager page must load its own list holding one shop.
		home.setSubs(new ArrayList<HomeInfo>(java.util.Arrays.asList(tab("便利店", url + "1"), tab("水果", url + "2"))));
		Activity a = Robolectric.buildActivity(BestShopsActivity.class, new Intent().putExtra("0", home)).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		ListView first = ((PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.bestShopsListview)).getRefreshableView();
		ListView second = ((PullToRefreshListView) pager.getChildAt(1).findViewById(R.id.bestShopsListview)).getRefreshableView();
		Cat.await(() -> Cat.items(first).size() == 1 && Cat.items(second).size() == 1);
		assertEquals("翠湖便利店", ((Shop) Cat.items(first).get(0)).getName());
		assertEquals("鲜果园", ((Shop) Cat.items(second).get(0)).getName());
		// Rows are rendered by asking the adapter for the view just past the headers; the
		// news_time field holds the distance text.
		assertEquals("0.5km", ((TextView) first.getAdapter().getView(first.getHeaderViewsCount(), null, first).findViewById(R.id.news_time)).getText().toString());
		assertEquals("1.5km", ((TextView) second.getAdapter().getView(second.getHeaderViewsCount(), null, second).findViewById(R.id.news_time)).getText().toString());

		first.performItemClick(null, first.getHeaderViewsCount(), 0);
		Activity intro = Robolectric.buildActivity(ShopDetailIntro.class, Cat.next(a)).setup().get();
		assertEquals("翠湖花园南门", ((TextView) intro.findViewById(R.id.shop_address)).getText().toString());
		intro.findViewById(R.id.goods_btn).performClick();
		Activity goods = Robolectric.buildActivity(ShopGoodsActivity.class, Cat.next(intro)).setup().get();
		ListView gl = ((PullToRefreshListView) goods.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		Cat.await(() -> Cat.items(gl).size() == 2);
		gl.performItemClick(null, gl.getHeaderViewsCount(), 0);
		// Tapping the first goods item must start the buy screen with bizCode "Goods".
		Intent buyIntent = Cat.next(goods);
		assertEquals("Goods", buyIntent.getStringExtra("bizCode"));
		Activity buy = Robolectric.buildActivity(BuyActivity.class, buyIntent).setup().get();
		// The price field must end with the goods price written as a decimal, 45.0.
		assertTrue(((TextView) buy.findViewById(R.id.price_one)).getText().toString().endsWith("45.0"));
		buy.findViewById(R.id.buy).performClick();
		// Buying must start the deal result activity with order id "41", read directly with
		// getNextStartedActivity.
		Intent deal = shadowOf(buy).getNextStartedActivity();
		assertEquals(ShopDealResultActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("41", deal.getStringExtra("id"));
	}

	/** 收藏一次成功，再收藏提示已收藏 */
	@Test
	public void collectShop() throws Exception {
		// A shop parsed from JSON with an album url is enough to open its detail.
		Shop shop = Shop.parse(new org.json.JSONObject("{\"id\":\"22\",\"name\":\"鲜果园\",\"url\":\"\",\"album_url\":\"http://pm.example:8098/xt/app/listContent.app?contentType=8&parentId=22\"}"));
		Activity intro = Robolectric.buildActivity(ShopDetailIntro.class, new Intent().putExtra("0", shop)).setup().get();
		intro.findViewById(R.id.news_detail_collect).performClick();
		Cat.await(() -> intro.getString(R.string.str_shoucangchenggong).equals(ShadowToast.getTextOfLatestToast()));
		// Collecting the same shop a second time must give the already-collected toast instead of
		// the success toast.
		intro.findViewById(R.id.news_detail_collect).performClick();
		Cat.await(() -> "已经收藏过了".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 商品评论：先打星发一条，再不打星发一条，后一条不算评价 */
	@Test
	public void plainCommentAfterStarredIsNoJudgement() throws Exception {
		Activity c = comments("41", "Goods");
		ExpandableListView lv = ((PullToRefreshExpandableListView) c.findViewById(R.id.comment_list)).getRefreshableView();
		c.findViewById(R.id.reply_btn).performClick();
		PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's rating bar and input stay the same objects across both submissions, so the
		// second comment reuses them.
		RatingBar stars = (RatingBar) pop.getContentView().findViewById(R.id.ratingBar);
		EditText input = (EditText) pop.getContentView().findViewById(R.id.layout_news_detail_input);
		stars.setRating(4);
		input.setText("质量很好");
		pop.getContentView().findViewById(R.id.layout_news_detail_submit).performClick();
		// The newest comment sits at group 0, and a starred comment must be flagged "1".
		Cat.await(() -> lv.getExpandableListAdapter().getGroupCount() > 0 && "质量很好".equals(((Comment) lv.getExpandableListAdapter().getGroup(0)).getComment()));
		assertEquals("1", ((Comment) lv.getExpandableListAdapter().getGroup(0)).getIsJudgement());
		// Setting the rating back to 0 must make the next comment a plain one, flagged "0".
		stars.setRating(0);
		input.setText("请问有货吗");
		pop.getContentView().findViewById(R.id.layout_news_detail_submit).performClick();
		Cat.await(() -> lv.getExpandableListAdapter().getGroupCount() > 0 && "请问有货吗".equals(((Comment) lv.getExpandableListAdapter().getGroup(0)).getComment()));
		assertEquals("0", ((Comment) lv.getExpandableListAdapter().getGroup(0)).getIsJudgement());
	}

	/** 评论：列表、发表评论、回复刚发的评论（回复数从无到 1） */
	@Test
	public void commentAndReply() throws Exception {
		Activity c = comments("21", "Seller");
		ExpandableListView lv = ((PullToRefreshExpandableListView) c.findViewById(R.id.comment_list)).getRefreshableView();
		// One existing comment is expected before posting.
		Cat.await(() -> lv.getExpandableListAdapter().getGroupCount() == 1);
		c.findViewById(R.id.reply_btn).performClick();
		PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) pop.getContentView().findViewById(R.id.layout_news_detail_input)).setText("东西不错");
		pop.getContentView().findViewById(R.id.layout_news_detail_submit).performClick();
		Cat.await(() -> lv.getExpandableListAdapter().getGroupCount() == 2);
		Comment mine = (Comment) lv.getExpandableListAdapter().getGroup(0);
		assertEquals("东西不错", mine.getComment());

		// Clicking group 0 opens a dialog. Its first item switches the same reply popup to answer
		// that comment.
		lv.performItemClick(null, 0, 0);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(d).clickOnItem(0);
		((EditText) pop.getContentView().findViewById(R.id.layout_news_detail_input)).setText("谢谢");
		pop.getContentView().findViewById(R.id.layout_news_detail_submit).performClick();
		// The object held in mine is expected to be updated in place, with hasChildren turning "1"
		// after the reply.
		Cat.await(() -> "1".equals(mine.getHasChildren()));
	}

	/** 带评价的评论显示它的星数 */
	@Test
	public void judgedCommentShowsItsStars() throws Exception {
		Activity c = comments("21", "Seller");
		ExpandableListView lv = ((PullToRefreshExpandableListView) c.findViewById(R.id.comment_list)).getRefreshableView();
		Cat.await(() -> lv.getExpandableListAdapter().getGroupCount() == 1);
		// Renders group 0's view and reads its rating bar, which must be visible and show five
		// stars.
		RatingBar stars = (RatingBar) lv.getExpandableListAdapter().getGroupView(0, false, null, lv).findViewById(R.id.ratingBar);
		assertEquals(View.VISIBLE, stars.getVisibility());
		assertEquals(5f, stars.getRating(), 0f);
	}

	/** 打开一条内容的评论页 */
	private static Activity comments(String id, String className) {
		// CommentActivity reads the News under key "0".
		News n = new News();
		n.setId(id);
		n.setClassName(className);
		return Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("0", n)).setup().get();
	}
}
