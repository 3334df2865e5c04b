/*
 * Pages a prepared set of GridViews, taking page n from the map under key n; the same grid objects
 * are reused rather than rebuilt.
 */
package com.renvelor.brc.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.Map;

/**
 * 首页功能按钮分页：每页一个 GridView
 */
public class MyViewPagerAdapter extends PagerAdapter {

	private Context context;
	private Map<Integer, GridView> map;

	public MyViewPagerAdapter(Context context, Map<Integer, GridView> map) {
		this.context = context;
		this.map = map;
	}

	@Override
	public int getCount() {
		return map.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Keys must cover 0 to size-1, or get returns null and the parent check throws.
		GridView grid = map.get(position);
		// A view can have only one parent, so a grid still attached elsewhere is detached first.
		if (grid.getParent() != null) {
			((ViewGroup) grid.getParent()).removeView(grid);
		}
		container.addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
