/*
 * Shows a two-item chooser with a cancel button and forwards the tapped item to the activity given
 * to the constructor, provided that activity implements UtilDialogOnClickListener.
 */
package com.renvelor.brc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 选择图片来源（相册 / 拍照）的对话框，结果回调给实现了 UtilDialogOnClickListener 的界面
 */
public class UtilDialog {

	public interface UtilDialogOnClickListener {
		/** 从相册选择 */
		void onClickPhone();

		/** 拍照 */
		void onClicCamera();
	}

	private UtilDialogOnClickListener listener;

	public UtilDialog(Activity activity) {
		// Other activities leave listener null, so a tap only closes the dialog.
		if (activity instanceof UtilDialogOnClickListener)
			listener = (UtilDialogOnClickListener) activity;
	}

	public void showDialog(Context context) {
		new AlertDialog.Builder(context)
				.setItems(new String[] { "从相册选择", "拍照" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (listener == null)
							return;
						// Index 0 is the album item; the only other item, index 1, is the camera.
						if (which == 0)
							listener.onClickPhone();
						else
							listener.onClicCamera();
					}
				}).setNegativeButton("取消", null).show();
	}
}
