/*
 * ViewPager that pages itself on a Handler timer. startAutoScroll sets isAutoScroll and queues one
 * SCROLL_WHAT message; handleMessage advances a page and queues the next while the flag holds. A
 * touch pauses the timer and release resumes it, and a reflected Scroller stretches only
 * timer-driven page animations by scrollDurationFactor.
 */
package com.renvelor.brc.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动轮播的 ViewPager：按 interval 用 Handler 翻到下一页，cycle 时最后一页后回到第一页；
 * 手指按下时暂停，抬起后继续。
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int SCROLL_WHAT = 0;

	private long interval = 1500;
	private boolean isCycle = true;
	private boolean isAutoScroll = false;
	/**
	 * Marks a pause caused by a touch, so release resumes only what the touch paused.
	 */
	private boolean isStopByTouch = false;
	/**
	 * True only around the timer's own setCurrentItem call, which is when FactorScroller reads it.
	 */
	private boolean isScrollingByTimer = false;
	private double scrollDurationFactor = 1.0;
	private PageControl pageControl;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SCROLL_WHAT && isAutoScroll) {
				scrollOnce();
				sendScrollMessage(interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		init();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (pageControl != null) {
					pageControl.selectPage(position);
				}
			}
		});
		// Swaps ViewPager's private scroller for FactorScroller with the pager's own interpolator;
		// if reflection fails, the error is printed and the default scroller and durations stay.
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			field.set(this, new FactorScroller(getContext(), (Interpolator) interpolator.get(null)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage(interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	private void sendScrollMessage(long delay) {
		// Clearing first means at most one scroll message is pending.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delay);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// Fewer than two pages, or no adapter, leaves nothing to scroll.
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// Past the last page, cycle mode jumps to page 0 without animation; otherwise the pager
		// stays on the last page while the timer keeps running.
		if (next >= count) {
			if (isCycle) {
				setCurrentItem(0, false);
			}
		} else {
			isScrollingByTimer = true;
			setCurrentItem(next, true);
			isScrollingByTimer = false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
			isStopByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
			isStopByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeMessages(SCROLL_WHAT);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			sendScrollMessage(interval);
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setScrollDurationFactor(double scrollFactor) {
		this.scrollDurationFactor = scrollFactor;
	}

	public void setPageControl(PageControl pageControl) {
		this.pageControl = pageControl;
		// Marks the current page at once; the argument must not be null.
		pageControl.selectPage(getCurrentItem());
	}

	/** 定时翻页的动画按 scrollDurationFactor 放慢 */
	private class FactorScroller extends Scroller {

		FactorScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// E.g. with factor 2, a 300 ms timer scroll takes 600 ms; user drags and other
			// setCurrentItem calls keep their duration.
			super.startScroll(startX, startY, dx, dy, isScrollingByTimer ? (int) (duration * scrollDurationFactor) : duration);
		}
	}
}
