/*
 * Pages through photos, one WebView per page, loading each photo's picUrl with zooming enabled.
 * The pager creates pages in instantiateItem and tears them down in destroyItem.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renvelor.brc.bean.Photo;

import java.util.ArrayList;

/**
 * 图集翻页：每页一个可缩放的 WebView 显示一张图片
 */
public class WebViewPagerAdapter extends PagerAdapter {

	private Activity activity;
	private ArrayList<Photo> photos;

	public WebViewPagerAdapter(Activity activity, ArrayList<Photo> photos) {
		this.activity = activity;
		this.photos = photos;
	}

	@Override
	public int getCount() {
		// A null photo list gives 0 pages instead of throwing.
		return photos == null ? 0 : photos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The WebView returned from instantiateItem is both the page view and its key object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		WebView webView = new WebView(activity);
		// Pinch zoom without the on-screen zoom buttons. The wide viewport and overview mode make
		// the image fit the page width at first.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.loadUrl(photos.get(position).getPicUrl());
		container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return webView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is removed before destroy() so that a detached WebView is released.
		container.removeView((View) object);
		((WebView) object).destroy();
	}
}
