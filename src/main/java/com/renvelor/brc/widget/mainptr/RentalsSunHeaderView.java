/*
 * Pull-to-refresh header that draws a sun with eight rays. The sun grows with the pull offset it
 * gets through onUIPositionChange, and spins while the frame given to setUp reports a refresh.
 * Without setUp it never spins. It can also tell a listener whether the header is pulled into view
 * at all.
 */
package com.renvelor.brc.widget.mainptr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 首页下拉刷新头部：画一个太阳，下拉时随距离变大，刷新时光芒转动
 */
public class RentalsSunHeaderView extends View implements PtrUIHandler {

	private PtrHTFrameLayout mPtrFrameLayout;
	private OnShowTitle mOnShowTitle;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mPercent;
	private float mRotate;

	public interface OnShowTitle {
		void checkShow(boolean isShow);
	}

	public RentalsSunHeaderView(Context context) {
		super(context);
		mPaint.setColor(Color.rgb(255, 193, 7));
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void setUp(PtrHTFrameLayout frame) {
		mPtrFrameLayout = frame;
	}

	public void setOnShowTitleListenr(OnShowTitle listener) {
		mOnShowTitle = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is always 70dp whatever the parent asks, so 140px at density 2. The frame uses
		// this as its refresh threshold.
		int height = (int) (70 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Radius grows with the pull up to a sixth of the height at a full pull. With a 140px
		// header and offset 70, percent is 0.5 and the radius is about 11.7.
		float r = getHeight() / 6f * Math.min(1f, mPercent);
		canvas.drawCircle(cx, cy, r, mPaint);
		canvas.save();
		canvas.rotate(mRotate, cx, cy);
		for (int i = 0; i < 8; i++) {
			// Each ray runs from 1.4 to 1.9 radii out, and the canvas turns 45 degrees between the
			// eight rays.
			canvas.drawLine(cx, cy - r * 1.4f, cx, cy - r * 1.9f, mPaint);
			canvas.rotate(45, cx, cy);
		}
		canvas.restore();
		if (mPtrFrameLayout != null && mPtrFrameLayout.isRefreshing()) {
			// While refreshing, each frame adds 10 degrees and schedules the next one in 30ms, so
			// a full turn takes 36 frames. The loop stops by itself once isRefreshing turns false.
			mRotate = (mRotate + 10) % 360;
			postInvalidateDelayed(30);
		}
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, int offset) {
		// Height is 0 before layout, and this guard avoids dividing by it.
		mPercent = getHeight() == 0 ? 0 : offset * 1f / getHeight();
		if (mOnShowTitle != null) {
			// Reports whether the header shows at all, meaning any offset above 0.
			mOnShowTitle.checkShow(offset > 0);
		}
		invalidate();
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		invalidate();
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		// Rotation resets so the next refresh starts from upright rays.
		mRotate = 0;
		invalidate();
	}
}
