/*
 * Base for title-less dialogs styled with R.style.Dialog; the dialog is its own click listener, so
 * subclasses put their click handling in onClick and find views through getViewById.
 */
package com.belsalin.community;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.vallevel.life.R;

/**
 * 对话框基类: 无标题, 子类在 onClick 里处理点击
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

	public BaseDialog(Context context) {
		super(context, R.style.Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public View getViewById(int id) {
		return findViewById(id);
	}
}
