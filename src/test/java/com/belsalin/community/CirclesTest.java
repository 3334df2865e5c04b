/*
 * Robolectric tests for creating, editing, managing, reporting and leaving circles. Each test
 * drives the real screens through taps. It moves between activities, hands gallery and edit
 * results back by hand, and waits with polling for asynchronous loads. Server-side effects are
 * confirmed by reopening screens or refreshing the circle list.
 */
package com.belsalin.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.belsalin.community.activity.ApplyGroupActivity;
import com.belsalin.community.activity.ChatActivity;
import com.belsalin.community.activity.GroupDetailActivity;
import com.belsalin.community.activity.GroupEditActivity;
import com.belsalin.community.activity.GroupMagangerActivity;
import com.belsalin.community.activity.GroupMemManageActivity;
import com.belsalin.community.activity.UserReport;
import com.belsalin.community.model.GroupType;
import com.belsalin.community.utils.DbHelper;
import com.belsalin.community.view.RTPullListView;
import com.renvelor.brc.TestSupport;
import com.vallevel.life.R;

public class CirclesTest extends CommunityTestBase {

	/** 圈子列表底部"创建圈子"打开的界面, 已从相册选好图片(相册盖住它时它停下, 回来时重新读类型缓存) */
	ApplyGroupActivity applyWithPicture(ListView list) throws Exception {
		// The create button is part of the circle list's footer.
		tap(list.findViewById(R.id.item_list_group_footer_btn_create));
		ApplyGroupActivity apply = next(tabs, ApplyGroupActivity.class);
		tap(apply.findViewById(R.id.appley_group_iv_picture));
		// Choosing an existing photo starts a gallery pick for result, and its intent is captured
		// on the next line.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_exist_photo).performClick();
		Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
		File jpg = File.createTempFile("circle", ".jpg");
		// A few bytes are written so the picked file is not empty.
		Files.write(jpg.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
		// The test waits for the type cache first, so reloading it on return finds data.
		TestSupport.idleUntil(() -> cachedTypes(apply) > 0);
		ActivityController<?> c = controller(apply);
		// The result is delivered while the screen is stopped, followed by restart, start and
		// resume, the same order in which a real gallery return arrives.
		c.pause().stop();
		shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		c.restart().start().resume();
		return apply;
	}

	/** 本机缓存的圈子类型数(圈子页和建圈子页启动时从替身取来存下) */
	static int cachedTypes(Activity a) {
		try {
			// Reads all cached GroupType rows through the shared DbHelper.
			List<GroupType> types = DbHelper.INTANCE.getDbUtil(a).findAll(GroupType.class);
			return types == null ? 0 : types.size();
		} catch (Exception e) {
			// Any failure counts as an empty cache, so a polling wait keeps trying.
			return 0;
		} finally {
			// The database is closed after every count, even when the read fails.
			DbHelper.INTANCE.close();
		}
	}

	/** 建圈子: 填名称、介绍、类型, 提交后列表里有它; 圈主从聊天菜单进详情改名、开免打扰, 最后解散, 列表里就没有了 */
	@Test
	public void ownerCreatesEditsAndDissolvesACircle() throws Exception {
		RTPullListView list = circles();
		ApplyGroupActivity apply = applyWithPicture(list);
		((EditText) apply.findViewById(R.id.appley_group_et_name)).setText("羽毛球队");
		((EditText) apply.findViewById(R.id.appley_group_et_describe)).setText("周三晚上打球");
		tap(apply.findViewById(R.id.appley_group_tv_type));
		ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tag_lv);
		// Picks the first type in the dialog, and its label must show on the form.
		types.performItemClick(null, 0, 0);
		assertEquals("运动健身", ((TextView) apply.findViewById(R.id.appley_group_tv_type)).getText().toString());
		tap(apply.findViewById(R.id.bt_commit));
		// The create screen finishing means the circle was submitted.
		TestSupport.idleUntil(apply::isFinishing);

		refresh(list);
		tapRow(list, R.id.item_group_tv_name, "羽毛球队");
		ChatActivity chat = next(tabs, ChatActivity.class);
		tap(chat.findViewById(R.id.header_view_menu));
		GroupDetailActivity detail = next(chat, GroupDetailActivity.class);
		assertEquals("运动健身", ((TextView) detail.findViewById(R.id.group_detail_tv_type)).getText().toString());
		// The owner sees no join button on their own circle.
		assertEquals(View.GONE, detail.findViewById(R.id.group_detail_btn_jion).getVisibility());

		tap(detail.findViewById(R.id.group_detail_tv_name));
		// Peeking keeps the intent that started the edit screen, which is needed to hand its
		// result back to the detail screen.
		Intent editIntent = shadowOf(detail).peekNextStartedActivityForResult().intent;
		GroupEditActivity edit = next(detail, GroupEditActivity.class);
		((EditText) edit.findViewById(R.id.group_edit_et_value)).setText("羽毛球俱乐部");
		tap(edit.findViewById(R.id.head_view_control));
		TestSupport.idleUntil(edit::isFinishing);
		// The edit result is passed to the detail screen by hand so it shows the new name.
		shadowOf(detail).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("羽毛球俱乐部", ((TextView) detail.findViewById(R.id.group_detail_tv_name)).getText().toString());

		tap(detail.findViewById(R.id.group_detail_iv_msg_dont_distrub_switch));
		// A fresh detail screen showing the switch still on proves the do-not-disturb setting was
		// saved.
		GroupDetailActivity again = open(GroupDetailActivity.class);
		assertTrue(again.findViewById(R.id.group_detail_iv_msg_dont_distrub_switch).isSelected());

		tap(detail.findViewById(R.id.header_view_menu));
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The owner's menu hides the report entry and offers dissolve.
		assertFalse(menu.findViewById(R.id.pop_group_detail_menu_report).isShown());
		tap(menu.findViewById(R.id.pop_group_detail_menu_disolve));
		TestSupport.idleUntil(detail::isFinishing);
		refresh(list);
		// The wait needs another circle present, so the list has reloaded, and the renamed one
		// absent, so it was dissolved.
		TestSupport.idleUntil(() -> position(list, R.id.item_group_tv_name, "翠湖跑团") >= 0
				&& position(list, R.id.item_group_tv_name, "羽毛球俱乐部") < 0);
	}

