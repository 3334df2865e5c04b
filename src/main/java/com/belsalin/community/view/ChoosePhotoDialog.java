/*
 * Builds a themed dialog that offers two photo choices: take a new photo, or pick an existing one.
 * Callers set the two click listeners on the Builder and then call create. create inflates the
 * layout, adds it as the dialog's content and wires each listener to its button. The dialog is
 * only constructed inside create, so listeners set on the Builder after create have no effect on
 * it.
 */
package com.belsalin.community.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallevel.life.R;

public class ChoosePhotoDialog extends Dialog {
	
	public ChoosePhotoDialog(Context context) {
		super(context);
	}

	public ChoosePhotoDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ChoosePhotoDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static class Builder {
		private final Context context;
		private View.OnClickListener takePhotoListener;
		private View.OnClickListener existPhotoListener;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		public View.OnClickListener getTakePhotoListener() {
			return takePhotoListener;
		}
		
		public View.OnClickListener getExistPhotoListener() {
			return existPhotoListener;
		}
		
		public void setTakePhotoListener(View.OnClickListener takePhotoListener) {
			this.takePhotoListener = takePhotoListener;
		}

		public void setExistPhotoListener(View.OnClickListener existPhotoListener) {
			this.existPhotoListener = existPhotoListener;
		}

		@SuppressLint("InflateParams")
		public ChoosePhotoDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final ChoosePhotoDialog dialog = new ChoosePhotoDialog(context,
					R.style.Dialog);
			// Widens the dialog window to the screen width and lets its height follow the content.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The layout is inflated with no parent and then added as content, so the layout
			// parameters given to addContentView decide its size.
			View layout = inflater.inflate(R.layout.dialog_choose_photo, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the take photo button
			if (takePhotoListener != null) {
				// A null listener leaves that button without a handler. Nothing here dismisses the
				// dialog on a click, so a listener that should close it must do so itself.
				layout.findViewById(R.id.dialog_photo_take_photo)
						.setOnClickListener(takePhotoListener);
			}
			// set the existing photo button
			if (existPhotoListener != null) {
				layout.findViewById(R.id.dialog_photo_exist_photo)
						.setOnClickListener(existPhotoListener);
			}
			return dialog;
		}
		
	}
}
