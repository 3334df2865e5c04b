/*
 * ListView subclass that only forwards the three standard constructors and adds no behaviour, so
 * it works from layout XML exactly like a plain ListView.
 */
package com.belsalin.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放 SlideView 行的列表
 */
public class ListViewCompat extends ListView {

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
