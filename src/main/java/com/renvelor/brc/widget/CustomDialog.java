/*
 * Builds a dialog with a title, a message and positive and negative buttons by forwarding each
 * call to an AlertDialog.Builder; every setter returns this for chaining.
 */
package com.renvelor.brc.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 标题、内容、确定/取消两个按钮的对话框
 */
public class CustomDialog {

	public static class Builder {

		private AlertDialog.Builder builder;

		public Builder(Context context) {
			builder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(String title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setMessage(String message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			builder.setNegativeButton(text, listener);
			return this;
		}

		public Dialog create() {
			// Creates the dialog without showing it; the caller must call show.
			return builder.create();
		}
	}
}
