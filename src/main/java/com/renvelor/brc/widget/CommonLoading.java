/*
 * Modal spinner dialog. The rotating animation is built once at construction, started on the
 * progress image each time show() runs, and cancelled in dismiss().
 */
package com.renvelor.brc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.vallevel.life.R;

public class CommonLoading extends AlertDialog {

	public CommonLoading(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	public CommonLoading(Context context, int theme) {
		super(context, theme);
		init();
	}

	public CommonLoading(Context context) {
		super(context);
		init();
	}

	private ImageView progress;
	private RotateAnimation mAnim;

	private void init() {
		initAnim();
		// The window exists right after the AlertDialog constructor, so the window animation is
		// set before the first show.
		getWindow().setWindowAnimations(R.style.dialogWindowAnim);
	}

	private void initAnim() {
		mAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mAnim.setDuration(1000);
		mAnim.setRepeatCount(Animation.INFINITE);
		mAnim.setRepeatMode(Animation.RESTART);
		LinearInterpolator lir = new LinearInterpolator();
		mAnim.setInterpolator(lir);
		mAnim.setStartTime(Animation.START_ON_FIRST_FRAME);
	}

	@Override
	public void show() {
		super.show();
		// The layout is set after super.show() because AlertDialog installs its own content on
		// first show, which would replace one set earlier. The progress image can only be looked
		// up after this call.
		setContentView(R.layout.common_loading_layout);
		progress = (ImageView) findViewById(R.id.progress);
		progress.startAnimation(mAnim);
	}

	@Override
	public void dismiss() {
		mAnim.cancel();
		super.dismiss();
	}

}
