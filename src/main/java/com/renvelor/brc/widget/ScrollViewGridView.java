/*
 * GridView for use inside a ScrollView: it measures tall enough for all its rows, so the outer
 * view does the scrolling.
 */
package com.renvelor.brc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 里的 GridView：按全部内容的高度测量，不自己滚动
 */
public class ScrollViewGridView extends GridView {

	public ScrollViewGridView(Context context) {
		super(context);
	}

	public ScrollViewGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size lets GridView measure every row. The shift keeps the size
		// within the 30 bits a MeasureSpec leaves beside the mode bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
