/*
 * Exercises the fourth tab of the main screen with Robolectric while logged in: each test clicks
 * an entry there, builds the activity that click started, acts on it and checks toasts, stored
 * preferences, started intents or displayed text. The setup method leaves ctl and main shared by
 * every test, with the profile name already loaded in the menu. The nickname and house tests put
 * their data back at the end, because other tests wait for the original name and room. The static
 * text helper is also used by UpdateTest to read dialog views.
 */
package com.renvelor.brc.ui;

import static com.renvelor.brc.ui.AccountTest.fill;
import static com.renvelor.brc.ui.AccountTest.next;
import static com.renvelor.brc.ui.AccountTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renvelor.brc.TestSupport;
import com.renvelor.brc.ui.me.ExpressFeedbackActivity;
import com.renvelor.brc.ui.me.FeedbackListActivity;
import com.renvelor.brc.ui.me.HouseActivity;
import com.renvelor.brc.ui.me.MemberSettingActivity;
import com.renvelor.brc.ui.me.SettingActivity;
import com.renvelor.brc.util.SpUtil;
import com.vallevel.life.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** "我的"标签: 个人资料、房屋切换、意见反馈、设置(摇一摇开门、清缓存、修改密码、退出) */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	/**
	 * Kept so settingsAndLogOut can pause and resume the same main activity and see the tab show
	 * the logged-out label.
	 */
	private ActivityController<MainTabActivity> ctl;
	private MainTabActivity main;

	@Before
	public void openMeTab() {
		TestSupport.login();
		ctl = Robolectric.buildActivity(MainTabActivity.class).setup();
		main = ctl.get();
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
		// Waiting for the loaded name means the profile request has answered before any test
		// starts clicking.
		TestSupport.idleUntil(() -> "小明".contentEquals(text(main, R.id.menu_name)));
	}

	/** 点头像改昵称: 空昵称被拦下, 保存后"我的"显示新昵称 */
	@Test
	public void editsTheNickname() {
		main.findViewById(R.id.menu_user_pic).performClick();
		MemberSettingActivity member = next(main, MemberSettingActivity.class);
		TestSupport.idleUntil(() -> "小明".contentEquals(text(member, R.id.member_nickname)));
		// A nickname of only a space must be refused with a toast instead of being saved.
		fill(member, R.id.member_nickname, " ");
		member.findViewById(R.id.member_save).performClick();
		waitToast("请输入昵称");
		// The finally block restores the original nickname even if an assertion fails, since the
		// setup of every later test waits for that name.
		try {
			fill(member, R.id.member_nickname, "明明");
			member.findViewById(R.id.member_save).performClick();
			TestSupport.idleUntil(member::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(member).getResultCode());
			// The member screen was built on its own, so its result reaches MeFragment only
			// through this direct call, after which the menu should show the new name.
			main.getSupportFragmentManager().findFragmentByTag("MeFragment").onActivityResult(0, Activity.RESULT_OK, null);
			TestSupport.idleUntil(() -> "明明".contentEquals(text(main, R.id.menu_name)));
		} finally {
			// A fresh screen is built from the same intent because member has already finished; it
			// waits for the nickname to load so the typed value is not overwritten by the load.
			MemberSettingActivity again = Robolectric.buildActivity(MemberSettingActivity.class, member.getIntent()).setup().get();
			TestSupport.idleUntil(() -> text(again, R.id.member_nickname).length() > 0);
			fill(again, R.id.member_nickname, "小明");
			again.findViewById(R.id.member_save).performClick();
			TestSupport.idleUntil(again::isFinishing);
		}
	}

	/** 我的房屋: 切换到另一套房屋后本地的当前房屋随之改变, 再切回 */
	@Test
	public void switchesTheCurrentHouse() {
		main.findViewById(R.id.my_house_manage).performClick();
		HouseActivity houses = next(main, HouseActivity.class);
		TestSupport.idleUntil(() -> "1栋1单元101".contentEquals(text(houses, R.id.room_no_tv)));
		// resourceName in these preferences holds the current house name, which changes only once
		// the switch has finished.
		SpUtil sp = new SpUtil(RuntimeEnvironment.getApplication());
		// Two passes: the first switches to some other house, the second picks row 0 again, which
		// should then be the original room, so the current house ends where it started.
		for (String room : new String[] { "other", "1栋1单元101" }) {
			ListView others = (ListView) houses.findViewById(R.id.other_house_lv);
			TestSupport.idleUntil(() -> others.getChildCount() > 0);
			String target = ((TextView) others.getChildAt(0).findViewById(R.id.room_no_tv)).getText().toString();
			others.performItemClick(others.getChildAt(0), 0, 0);
			// The right button of the confirmation dialog accepts the switch.
			ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
			TestSupport.idleUntil(() -> target.equals(sp.getStringValue("resourceName")));
			assertEquals(target, text(houses, R.id.room_no_tv));
			// A switch also sets HomePageFragment.isNeedRefresh.
			assertTrue(HomePageFragment.isNeedRefresh);
			// On the first pass the target must differ from the original room, proving a real
			// switch took place.
			if (room.equals("other"))
				assertTrue(!target.equals("1栋1单元101"));
		}
	}

	/** 意见反馈: 空内容被拦下, 提交后回到列表可见 */
	@Test
	public void sendsFeedback() {
		main.findViewById(R.id.my_suggestion).performClick();
		FeedbackListActivity list = next(main, FeedbackListActivity.class);
		list.findViewById(R.id.button).performClick();
		// The add button starts the form for a result; the test builds the form from that intent
		// and at the end passes its result back by hand.
		Intent it = shadowOf(list).getNextStartedActivityForResult().intent;
		ExpressFeedbackActivity feedback = Robolectric.buildActivity(ExpressFeedbackActivity.class, it).setup().get();
		// The community name filled in shows the form has finished loading.
		TestSupport.idleUntil(() -> "翠湖花园".contentEquals(text(feedback, R.id.choice)));
		// Submitting empty content must be refused with a toast.
		feedback.findViewById(R.id.prestore_btn).performClick();
		waitToast("请填写意见！");
		fill(feedback, R.id.et, "电梯按钮失灵");
		feedback.findViewById(R.id.prestore_btn).performClick();
		TestSupport.idleUntil(feedback::isFinishing);
		// Handing the result back makes the list reload, after which the new entry should appear
		// among its rows.
		shadowOf(list).receiveResult(it, Activity.RESULT_OK, null);
		ListView lv = ((com.threelib.pulltorefresh.PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
		// Rows without a content view are skipped, so only real feedback rows are compared.
		TestSupport.idleUntil(() -> {
			for (int i = 0; i < lv.getChildCount(); i++)
				if (lv.getChildAt(i).findViewById(R.id.content) != null && "电梯按钮失灵".contentEquals(text(lv.getChildAt(i), R.id.content)))
					return true;
			return false;
		});
	}

	/** 设置: 摇一摇开门开关存下, 清缓存, 修改密码走验证码页, 退出登录清掉会话并去登录 */
	@Test
	public void settingsAndLogOut() {
		main.findViewById(R.id.menu_setting).performClick();
		SettingActivity settings = next(main, SettingActivity.class);
		// The first click turns shaking on, stored as 1; the default of 0 makes a missing value
		// fail the check.
		settings.findViewById(R.id.OpenDoorOnBtn).performClick();
		assertEquals(1, settings.getSharedPreferences("IsSensorOpenDoor", Context.MODE_PRIVATE).getInt("IsSensorOpenDoor", 0));
		// The second click turns it off; here the default is 1 so that a missing value fails.
		settings.findViewById(R.id.OpenDoorOnBtn).performClick();
		assertEquals(0, settings.getSharedPreferences("IsSensorOpenDoor", Context.MODE_PRIVATE).getInt("IsSensorOpenDoor", 1));

		settings.findViewById(R.id.layout_clear_cache).performClick();
		// Confirms the clear-cache dialog; the success toast text comes from the string resource.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		waitToast(settings.getString(R.string.str_qingchuwancheng));

		settings.findViewById(R.id.layout_change_pwd).performClick();
		Intent change = shadowOf(settings).getNextStartedActivity();
		// The change-password screen must be asked for with requestType 44.
		assertEquals(44, change.getIntExtra("requestType", 0));

		settings.findViewById(R.id.layout_quit_app).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		// Logging out first needs the confirmation and then some looper work before LoginActivity
		// is started.
		TestSupport.idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// Logging out leaves the stored token as an empty string.
		assertEquals("", new SpUtil(settings).getStringValue("token"));
		// Pausing and resuming main makes the tab reread the login state.
		ctl.pause().resume();
		assertEquals("立即登录", text(main, R.id.menu_name));
	}

	/** 设置: 以逗号作小数点的语言下也能打开, 显示缓存大小 */
	@Test
	public void settingsShowTheCacheSizeInACommaLocale() throws Exception {
		// Writes 512 × 1024 = 524288 bytes into BrcAQuery on external storage; divided by 1024 ×
		// 1024 that is 0.5, the size the settings screen must show.
		File dir = new File(Environment.getExternalStorageDirectory(), "BrcAQuery");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "cache.bin"))) {
			out.write(new byte[512 * 1024]);
		}
		Locale locale = Locale.getDefault();
		// German formatting uses a comma as the decimal mark, yet the expected text keeps a point,
		// so the screen must format without the default locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			main.findViewById(R.id.menu_setting).performClick();
			SettingActivity settings = next(main, SettingActivity.class);
			assertEquals("0.5MB", text(settings, R.id.cache_size));
		} finally {
			// Restores the previous default locale so later tests are unaffected.
			Locale.setDefault(locale);
		}
	}

	/**
	 * Idles the main looper before reading so posted updates are visible; where must be an
	 * Activity or a View, and the view found must be a TextView, otherwise a ClassCastException is
	 * thrown.
	 */
	static String text(Object where, int id) {
		shadowOf(Looper.getMainLooper()).idle();
		android.view.View v = where instanceof Activity ? ((Activity) where).findViewById(id) : ((android.view.View) where).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
