/*
 * Fills the given LinearLayout with one dot per page, showing the current page with the on image
 * and the rest with the off image; setPageSize rebuilds the dots and reselects page 0.
 */
package com.renvelor.brc.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallevel.life.R;

/**
 * 分页指示器：在给定的 LinearLayout 里放一排圆点，当前页用亮点。
 */
public class PageControl {

	private Context context;
	private LinearLayout layout;
	private int pageSize;
	private int current;

	public PageControl(Context context, LinearLayout layout, int pageSize) {
		this.context = context;
		this.layout = layout;
		setPageSize(pageSize);
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
		layout.removeAllViews();
		// Four density-independent pixels on each side of every dot.
		int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < pageSize; i++) {
			ImageView dot = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			layout.addView(dot, lp);
		}
		current = 0;
		selectPage(0);
	}

	public void selectPage(int page) {
		if (pageSize <= 0) {
			return;
		}
		// Pages wrap, e.g. page 5 with 3 dots lights dot 2; a size of 0 or less has already
		// returned, so the modulo never divides by zero.
		current = page % pageSize;
		for (int i = 0; i < layout.getChildCount(); i++) {
			((ImageView) layout.getChildAt(i)).setImageResource(i == current ? R.drawable.page_dot_on
					: R.drawable.page_dot_off);
		}
	}
}
