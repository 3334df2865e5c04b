/*
 * Walks the new-project section: the project list, the project detail, and each page the detail
 * opens (intro, video, photo album, news, progress, events, consultants, panorama, map and route
 * steps). project and detail rebuild this path for every test, from the list to the chosen Realty
 * to the loaded detail screen. Each step is checked through the intent that the previous screen
 * started. The map tests use system properties to control the location fix, and they clear those
 * properties so that later tests start without one.
 */
package com.renvelor.brc.ui.realty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.VideoView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.bean.Photo3D;
import com.renvelor.brc.bean.Realty;
import com.renvelor.brc.ui.category.NewsDetailActivity;
import com.renvelor.brc.util.InitUtil;
import com.threelib.pulltorefresh.PullToRefreshListView;
import com.vallevel.life.R;

import android.webkit.WebView;

public class RealtyActivityTest extends RealtyTestBase {

	/**
	 * Opens the project list, clicks the 翠湖花园二期 row and returns the Realty that the row click put
	 * into the detail intent.
	 */
	static Realty project() {
		RealtyActivity a = open(RealtyActivity.class, new Intent().putExtra("0", home()));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.realty_list)).getRefreshableView();
		waitFor(() -> count(list) > 1);
		shadowOf(list).performItemClick(rowWith(list, "翠湖花园二期"));
		return (Realty) next(a).getSerializableExtra("0");
	}

	/**
	 * Only the name is set, and it becomes the list screen's title.
	 */
	static HomeInfo home() {
		HomeInfo info = new HomeInfo();
		info.setName("楼盘");
		return info;
	}

	/**
	 * Goes through project first, so every test that calls this starts from a freshly loaded list.
	 */
	static RealtyDetailActivity detail() {
		RealtyDetailActivity d = open(RealtyDetailActivity.class, new Intent().putExtra("0", project()));
		waitFor(() -> text(d, R.id.realty_title).length() > 0);
		return d;
	}

	/** 楼盘列表: 标题取自首页入口, 点一行带着楼盘进详情 */
	@Test
	public void listsProjects() {
		RealtyActivity a = open(RealtyActivity.class, new Intent().putExtra("0", home()));
		assertEquals("楼盘", text(a, R.id.realty_title));
		// The Realty taken from the row click carries id 71.
		assertEquals(71, project().getId());
	}

	/** 楼盘详情: 标题、相册; 简介进文字页, 视频进播放页 */
	@Test
	public void detailOpensIntroAndVideo() {
		RealtyDetailActivity d = detail();
		assertEquals("翠湖花园二期", text(d, R.id.realty_title));
		ViewPager album = d.findViewById(R.id.ads_viewpager);
		// The album adapter is set only after the photos arrive.
		waitFor(() -> album.getAdapter() != null);

		d.findViewById(R.id.introduction).performClick();
		InfoActivity info = open(InfoActivity.class, next(d));
		assertEquals(d.getString(R.string.text_loupanjianjie), text(info, R.id.info_title));
		assertEquals("临湖而建的低密度社区", text(info, R.id.info_content));

		d.findViewById(R.id.video).performClick();
		VideoActivity video = open(VideoActivity.class, next(d));
		// The video URL is read from the VideoView's shadow, which records the URI it was given.
		assertEquals("http://pm.example:8098/files/realty71.mp4", shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());
	}

	/** 户型图集: 按楼盘 id 取图片, 标题是户型图集 */
	@Test
	public void albumPagesTheProjectPhotos() {
		RealtyDetailActivity d = detail();
		d.findViewById(R.id.snapshoot).performClick();
		com.renvelor.brc.ui.SnapshootActivity album = open(com.renvelor.brc.ui.SnapshootActivity.class, next(d));
		assertEquals(d.getString(R.string.text_huxingtuji), text(album, R.id.news_title_name));
		ViewPager pager = album.findViewById(R.id.newsImgPager);
		waitFor(() -> pager.getAdapter() != null);
		// Project 71 has exactly one photo in the album.
		assertEquals(1, pager.getAdapter().getCount());
	}

	/** 楼盘新闻和楼盘进度: 各自的列表来自详情给的地址, 文章类点开是资讯详情 */
	@Test
	public void newsListOpensArticle() {
		RealtyDetailActivity d = detail();
		d.findViewById(R.id.news).performClick();
		RealtyNewsActivity news = open(RealtyNewsActivity.class, next(d));
		assertEquals(news.getString(R.string.text_loupanxinwen), text(news, R.id.news_title_name));
		ListView list = ((PullToRefreshListView) news.findViewById(R.id.news_listview)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && count(list) > 0);
		// The first data row comes after the pull-to-refresh header rows.
		int first = list.getHeaderViewsCount();
		shadowOf(list).performItemClick(first);
		Intent article = next(news);
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		// The article detail receives the whole News object under "curNews".
		assertEquals("二期样板间开放", ((News) article.getSerializableExtra("curNews")).getTitle());

		d.findViewById(R.id.loupan_progress).performClick();
		// The progress page uses the same activity as the news page, and only the title and the
		// source list differ.
		RealtyNewsActivity progress = open(RealtyNewsActivity.class, next(d));
		assertEquals(progress.getString(R.string.text_loupanjindu), text(progress, R.id.news_title_name));
		ListView steps = ((PullToRefreshListView) progress.findViewById(R.id.news_listview)).getRefreshableView();
		waitFor(() -> steps.getAdapter() != null && count(steps) > 0);
		assertEquals(1, count(steps));
		// The item is read from the adapter at the header offset rather than from a row view.
		assertEquals("二期主体结构封顶", ((News) steps.getAdapter().getItem(steps.getHeaderViewsCount())).getTitle());
	}

	/** 楼盘活动: 按楼盘 id 查, 点开带"Notify" */
	@Test
	public void actsOfProject() {
		RealtyDetailActivity d = detail();
		d.findViewById(R.id.act).performClick();
		ActActivity act = open(ActActivity.class, next(d));
		ListView list = act.findViewById(R.id.act_list);
		waitFor(() -> count(list) > 0);
		assertEquals("二期开盘认购会", text(row(list, 0), R.id.news_title));
		shadowOf(list).performItemClick(0);
		Intent article = next(act);
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		// The activity detail is marked by a "Notify" extra whose value is also "Notify".
		assertEquals("Notify", article.getStringExtra("Notify"));
	}

	/** 置业顾问: 姓名电话, 可拨打, 可发短信 */
	@Test
	public void consultantsDialAndText() {
		RealtyDetailActivity d = detail();
		d.findViewById(R.id.consultant).performClick();
		ConsultantActivity c = open(ConsultantActivity.class, next(d));
		ExpandableListView list = c.findViewById(R.id.consul_listview);
		waitFor(() -> list.getExpandableListAdapter() != null);
		// Builds the first group's view directly from the adapter with no convert view, so its
		// buttons can be clicked without a laid-out list.
		android.view.View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals("陈顾问", text(group, R.id.counselor_name));
		group.findViewById(R.id.callphone_btn).performClick();
		assertEquals("tel:13600136000", next(c).getDataString());
		group.findViewById(R.id.textmsg_btn).performClick();
		Intent sms = next(c);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// Text messages use ACTION_SENDTO with an smsto: Uri built from the same number.
		assertEquals("smsto:13600136000", sms.getDataString());
	}

	/** 全景: 替身给的六个面写进场景文件, 页面加载完再交给页面 */
	@Test
	public void panoramaWritesSceneFaces() throws Exception {
		RealtyDetailActivity d = detail();
		d.findViewById(R.id.photo_name).performClick();
		PhotoActivity p = open(PhotoActivity.class, next(d));
		WebView web = p.findViewById(R.id.web);
		// Robolectric's WebView does not load the page, so the page-finished callback is called
		// here by hand.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/krpano.html");
		// The setPath call arrives later than the callback, so the test waits for it rather than
		// asserting straight away.
		waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:setPath"));
		// Reading as ISO-8859-1 maps each byte to one character, so any bytes decode, and the
		// ASCII URLs can still be found.
		String xml = new String(Files.readAllBytes(new File(InitUtil.getXmlPath(p)).toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(xml.contains("http://pm.example:8098/files/pano_l.jpg"));
		assertTrue(xml.contains("http://pm.example:8098/files/pano_d.jpg"));
	}

	/** 全景带着图片对象打开: 场景文件当场写好, 页面加载完才给它路径 */
	@Test
	public void panoramaPathWaitsForThePage() throws Exception {
		// Only the left face is set, which is enough to build the scene file without a network
		// fetch.
		Photo3D photo = Photo3D.parse(new org.json.JSONObject().put("leftpic", "http://pm.example:8098/files/pano_l.jpg"));
		PhotoActivity p = open(PhotoActivity.class, new Intent().putExtra("0", photo));
		WebView web = p.findViewById(R.id.web);
		// Before the page finishes, only the viewer asset has been loaded, not the setPath call.
		assertEquals("file:///android_asset/krpano.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/krpano.html");
		// Once the page has finished, the WebView is handed the scene file path in a javascript:
		// URL.
		assertEquals("javascript:setPath('" + InitUtil.getXmlPath(p) + "')", shadowOf(web).getLastLoadedUrl());
	}

	/** 地图: 定位后自动查驾车路线, 地图替身答从定位到楼盘的一步; 线路详情列出这一步和两点间的距离 */
	@Test
	public void mapSearchesRouteOnFirstFix() {
		// These properties supply the location fix the map screen gets. They are cleared in
		// finally so the next test starts without one, which mapDoesNotRouteBeforeAFix depends on.
		System.setProperty("baidu.latitude", "23.12");
		System.setProperty("baidu.longitude", "113.30");
		try {
			RealtyDetailActivity d = detail();
			d.findViewById(R.id.location).performClick();
			Intent map = next(d);
			// The map intent carries the project's position as strings, and extra "1" is checked
			// against 23.13.
			assertEquals("23.13", map.getSerializableExtra("1"));
			LocaltionActivity l = open(LocaltionActivity.class, map);
			Intent[] lines = new Intent[1];
			// The route arrives only after the fix, so the lines button is retried until it starts
			// an intent. The intent is kept in the array for the lambda.
			waitFor(() -> {
				l.findViewById(R.id.locLineBtn).performClick();
				return (lines[0] = next(l)) != null;
			});
			LinesDetailActivity detail = open(LinesDetailActivity.class, lines[0]);
			assertEquals(detail.getString(R.string.str_jiachefangan), text(detail, R.id.line_title));
			ListView steps = detail.findViewById(R.id.lines_list);
			assertEquals(1, count(steps));
			// Each step row is a plain TextView holding the step text together with the distance.
			assertEquals("从起点到终点，约3.3公里", ((android.widget.TextView) row(steps, 0)).getText().toString());
		} finally {
			System.clearProperty("baidu.latitude");
			System.clearProperty("baidu.longitude");
		}
	}

	/** 地图: 还没定位时点驾车不查路线(不从经纬度 0/0 出发), 线路详情没有方案可看 */
	@Test
	public void mapDoesNotRouteBeforeAFix() {
		RealtyDetailActivity d = detail();
		d.findViewById(R.id.location).performClick();
		LocaltionActivity l = open(LocaltionActivity.class, next(d));
		l.findViewById(R.id.drive).performClick();
		// Idling the main looper runs any work the drive click posted, so a later route could not
		// explain the missing intent.
		shadowOf(Looper.getMainLooper()).idle();
		l.findViewById(R.id.locLineBtn).performClick();
		// Without a fix there is no route plan, so the lines button starts nothing.
		assertNull(next(l));
	}

	/** 线路详情: 方案类型定标题, 每步一行 */
	@Test
	public void lineStepsListed() {
		ArrayList<String> steps = new ArrayList<>();
		steps.add("沿翠湖路步行200米");
		steps.add("到达翠湖花园二期");
		// The plan type 1 in extra "0" picks the walking title, and extra "1" carries the step
		// texts.
		LinesDetailActivity l = open(LinesDetailActivity.class, new Intent().putExtra("0", 1).putExtra("1", steps));
		assertEquals(l.getString(R.string.str_buxingfangan), text(l, R.id.line_title));
		ListView list = l.findViewById(R.id.lines_list);
		// One row per step, so two steps give two rows.
		assertEquals(2, count(list));
		assertEquals("到达翠湖花园二期", ((android.widget.TextView) row(list, 1)).getText().toString());
	}
}
