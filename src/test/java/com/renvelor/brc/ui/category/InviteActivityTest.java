/*
 * Tests the visitor-invite screen. Submitting a name leads to a QR code screen whose image loads
 * asynchronously, and an empty name is stopped before any screen is started.
 */
package com.renvelor.brc.ui.category;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.vallevel.life.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Only the first test logs in; the empty-name check runs without a session.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

	/** 访客邀请：填名字得到二维码地址，二维码图片显示在二维码页 */
	@Test
	public void inviteShowsQrCode() throws Exception {
		Cat.login();
		InviteActivity a = Robolectric.setupActivity(InviteActivity.class);
		((EditText) a.findViewById(R.id.et_name)).setText("张三");
		a.findViewById(R.id.btn_send).performClick();
		Intent[] next = new Intent[1];
		// Waits until the invite request comes back and starts the next screen, keeping the intent
		// for the checks below.
		Cat.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(InviteTCodeActivity.class.getName(), next[0].getComponent().getClassName());
		// The serializable extra "0" carries the invite URL that the QR code encodes.
		assertTrue(((String) next[0].getSerializableExtra("0")).startsWith("http://portal.example/html/invite?code="));
		ImageView code = (ImageView) Robolectric.buildActivity(InviteTCodeActivity.class, next[0]).setup().get().findViewById(R.id.image);
		Cat.await(() -> code.getDrawable() instanceof BitmapDrawable);
		// The generated code bitmap is expected to be 300 pixels wide.
		assertEquals(300, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
	}

	/** 名字为空时不发请求 */
	@Test
	public void emptyNameIsRefused() throws Exception {
		InviteActivity a = Robolectric.setupActivity(InviteActivity.class);
		a.findViewById(R.id.btn_send).performClick();
		assertEquals("输入姓名", ShadowToast.getTextOfLatestToast());
		// No next activity means no request was sent and no screen was opened.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
