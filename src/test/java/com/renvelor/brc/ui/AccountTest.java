/*
 * Drives the account screens (login, sign-up, password reset and password change) against a
 * backend started before each test. Each flow moves from screen to screen with next, which takes
 * the intent the last screen started and builds that activity from it. Replies arrive on other
 * threads, so results are awaited through toasts or finishing screens rather than read at once.
 * fill and waitToast are shared with LifeTest.
 */
package com.renvelor.brc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renvelor.brc.TestSupport;
import com.renvelor.brc.ui.me.ChangePasswordActivity;
import com.renvelor.brc.util.SpUtil;
import com.vallevel.life.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** 账号: 登录(密码错误)、注册(验证码)、找回密码、修改密码 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void backend() {
		// Every test here talks to the backend, even those that never log in.
		TestSupport.startBackend();
	}

	/** "我的"标签未登录, 点头部去登录; 密码错误被拒, 正确后回到主界面, "我的"显示昵称和房屋 */
	@Test
	public void logsInFromTheMeTab() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
		// The tab switch is posted, so the looper must run before the header text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("立即登录", ((TextView) main.findViewById(R.id.menu_name)).getText().toString());
		main.findViewById(R.id.user_info_ll).performClick();
		LoginActivity login = next(main, LoginActivity.class);

		// The seeded phone with a wrong password; the refusal must come back as a toast while the
		// screen stays open.
		fill(login, R.id.login_phone, TestSupport.PHONE, R.id.login_pwd, "000000");
		login.findViewById(R.id.btn_login).performClick();
		waitToast("用户名或密码错误");
		assertFalse(login.isFinishing());

		// Only the password is refilled; the phone from the last fill is kept.
		fill(login, R.id.login_pwd, TestSupport.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.idleUntil(login::isFinishing);
		// This login screen was started without isToMain, unlike the one TestSupport.login builds,
		// so on success it starts the main tabs.
		MainTabActivity again = next(login, MainTabActivity.class);
		((TabWidget) again.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView name = (TextView) again.findViewById(R.id.menu_name);
		// The nickname arrives with a later reply, so it is awaited rather than asserted.
		TestSupport.idleUntil(() -> "小明".contentEquals(name.getText()));
		assertEquals("翠湖花园1栋1单元101", ((TextView) again.findViewById(R.id.menu_address)).getText().toString());
	}

	/** 注册: 空项和错误号码先被拦下; 收到的验证码填错被拒, 填对后自动登录进主界面的首页, "邻里"要求住户认证 */
	@Test
	public void registersWithAVerificationCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_regist).performClick();
		RegistActivity regist = next(login, RegistActivity.class);

		regist.findViewById(R.id.btn_next).performClick();
		// Empty fields are refused on the spot with no request, so the toast is read without
		// waiting.
		assertEquals(regist.getString(R.string.str_shurubuweikong), ShadowToast.getTextOfLatestToast());
		// An 11-digit number that still fails the check, so the check is on more than length.
		fill(regist, R.id.regist_phone, "12345678901");
		regist.findViewById(R.id.btn_verifyCode).performClick();
		assertEquals(regist.getString(R.string.str_shuruzhengquehaoma), ShadowToast.getTextOfLatestToast());

		String phone = "13700137000";
		fill(regist, R.id.regist_phone, phone);
		regist.findViewById(R.id.btn_verifyCode).performClick();
		waitToast(regist.getString(R.string.str_dengdaijieshouduanxin));
		// The code the backend issued to this phone, read after the "waiting for SMS" toast shows
		// the request went out.
		String code = Backend.lastCode(phone);
		// A wrong code that surely differs from the real one: if the issued code is 111111 the
		// test enters 222222, otherwise 111111.
		fill(regist, R.id.regist_verify_code, code.equals("111111") ? "222222" : "111111", R.id.pwdEdit, "abc123");
		regist.findViewById(R.id.btn_next).performClick();
		waitToast("验证码错误");

		fill(regist, R.id.regist_verify_code, code);
		regist.findViewById(R.id.btn_next).performClick();
		// peek leaves the intent in place, so next can still consume it.
		TestSupport.idleUntil(() -> shadowOf(regist).peekNextStartedActivity() != null);
		WelcomeActivity welcome = next(regist, WelcomeActivity.class);
		// The welcome screen finishes itself and only then hands on to the main tabs.
		TestSupport.idleUntil(welcome::isFinishing);
		Intent tabs = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), tabs.getComponent().getClassName());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, tabs).setup().get();
		TabHost host = (TabHost) main.findViewById(android.R.id.tabhost);
		assertEquals(0, host.getCurrentTab());
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping tab 1 does not switch tabs; the tap is answered by a dialog asking for resident
		// verification.
		assertEquals(0, host.getCurrentTab());
		assertEquals("您选择的服务需要住户认证 ", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		SpUtil sp = new SpUtil(RuntimeEnvironment.getApplication());
		assertEquals(phone, sp.getStringValue("loginPhone"));
		// The new account must have a contact id of its own, neither empty nor 10001, the id the
		// seeded resident's mall links carry in LifeTest.
		assertFalse(sp.getStringValue("contactId").isEmpty() || "10001".equals(sp.getStringValue("contactId")));
	}

	/** 找回密码(验证码)后用新密码登录, 再在"修改密码"里改回: 原密码错误被拒 */
	@Test
	public void resetsAndChangesThePassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forget_pwd).performClick();
		// The forgot-password link opens the same RegistActivity as sign-up.
		RegistActivity reset = next(login, RegistActivity.class);
		fill(reset, R.id.regist_phone, TestSupport.PHONE);
		reset.findViewById(R.id.btn_verifyCode).performClick();
		waitToast(reset.getString(R.string.str_dengdaijieshouduanxin));
		fill(reset, R.id.regist_verify_code, Backend.lastCode(TestSupport.PHONE), R.id.pwdEdit, "abcdef");
		reset.findViewById(R.id.btn_next).performClick();
		TestSupport.idleUntil(reset::isFinishing);
		assertEquals(reset.getString(R.string.reset_pwd_success), ShadowToast.getTextOfLatestToast());

		// The login screen from the start of the test is reused for the new password.
		fill(login, R.id.login_phone, TestSupport.PHONE, R.id.login_pwd, "abcdef");
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.idleUntil(login::isFinishing);

		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// A wrong current password, with the new password set back to TestSupport.PASSWORD.
		fill(change, R.id.now_pwdEdit, "000000", R.id.new_pwdEdit, TestSupport.PASSWORD);
		change.findViewById(R.id.btn_next).performClick();
		waitToast("原密码错误");
		// Only the current password is corrected; the new password field keeps its value.
		fill(change, R.id.now_pwdEdit, "abcdef");
		change.findViewById(R.id.btn_next).performClick();
		TestSupport.idleUntil(change::isFinishing);
		assertEquals(change.getString(R.string.change_pwd_success), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Consumes the next started intent, checks its class and builds that activity with the intent
	 * so its extras arrive; if nothing was started the intent is null and the call throws.
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Arguments come in pairs of view id then text; an odd count runs past the end of the array.
	 */
	static void fill(Activity a, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2)
			((EditText) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
	}

	/**
	 * Only the latest toast is compared, so a toast that a later one replaced is not seen.
	 */
	static void waitToast(String text) {
		TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
