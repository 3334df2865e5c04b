/*
 * Builds a swipeable set of ShopsFragment pages from the HomeInfo returned by getVo("0"). When
 * that HomeInfo has no sub-entries, there is one page built from its own URL, and the tab strip is
 * hidden. Otherwise there is one page per sub-entry, titled by the sub's name, with the tab strip
 * bound to the pager. Every URL has "&amp;" turned into "&" before use. The urls list stays
 * index-aligned with the pages, so getCurrentFragmentId and getNewsUrl together give the URL of
 * the visible page.
 */
package com.renvelor.brc.ui.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.category.fragment.ShopsFragment;
import com.renvelor.brc.util.DesityUtils;
import com.renvelor.brc.widget.PagerSlidingTabStrip;
import com.vallevel.life.R;

import java.util.ArrayList;

public class BestShopsActivity extends BaseActivity {
	private MyPagerAdapter adapter;
	private HomeInfo homeInfo;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private ArrayList<HomeInfo> subs;
	private View returnBtn;
	private TextView newsTitleTv;
	private ImageView adPic;
	/**
	 * These three lists are filled in step, so index i of each refers to the same page, and the
	 * adapter depends on titles and listFragments having equal sizes.
	 */
	ArrayList<Fragment> listFragments = new ArrayList<Fragment>();
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> urls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_base_activity);
		initView();
		// Any exception during setup, such as a null HomeInfo or URL, is only printed, so the
		// screen can be left with no adapter and no title.
		try {
			homeInfo = (HomeInfo) this.getVo("0");
			String newsUrl = getTokenString();
			subs = homeInfo.getSubs();
			// Both null and an empty list take the single-page path.
			if(null==subs||subs.size()==0){
				// The entity is unescaped before the fragment gets it, for example
				// "list?a=1&amp;b=2" becomes "list?a=1&b=2".
				listFragments.add(ShopsFragment.newInstance(homeInfo.getUrl().replace("&amp;", "&")));
				titles.add(homeInfo.getName());
				urls.add(homeInfo.getUrl().replace("&amp;", "&"));
				tabs.setVisibility(View.GONE);
				adapter = new MyPagerAdapter(getSupportFragmentManager(),
						listFragments, titles);
				pager.setAdapter(adapter);
			}else{
				for (int i = 0; i < subs.size(); i++) {
					listFragments.add(ShopsFragment.newInstance(subs.get(i)
							.getUrl().replace("&amp;", "&")));
					urls.add(subs.get(i).getUrl().replace("&amp;", "&"));
				}
				// Titles are filled in a second pass over the same subs, so they end with the same
				// count and order as the fragments.
				for (int i = 0; i < subs.size(); i++) {
					titles.add(subs.get(i).getName());
				}
				adapter = new MyPagerAdapter(getSupportFragmentManager(),
						listFragments, titles);
				pager.setAdapter(adapter);
				tabs.setViewPager(pager);
				tabs.setIndicatorColorResource(R.color.tabs_indicator_color);
			}
			// Setting the limit to the page count keeps every page alive. With 3 subs, the limit
			// of 3 covers all pages from any position, so swiping never recreates a fragment.
			pager.setOffscreenPageLimit(listFragments.size());
			newsTitleTv.setText(homeInfo.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		newsTitleTv = (TextView) findViewById(R.id.news_title_name);
		returnBtn = findViewById(R.id.return_btn);
		pager = (ViewPager) findViewById(R.id.pager);
		// Converts 4 dp to pixels for this screen's density, for example 8 px at a density of 2.0.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setTextColor(getResources().getColor(R.color.google_light_black));
		tabs.setShouldExpand(true);
		// The 16 dp size is converted to pixels by DesityUtils before the tab strip gets it.
		tabs.setTextSize(DesityUtils.dip2px(this, 16));
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		adPic = (ImageView) findViewById(R.id.ad);
	}

	/**
	 * The page count comes from titles, while pages come from listFragments, so both lists must be
	 * the same length.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> listFragments;
		private ArrayList<String> titles;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> listFragments, ArrayList<String> titles) {
			super(fm);
			this.listFragments = listFragments;
			this.titles = titles;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Fragment getItem(int i) {
			return listFragments.get(i);
		}
	}

	private String AND = "&token=";

	/**
	 * The returned index matches the same index in getNewsUrl.
	 */
	public int getCurrentFragmentId() {
		return pager.getCurrentItem();
	}

	public ArrayList<String> getNewsUrl() {

		return urls;
	}

}