	/** 圈子名称要 2 到 10 个字, 类型必选; 不合要求时只提示, 不提交 */
	@Test
	public void circleNameMustHave2To10Characters() throws Exception {
		ApplyGroupActivity apply = applyWithPicture(circles());
		EditText name = apply.findViewById(R.id.appley_group_et_name);
		// One character is too short.
		name.setText("羽");
		tap(apply.findViewById(R.id.bt_commit));
		assertEquals("圈子名称太短", toast());
		// Eleven characters is too long.
		name.setText("一二三四五六七八九十一");
		tap(apply.findViewById(R.id.bt_commit));
		assertEquals("圈子名称字数不能大于10，请减少字数后创建", toast());
		// Exactly ten characters passes the name check, so the missing type is reported next.
		name.setText("一二三四五六七八九十");
		tap(apply.findViewById(R.id.bt_commit));
		assertEquals("请选择圈子类型", toast());
		// None of the failed checks closed the screen.
		assertFalse(apply.isFinishing());
	}

	/** 圈主从详情的成员数进成员页(只列成员, 不列待审的申请人, 人数与详情一致)移除一位成员; 在成员管理页把另一位设为管理员 */
	@Test
	public void ownerRemovesAMemberAndMakesAManager() {
		RTPullListView list = circles();
		tapRow(list, R.id.item_group_tv_name, "楼下棋社");
		ChatActivity chat = next(tabs, ChatActivity.class);
		tap(chat.findViewById(R.id.header_view_menu));
		GroupDetailActivity detail = next(chat, GroupDetailActivity.class);
		// Tapping the member count opens the member list.
		tap(detail.findViewById(R.id.group_detail_tv_memnum));
		GroupMemManageActivity members = next(detail, GroupMemManageActivity.class);
		ListView memberList = members.findViewById(R.id.listview);
		View qiang = waitRow(memberList, R.id.item_group_member_tv_groupname, "阿强");
		assertEquals(null, row(memberList, R.id.item_group_member_tv_groupname, "阿伟"));
		// The detail's count text is the adapter's row count followed by the people suffix.
		assertEquals(((TextView) detail.findViewById(R.id.group_detail_tv_memnum)).getText().toString(), memberList.getAdapter().getCount() + "人");
		// The owner's own row has no remove button.
		assertEquals(View.GONE, row(memberList, R.id.item_group_member_tv_groupname, "小明").findViewById(R.id.item_group_member_btn_remove).getVisibility());
		tap(qiang.findViewById(R.id.item_group_member_btn_remove));
		// The removed member's row disappears from the current list.
		TestSupport.idleUntil(() -> row(memberList, R.id.item_group_member_tv_groupname, "阿强") == null);
		// Reopening the screen shows the removal held on reload, with the rest of the members
		// still listed.
		GroupMemManageActivity reloaded = open(GroupMemManageActivity.class);
		ListView again = reloaded.findViewById(R.id.listview);
		waitRow(again, R.id.item_group_member_tv_groupname, "阿红");
		assertEquals(null, row(again, R.id.item_group_member_tv_groupname, "阿强"));

		GroupMagangerActivity managers = open(GroupMagangerActivity.class);
		ListView slides = managers.findViewById(R.id.rtpull_listview);
		// Rows in this list are looked up through their laid-out children.
		TestSupport.idleUntil(() -> attached(slides, "阿红") != null);
		TextView set = attached(slides, "阿红").findViewById(R.id.slide_set_group_manager);
		assertEquals(managers.getString(R.string.set_user_be_manager), set.getText().toString());
		tap(set);
		// After tapping, the button label switches from set to cancel manager.
		TestSupport.idleUntil(() -> managers.getString(R.string.cancel_user_be_manager)
				.contentEquals(((TextView) attached(slides, "阿红").findViewById(R.id.slide_set_group_manager)).getText()));
	}

