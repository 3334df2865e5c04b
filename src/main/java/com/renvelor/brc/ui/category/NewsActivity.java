/*
 * Shows one news list page per child category of the HomeInfo passed under key "0", each page a
 * NewsFragment bound to that category's URL, with a tab strip to switch between them. onCreate
 * builds three lists that stay in step by index (fragments, tab titles, URLs) and then hands them
 * to a FragmentPagerAdapter. A category with no children gets a single page for itself and no tab
 * strip. Other code can read the visible page index and the URL list; each index picks the URL of
 * that page.
 */
package com.renvelor.brc.ui.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renvelor.brc.bean.HomeInfo;
import com.renvelor.brc.ui.BaseActivity;
import com.renvelor.brc.ui.category.fragment.NewsFragment;
import com.renvelor.brc.util.DesityUtils;
import com.renvelor.brc.widget.PagerSlidingTabStrip;
import com.vallevel.life.R;

import java.util.ArrayList;

/**
 * 通知公告：每个子栏目一个NewsFragment
 */
public class NewsActivity extends BaseActivity {
	private HomeInfo homeInfo;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private TextView newsTitleTv;
	/**
	 * Index i in listFragments, titles and urls always describes the same category, because
	 * onCreate appends to all three in the same loop iteration.
	 */
	private ArrayList<Fragment> listFragments = new ArrayList<Fragment>();
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> urls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_base_activity);
		newsTitleTv = (TextView) findViewById(R.id.news_title_name);
		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setTextColor(getResources().getColor(R.color.google_light_black));
		tabs.setShouldExpand(true);
		tabs.setTextSize(DesityUtils.dip2px(this, 16));
		findViewById(R.id.return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		homeInfo = (HomeInfo) getVo("0");
		// When subs is null or empty, the category itself becomes the only page, so the loop below
		// always adds at least one fragment.
		ArrayList<HomeInfo> subs = homeInfo.getSubs();
		if (null == subs || subs.size() == 0) {
			subs = new ArrayList<HomeInfo>();
			subs.add(homeInfo);
			tabs.setVisibility(View.GONE);
		}
		for (int i = 0; i < subs.size(); i++) {
			// Stored URLs may carry HTML-escaped ampersands; they are unescaped before use, e.g.
			// "list?a=1&amp;b=2" becomes "list?a=1&b=2".
			String url = subs.get(i).getUrl().replace("&amp;", "&");
			listFragments.add(NewsFragment.newInstance(url));
			titles.add(subs.get(i).getName());
			urls.add(url);
		}
		// The adapter reads the lists directly, so they must be fully filled before setAdapter
		// runs.
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public CharSequence getPageTitle(int position) {
				return titles.get(position);
			}

			@Override
			public int getCount() {
				return listFragments.size();
			}

			@Override
			public Fragment getItem(int i) {
				return listFragments.get(i);
			}
		});
		// The strip is wired to the pager only when there are children; with a single page it
		// stays hidden and unbound.
		if (tabs.getVisibility() == View.VISIBLE) {
			tabs.setViewPager(pager);
			tabs.setIndicatorColorResource(R.color.tabs_indicator_color);
		}
		// Setting the offscreen limit to the page count keeps every NewsFragment alive while
		// swiping, so none reloads its list on return.
		pager.setOffscreenPageLimit(listFragments.size());
		// The screen title is the parent category's name, even when a child tab is selected.
		newsTitleTv.setText(homeInfo.getName());
	}

	/**
	 * The returned position indexes into getNewsUrl(), which gives the URL of the page now on
	 * screen.
	 */
	public int getCurrentFragmentId() {
		return pager.getCurrentItem();
	}

	/**
	 * Returns the activity's own list, so changes made by a caller are seen by the activity.
	 */
	public ArrayList<String> getNewsUrl() {
		return urls;
	}
}
