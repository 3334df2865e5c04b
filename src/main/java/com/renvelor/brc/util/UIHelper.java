/*
 * Small UI helpers: build a spinner progress dialog without showing it, show short or long toasts,
 * and write debug log lines.
 */
package com.renvelor.brc.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.renvelor.brc.AppConfig;

/**
 * 界面帮助类
 */
public class UIHelper {

	/**
	 * 创建（不显示）进度对话框，由调用者交给 aq.progress 显示和关闭
	 */
	public static ProgressDialog createProgressDialog(Context context, String title, String message, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		if (title != null)
			dialog.setTitle(title);
		dialog.setMessage(message);
		// Indeterminate mode shows a spinning wheel instead of a percentage.
		dialog.setIndeterminate(true);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/**
	 * @param isLong 是否长时间显示
	 */
	public static void showToast(Context context, String msg, boolean isLong) {
		Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context context, String msg) {
		showToast(context, msg, false);
	}

	/**
	 * 调试输出
	 */
	public static void systemOut(String tag, String msg) {
		if (AppConfig.isDebug)
			Log.i(tag, String.valueOf(msg));
	}
}
