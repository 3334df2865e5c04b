package com.renvelor.brc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.renvelor.brc.ui.LoginActivity;
import com.vallevel.life.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Shared by the tests: the backend stand-in, waiting for its replies, and a seeded resident's login. */
public final class TestSupport {

	/** The seeded resident of stubs/data.json. */
	public static final String PHONE = "13800138000";
	public static final String PASSWORD = "123456";

	private TestSupport() {
	}

	public static void startBackend() {
		try {
			backend.Backend.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper (and its clock) until the condition holds; replies arrive from other threads. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs the seeded resident in through the login screen, as the app asks a logged-out user to. */
	public static void login() {
		login(PHONE, PASSWORD);
	}

	/** Logs another seeded resident in the same way. */
	public static void login(String phone, String password) {
		startBackend();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("isToMain", false)).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		idleUntil(login::isFinishing);
	}
}
