/*
 * Wraps a Toast that appears in the middle of the screen. MakeText builds and centres it, and show
 * displays it.
 */
package com.renvelor.brc.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 积分提示：屏幕中间的 Toast
 */
public class ScoreToast {

	private Toast toast;

	private ScoreToast(Toast toast) {
		this.toast = toast;
	}

	public static ScoreToast MakeText(Context context, String text, boolean isLong) {
		// isLong picks between the platform's long and short durations.
		Toast toast = Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return new ScoreToast(toast);
	}

	public void show() {
		toast.show();
	}
}
