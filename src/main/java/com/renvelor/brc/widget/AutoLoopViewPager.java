/*
 * Holds a ViewPager and a row of indicator dots in one frame and cycles through advertisement
 * images. setPagerAdapter stores the list, installs an adapter that reads that list, builds a
 * PageControl when there is more than one item, and schedules the loop Runnable. The Runnable
 * reschedules itself every INTERVAL while it stays posted. Touches, attach and detach cancel or
 * restart it, and page changes keep the dots in step.
 */
package com.renvelor.brc.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.bean.Ads;
import com.renvelor.brc.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 首页/缴费页广告轮播：内含 ViewPager 与圆点指示器，每 4 秒循环翻页，点击打开广告链接。
 */
public class AutoLoopViewPager extends FrameLayout {

	private static final long INTERVAL = 4000;

	private ViewPager viewPager;
	private LinearLayout indicator;
	private PageControl pageControl;
	private ArrayList<Ads> adsList = new ArrayList<Ads>();
	private OnGetAdsViewPager owner;
	private final Handler handler = new Handler();
	/**
	 * Each run advances one page while there are at least two items and the owner still returns a
	 * pager, then reposts itself; with 3 items, page 2 wraps to (2+1)%3 = 0.
	 */
	private final Runnable loop = new Runnable() {
		@Override
		public void run() {
			int count = adsList.size();
			if (count > 1 && owner != null && owner.getAdsViewPager() != null) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
			}
			handler.postDelayed(this, INTERVAL);
		}
	};

	public interface OnGetAdsViewPager {
		AutoLoopViewPager getAdsViewPager();
	}

	public AutoLoopViewPager(Context context) {
		super(context);
		init(context);
	}

	public AutoLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(context);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Lifts the dots 8dp above the bottom edge.
		lp.bottomMargin = AppUtils.dip2px(context, 8);
		addView(indicator, lp);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (pageControl != null) {
					pageControl.selectPage(position);
				}
			}
		});
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * 设置广告列表并开始轮播；umengTag 为点击统计事件名
	 */
	public void setPagerAdapter(OnGetAdsViewPager owner, ArrayList<Ads> ads, final String umengTag) {
		this.owner = owner;
		// The caller's list is kept as given, not copied, and a null list becomes empty.
		adsList = ads == null ? new ArrayList<Ads>() : ads;
		viewPager.setAdapter(new AdsAdapter(umengTag));
		// A single ad or none gets no dots, so the old dots are cleared instead.
		pageControl = adsList.size() > 1 ? new PageControl(getContext(), indicator, adsList.size()) : null;
		if (pageControl == null) {
			indicator.removeAllViews();
		}
		// Removing first keeps only one pending loop when this is called again.
		handler.removeCallbacks(loop);
		handler.postDelayed(loop, INTERVAL);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Pressing pauses the loop so it does not turn the page under the finger; lifting or
		// cancelling restarts the full 4-second wait.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			handler.removeCallbacks(loop);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			handler.removeCallbacks(loop);
			handler.postDelayed(loop, INTERVAL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes only if setPagerAdapter has run; detaching cancels the loop so the Handler stops
		// posting for a removed view.
		if (viewPager.getAdapter() != null) {
			handler.removeCallbacks(loop);
			handler.postDelayed(loop, INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(loop);
		super.onDetachedFromWindow();
	}

	private class AdsAdapter extends PagerAdapter {

		private String umengTag;

		AdsAdapter(String umengTag) {
			this.umengTag = umengTag;
		}

		@Override
		public int getCount() {
			return adsList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Ads ads = adsList.get(position);
			ImageView image = new ImageView(container.getContext());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			PhotoLoadUtil.loadImageView(ads.getImgUrl(), image);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every tap is counted under umengTag; the link opens only when the ad has a
					// non-empty URL.
					MobclickAgent.onEvent(v.getContext(), umengTag);
					if (ads.getUrl() != null && ads.getUrl().length() > 0) {
						AppUtils.openUrl(v.getContext(), ads.getTitle(), ads.getUrl(), ads.getUrlType(), true);
					}
				}
			});
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page gets a new ImageView, so a destroyed page is simply removed from the
			// container.
			container.removeView((View) object);
		}
	}
}
