/*
 * Pages a list of Ad banners in a ViewPager. Each page shows the ad image, its info text and a
 * "current/total" counter. Tapping an ad that has a link opens the link in EmptyWebView.
 * instantiateItem adds the inflated layout to the container and returns it as the page key, which
 * is why isViewFromObject compares by equality and destroyItem removes that same view.
 */
package com.renvelor.brc.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.bean.Ad;
import com.renvelor.brc.ui.category.EmptyWebView;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
	protected ArrayList<Ad> flashList;
	protected Context context;

	public ImagePagerAdapter(Context context, ArrayList<Ad> imageIdList) {
		this.context = context;
		this.flashList = imageIdList;
	}

	@Override
	public int getCount() {
		return this.flashList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view.equals(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// attachToRoot is false because the view is added to the container explicitly further
		// down.
		View ad_layout = LayoutInflater.from(context).inflate(R.layout.advertisement_layout, container, false);
		assert ad_layout != null;
		final Ad f = flashList.get(position);
		ImageView ad_image = (ImageView) ad_layout.findViewById(R.id.ads_imageview);
		ad_image.setScaleType(ImageView.ScaleType.FIT_XY);
		ad_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ads without a link URL ignore taps.
				if (!StringUtils.isEmpty(f.getPic_link_url())) {
					openUrl(f.getTitle(), f.getPic_link_url(), f.getPic_link_url_type());
				}
			}
		});
		TextView ad_title = (TextView) ad_layout.findViewById(R.id.ads_title_name);
		TextView ad_number = (TextView) ad_layout.findViewById(R.id.ads_number);
		if (!StringUtils.isEmpty(f.getPicUrl())) {
			PhotoLoadUtil.loadImageView(f.getPicUrl(), ad_image);
		}
		ad_title.setText(f.getInfo());
		// Positions start at zero, so the first of five pages reads "1/5".
		ad_number.setText((position + 1) + "/" + flashList.size());
		container.addView(ad_layout, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		return ad_layout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * Starts EmptyWebView with the title and URL as extras. The type argument is not put into the
	 * intent.
	 */
	protected void openUrl(String title, String url, String type) {
		Intent it = new Intent(context, EmptyWebView.class);
		it.putExtra("title", title);
		it.putExtra("url", url);
		context.startActivity(it);
	}

}
