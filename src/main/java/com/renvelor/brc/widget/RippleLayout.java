/*
 * Draws three fading rings behind the layout's children that grow outward from its centre.
 * startRippleAnimation runs a looping animator whose 0-to-1 value is stored in progress and
 * triggers a redraw. onDraw turns progress into one radius and alpha per ring.
 * stopRippleAnimation, which detaching also calls, drops the animator so onDraw draws no rings.
 */
package com.renvelor.brc.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * 开门按钮后面的水波纹：从中心向外扩散的几圈圆环
 */
public class RippleLayout extends RelativeLayout {

	/**
	 * Rings are spaced 1/RIPPLE_COUNT of a cycle apart, so changing this also changes their
	 * spacing.
	 */
	private static final int RIPPLE_COUNT = 3;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator animator;
	private float progress;

	public RippleLayout(Context context) {
		this(context, null);
	}

	public RippleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(43, 178, 193));
		// ViewGroups skip onDraw by default; without this the rings would never be drawn.
		setWillNotDraw(false);
	}

	public void startRippleAnimation() {
		// Returning here stops repeated calls from stacking several animators that would all write
		// progress.
		if (animator != null && animator.isRunning()) {
			return;
		}
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(3000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void stopRippleAnimation() {
		if (animator != null) {
			animator.cancel();
			// Nulling the animator is what makes onDraw stop drawing, since it checks for null
			// rather than for a running animation.
			animator = null;
		}
		progress = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (animator == null) {
			return;
		}
		// The largest ring reaches the nearer edge: in a 300x200 view the radius tops out at 100.
		float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
		for (int i = 0; i < RIPPLE_COUNT; i++) {
			// Each ring is phase-shifted and wrapped into [0,1). With progress 0.5 the rings sit
			// at 0.5, 0.833 and 0.167 of the maximum radius.
			float p = (progress + i * 1f / RIPPLE_COUNT) % 1f;
			// Alpha fades linearly from 60% at the centre to zero at the edge. At p 0.833 it is
			// 255 x 0.167 x 0.6, about 25.
			paint.setAlpha((int) (255 * (1 - p) * 0.6f));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * p, paint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping here keeps the infinite animator from running and invalidating a view that is
		// no longer attached.
		stopRippleAnimation();
		super.onDetachedFromWindow();
	}
}
