/*
 * Tests the house listing form, whose kind comes from the "0" extra: the tests use 1 for a let
 * with a photo, 3 and 4 for rent and buy requests, and 2 for the photo limit. form opens the
 * screen and leaves the area popup showing, and pickArea relies on that popup already being open.
 * Photos are added through the chooser dialog and a replayed activity result, and sent detects the
 * success dialog. After a successful submit, the listing is looked up again on other screens to
 * prove that the backend stored it.
 */
package com.renvelor.brc.ui.realty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import com.renvelor.brc.TestSupport;
import com.vallevel.life.R;

public class CommitFindHouseinfoActivityTest extends RealtyTestBase {

	/**
	 * Returns with the area popup still open, so a caller must either pick an area through it or
	 * dismiss it.
	 */
	static CommitFindHouseinfoActivity form(String type) {
		CommitFindHouseinfoActivity a = open(CommitFindHouseinfoActivity.class, new Intent().putExtra("0", type));
		// 区域要等替身回了组织列表才能选
		waitFor(() -> {
			// The area popup only opens once the organisation list has arrived, so the click is
			// retried until a popup is showing.
			a.findViewById(R.id.ll_area).performClick();
			return popup() != null && popup().isShowing();
		});
		return a;
	}

	/**
	 * Replaces the whole text of the EditText with the given id. An empty string leaves the field
	 * empty, which is how the mobile-number check is reached.
	 */
	static void fill(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** 在已打开的区域弹窗里选第一个城市下的第 area 个区, 再按确定 */
	static void pickArea(int area) {
		PopupWindow p = popup();
		ListView cities = p.getContentView().findViewById(R.id.listView);
		// Choosing the first city is what fills the district list, so this click has to come
		// before the district click.
		shadowOf(cities).performItemClick(0);
		ListView areas = p.getContentView().findViewById(R.id.subListView);
		shadowOf(areas).performItemClick(area);
		// Without the confirm click the chosen district is never written back to the form.
		p.getContentView().findViewById(R.id.tv_ok).performClick();
	}

	/** 从相册选一张图 */
	static void addPhoto(CommitFindHouseinfoActivity a, File dir, int n) throws Exception {
		a.findViewById(R.id.photo_add).performClick();
		// Item 1 of the chooser dialog starts the gallery pick, which the next line captures as a
		// request for a result.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		// Captured so that the reply can be sent back under the same request.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		File f = new File(dir, "house" + n + ".jpg");
		// A real 8x8 JPEG is written so the activity has an actual image file to decode from the
		// returned Uri.
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
		// Replays the gallery reply with RESULT_OK and a file Uri, which the activity handles as
		// if the user had picked that image.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	/**
	 * True only while the latest alert dialog is showing and has its own view. The photo chooser
	 * fails this test, so an open chooser is not mistaken for success.
	 */
	static boolean sent(Activity a) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// 成功对话框是 commit_info 布局, 选照片的对话框没有自己的视图
		return d != null && d.isShowing() && shadowOf(d).getView() != null;
	}

	/** 出租房源带一张照片发布: 照片先传到替身, 房源进"我发布的房源"和出租列表, 带着那张照片 */
	@Test
	public void publishesLetWithPhotoIntoMyListings() throws Exception {
		TestSupport.login();
		CommitFindHouseinfoActivity a = form("1");
		// District 0 under the first city is the one the next assertion expects to see as 天河区.
		pickArea(0);
		assertEquals("天河区", text(a, R.id.area));
		fill(a, R.id.et_name, "王小明");
		fill(a, R.id.et_mobile, "13800138000");
		fill(a, R.id.et_price, "2500");
		// The let form takes its description in R.id.message, while the request forms use
		// R.id.leave_message.
		fill(a, R.id.message, "天河两房南向出租");
		addPhoto(a, RuntimeEnvironment.getApplication().getCacheDir(), 1);
		a.findViewById(R.id.btn_send).performClick();
		// Sending first uploads the photo and then the listing, so the test waits for the success
		// dialog before looking elsewhere.
		waitFor(() -> sent(a));

		HouseFavoriteActivity mine = open(HouseFavoriteActivity.class, null);
		ListView list = ((com.threelib.pulltorefresh.PullToRefreshListView) mine.findViewById(R.id.realty_list)).getRefreshableView();
		waitFor(() -> count(list) > 1);
		// The new listing is found by its description, so it does not matter where it lands in the
		// list.
		int at = rowWith(list, "天河两房南向出租");
		View row = row(list, at);
		assertEquals("出租", text(row, R.id.house_type));
		// The monthly rent 2500 is shown as ¥2500元/月.
		assertEquals("¥2500元/月", text(row, R.id.tv_entrust_price));

		shadowOf(list).performItemClick(at);
		// The detail screen is opened with the intent that the row click started, so it receives
		// the same listing.
		HouseDetailInfoActivity detail = open(HouseDetailInfoActivity.class, next(mine));
		waitFor(() -> text(detail, R.id.tv_demandTitle).length() > 0);
		assertEquals("13800138000", text(detail, R.id.tv_manager_phone));
		// The image pager is visible because the stored listing carries the uploaded photo.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ads_viewpager).getVisibility());
	}

	/** 求租只发文字: 替身存下后, 房屋首页列表里有这条"求租/售" */
	@Test
	public void postsRentRequestShownOnHouseHome() {
		TestSupport.login();
		CommitFindHouseinfoActivity a = form("3");
		pickArea(1);
		fill(a, R.id.et_name, "王小明");
		fill(a, R.id.et_mobile, "13800138000");
		fill(a, R.id.et_price, "3000");
		fill(a, R.id.leave_message, "越秀区求租一房");
		a.findViewById(R.id.btn_send).performClick();
		waitFor(() -> sent(a));

		HouseMainActivity home = open(HouseMainActivity.class, null);
		ListView list = home.findViewById(R.id.realty_list);
		waitFor(() -> count(list) > 3);
		View row = row(list, rowWith(list, "越秀区求租一房"));
		assertEquals("求租/售", text(row, R.id.house_type));
		// A request price of 3000 appears in the list in units of ten thousand: 3000 / 10000 gives
		// 0.3, shown as 0.3万 after the yen sign.
		assertEquals(a.getString(R.string.yen) + "0.3万", text(row, R.id.tv_entrust_price));
	}

	/** 最多三张照片: 第三张之后添加按钮从界面上拿掉 */
	@Test
	public void photoLimitIsThree() throws Exception {
		// Opened without a login or an area, because only the photo row is under test here.
		CommitFindHouseinfoActivity a = open(CommitFindHouseinfoActivity.class, new Intent().putExtra("0", "2"));
		LinearLayout images = a.findViewById(R.id.images_layout);
		View add = a.findViewById(R.id.photo_add);
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		addPhoto(a, dir, 1);
		addPhoto(a, dir, 2);
		// Two photos plus the add button give three children, with the button last.
		assertEquals(3, images.getChildCount());
		assertTrue(images.getChildAt(2) == add);
		addPhoto(a, dir, 3);
		assertEquals(3, images.getChildCount());
		// After the third photo the button is detached rather than hidden, so the row still has
		// three children: the three photos.
		assertNull(add.getParent());
	}

	/** 手机号为空或不合格式时只提示, 不提交; 没选区域也不提交 */
	@Test
	public void emptyOrBadMobileAndMissingAreaAreRefused() throws Exception {
		CommitFindHouseinfoActivity a = form("4");
		// form leaves the area popup open, and it is closed here so that the mobile-number checks
		// run first.
		popup().dismiss();
		fill(a, R.id.et_name, "王小明");
		fill(a, R.id.et_price, "1000000");
		fill(a, R.id.leave_message, "求购三房");
		a.findViewById(R.id.btn_send).performClick();
		// The mobile number is checked before the area, so an empty mobile gets its own toast even
		// though no area is set.
		assertEquals("手机号为空", toast());
		fill(a, R.id.et_mobile, "1234");
		a.findViewById(R.id.btn_send).performClick();
		assertEquals(a.getString(R.string.str_shuruzhengquehaoma), toast());
		fill(a, R.id.et_mobile, "13800138000");
		a.findViewById(R.id.ll_area).performClick();
		// Confirming without choosing a district leaves the area empty.
		popup().getContentView().findViewById(R.id.tv_ok).performClick();
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("期望区域为空", toast());
		// Passes either when no alert dialog was ever shown or when the latest one is not the
		// success dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !sent(a));
	}
}