	/** 列表里已摆上的那一行(按行里的名字) */
	static View attached(ListView list, String name) {
		// Forcing a 480x800 measure and layout makes the list create child rows. Rows that fall
		// outside that height are not found.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Matches the row by the text in its item_group_tv_name view. Rows without that view
			// are skipped.
			TextView t = list.getChildAt(i).findViewById(R.id.item_group_tv_name);
			if (t != null && name.contentEquals(t.getText()))
				return list.getChildAt(i);
		}
		return null;
	}

	/** 举报页在相册打开时被系统重建, 选回的图片照样放上; 放满三张后不再有添加格 */
	@Test
	public void reportTakesThreePicturesAfterRecreation() throws Exception {
		TestSupport.login();
		ActivityController<UserReport> c = Robolectric.buildActivity(UserReport.class).setup();
		for (int i = 0; i < 3; i++) {
			LinearLayout photos = c.get().findViewById(R.id.publish_user_report_ll_photo);
			// The last child of the photo row is the add cell.
			tap(photos.getChildAt(photos.getChildCount() - 1));
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_exist_photo).performClick();
			Intent pick = shadowOf(c.get()).getNextStartedActivityForResult().intent;
			// Only the first pick recreates the screen, between starting the gallery and getting
			// its result, so the result reaches the new instance.
			if (i == 0)
				c.recreate();
			shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(File.createTempFile("report", ".jpg"))));
		}
		LinearLayout photos = c.get().findViewById(R.id.publish_user_report_ll_photo);
		// Three photos and no add cell left.
		assertEquals(3, photos.getChildCount());
		// The third photo carries a tag, which the add cell does not have.
		assertNotNull(photos.getChildAt(2).getTag());
	}

	/** 成员举报圈子: 不选类型、不写内容时只提示; 写好后提交成功; 再从菜单退出圈子, 列表里它又可加入 */
	@Test
	public void memberReportsAndLeavesACircle() {
		RTPullListView list = circles();
		tapRow(list, R.id.item_group_tv_name, "晨练太极");
		ChatActivity chat = next(tabs, ChatActivity.class);
		tap(chat.findViewById(R.id.header_view_menu));
		GroupDetailActivity detail = next(chat, GroupDetailActivity.class);
		tap(detail.findViewById(R.id.header_view_menu));
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// A member's menu has no dissolve entry.
		assertFalse(menu.findViewById(R.id.pop_group_detail_menu_disolve).isShown());
		tap(menu.findViewById(R.id.pop_group_detail_menu_report));
		UserReport report = next(detail, UserReport.class);
		RadioGroup reasons = report.findViewById(R.id.publish_userrport_type_container);
		// Report reasons load asynchronously into the radio group.
		TestSupport.idleUntil(() -> reasons.getChildCount() > 0);
		assertEquals("违规圈子", ((RadioButton) reasons.getChildAt(0)).getText().toString());
		tap(report.findViewById(R.id.bt_commit));
		// Submitting with no reason chosen only shows a prompt.
		assertEquals("请选择投诉类型", toast());
		((RadioButton) reasons.getChildAt(0)).setChecked(true);
		tap(report.findViewById(R.id.bt_commit));
		// With a reason but no text, the prompt asks for content.
		assertEquals(report.getString(R.string.please_talk_something), toast());
		((EditText) report.findViewById(R.id.publish_user_report_tv_content)).setText("发广告");
		tap(report.findViewById(R.id.bt_commit));
		TestSupport.idleUntil(report::isFinishing);
		// The report screen closes with a success toast.
		assertEquals(report.getString(R.string.success), toast());

		tap(detail.findViewById(R.id.header_view_menu));
		// Quitting the circle from the detail menu closes the detail screen.
		tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_group_detail_menu_quit));
		TestSupport.idleUntil(detail::isFinishing);
		refresh(list);
		// After a refresh, the circle's row shows the join label again.
		TestSupport.idleUntil(() -> "加入".contentEquals(((TextView) row(list, R.id.item_group_tv_name, "晨练太极").findViewById(R.id.item_group_tv_join)).getText()));
	}
}
