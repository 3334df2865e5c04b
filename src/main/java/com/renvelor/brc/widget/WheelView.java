/*
 * A bare View subclass with only the inflation constructor. It adds no drawing or behaviour beyond
 * View.
 */
package com.renvelor.brc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮控件，只被 OnWheelChangedListener/OnWheelScrollListener 引用
 */
public class WheelView extends View {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
