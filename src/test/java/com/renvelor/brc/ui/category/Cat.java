/*
 * Shared helpers for the Robolectric tests in this package: logging in, idling the main looper
 * until a condition holds, writing a small PNG file to use as a picked photo, reading a list's
 * data rows, and waiting for the next activity a screen starts. The waiting helpers hand off to
 * TestSupport.idleUntil, so each call blocks the test until its condition turns true.
 */
package com.renvelor.brc.ui.category;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renvelor.brc.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** 本区测试共用：登录、等待、相册照片、列表条目、下一个界面 */
final class Cat {
	static void login() {
		TestSupport.login();
	}

	static void await(BooleanSupplier done) {
		TestSupport.idleUntil(done);
	}

	/** 一张小图片文件的 Uri，当作相册选中的照片 */
	static Uri photo() throws Exception {
		// The nanoTime suffix gives each call its own file in the cache directory, so repeated
		// calls don't overwrite one another.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".png");
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		// try-with-resources closes the stream before the Uri is returned, so the file is fully
		// written when a screen reads it.
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(f);
	}

	/** 列表适配器里的全部条目（不含头尾） */
	static List<Object> items(ListView lv) {
		List<Object> l = new ArrayList<Object>();
		ListAdapter a = lv.getAdapter();
		// A null adapter gives an empty list rather than an exception.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			// Header and footer rows added without a data object return null from getItem, and
			// this check drops them.
			if (o != null) l.add(o);
		}
		return l;
	}

	/** 已启动的下一个界面，等到出现为止 */
	static Intent next(Activity a) {
		// A one-slot array lets the lambda store the intent, because a lambda cannot assign a
		// local variable; getNextStartedActivity takes the intent off the queue, so a later call
		// sees the next one.
		Intent[] i = new Intent[1];
		await(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}
}
