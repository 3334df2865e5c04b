/*
 * Draws one bitmap scaled to fill the drawable's bounds, ignoring aspect ratio, with alpha and
 * color filter applied through a shared Paint.
 */
package com.renvelor.brc.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 把 Bitmap 拉伸画满 bounds 的简单 Drawable
 */
public class FastBitmapDrawable extends Drawable {

	private final Bitmap mBitmap;
	/**
	 * Bitmap filtering smooths the image when it is scaled.
	 */
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public FastBitmapDrawable(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mBitmap != null) {
			// A null source rectangle means the whole bitmap is drawn.
			canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 tells layouts there is no intrinsic size when the bitmap is null.
		return mBitmap == null ? -1 : mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap == null ? -1 : mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
