/*
 * Pull-to-refresh container that starts no pull while a watched ViewPager is being dragged or
 * settling. This keeps sideways paging from turning into a refresh.
 */
package com.renvelor.brc.widget.mainptr;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 首页用的下拉刷新容器：内含的横向 ViewPager 正在滑动时不开始下拉
 */
public class PtrHTFrameLayout extends PtrFrameLayout {

	private int mPagerState = ViewPager.SCROLL_STATE_IDLE;

	public PtrHTFrameLayout(Context context) {
		super(context);
	}

	public PtrHTFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager viewPager) {
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// Holds the pager's latest scroll state. setViewPager must be called for this to
				// change.
				mPagerState = state;
			}
		});
	}

	@Override
	protected boolean canStartPull() {
		// Pulls are refused unless the pager is idle.
		return mPagerState == ViewPager.SCROLL_STATE_IDLE;
	}
}
