/*
 * Checks the version check on the about screen. Before each test the app is opened logged out, the
 * about screen is reached from the fourth tab, and a check against the unchanged version must only
 * give the up-to-date toast. check() sends a release description to Backend.release, keeps its
 * return value in seeded, clicks check again and returns the update dialog; the after method
 * passes seeded back to Backend.release. The two tests then drive the optional download path and
 * the forced exit path.
 */
package com.renvelor.brc.ui;

import static com.renvelor.brc.ui.AccountTest.next;
import static com.renvelor.brc.ui.AccountTest.waitToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.widget.TabWidget;

import com.renvelor.brc.TestSupport;
import com.renvelor.brc.ui.me.AboutActivity;
import com.renvelor.brc.update.DownloadingService;
import com.vallevel.life.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** 关于 → 检查更新: 已是最新、可选更新(流量提示后下载并安装)、强制更新(只能退出) */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private AboutActivity about;
	private String seeded;

	@Before
	public void openAbout() throws Exception {
		TestSupport.startBackend();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		((TabWidget) main.findViewById(android.R.id.tabs)).getChildAt(3).performClick();
		// my_about belongs to the tab's fragment, so it exists only once that fragment's view is
		// created.
		TestSupport.idleUntil(() -> main.findViewById(R.id.my_about) != null);
		main.findViewById(R.id.my_about).performClick();
		about = next(main, AboutActivity.class);
		// 与服务端版本相同: 只提示已是最新(启动时主页的检查也已答复)
		about.findViewById(R.id.check_version).performClick();
		waitToast("当前为最新版本哦！");
	}

	@After
	public void restore() throws Exception {
		// seeded stays null when a test never called check.
		if (seeded != null)
			backend.Backend.release(seeded);
	}

	private Dialog check(String isForce, String minVersion) throws Exception {
		// isForce and minVersion vary per test while appVersion is fixed at 2.5, so every dialog
		// must show V2.5.
		seeded = backend.Backend.release("{\"isForce\":\"" + isForce + "\",\"minVersion\":\"" + minVersion
				+ "\",\"appVersion\":\"2.5\",\"updateDesc\":\"新功能\",\"url\":\"http://portal.example/files/life.apk\"}");
		about.findViewById(R.id.check_version).performClick();
		// The check goes through the backend, so the dialog appears only after some looper work.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("V2.5", MeTest.text(d.getWindow().getDecorView(), R.id.version));
		return d;
	}

	/** 可选更新: 可关闭; 用流量时先问, 继续后下载服务取回安装包并请求安装 */
	@Test
	public void optionalUpdateDownloadsAndInstalls() throws Exception {
		// With isForce "2" and minVersion 2.4 the dialog is optional; the forced test uses the
		// same isForce with minVersion 2.5, so here the difference comes from minVersion alone.
		Dialog d = check("2", "2.4");
		assertTrue(shadowOf(d).isCancelable());
		// Clearing earlier services makes getNextStartedService return the one started by this
		// click.
		shadowOf(about).clearStartedServices();
		d.findViewById(R.id.update).performClick();
		// The right button of the mobile-data prompt continues to the download.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		Intent start = shadowOf(about).getNextStartedService();
		assertEquals(DownloadingService.class.getName(), start.getComponent().getClassName());
		// The service is not run by the click itself, so it is built and started here with flags 0
		// and start id 1.
		Robolectric.buildService(DownloadingService.class, start).create().startCommand(0, 1);
		// The install request is started from the application context, not from the about screen.
		TestSupport.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must match the file under stubs/files byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/life.apk")), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	/** 强制更新: 返回键关不掉, 关闭即退出程序 */
	@Test
	public void forcedUpdateOnlyExits() throws Exception {
		Dialog d = check("2", "2.5");
		// Back must not dismiss a forced update dialog.
		d.onBackPressed();
		assertTrue(d.isShowing());
		d.findViewById(R.id.close).performClick();
		assertFalse(d.isShowing());
		assertTrue(about.isFinishing());
		// Closing the forced dialog must also finish the screen and kill the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
