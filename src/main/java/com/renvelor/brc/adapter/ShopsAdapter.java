/*
 * Binds shops to list rows with a logo, a name, an address with a label before it, and a distance
 * in kilometres. The logo and distance views are hidden when their values are empty. The raw
 * distance is taken as metres, rounded to one decimal of a kilometre, and parse errors are only
 * printed.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.bean.Shop;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;

import java.util.List;

public class ShopsAdapter extends SimpleAdapter<Shop> {

	public ShopsAdapter(List<Shop> data, Activity activity, int layoutId) {
		super(data, activity, layoutId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.makeView();
			holder.shopImg = (ImageView) convertView
					.findViewById(R.id.news_image);
			holder.shopTitle = (TextView) convertView
					.findViewById(R.id.news_title);
			holder.shopDes = (TextView) convertView
					.findViewById(R.id.news_intro);
			holder.distance = (TextView) convertView
					.findViewById(R.id.news_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.shopImg.setVisibility(View.VISIBLE);
		// An empty logo URL hides the image view, and otherwise AQuery loads the logo with
		// default_pic as the fallback.
		if (!StringUtils.isEmpty(getItem(position).getLogourl()))
			((AQuery) AppContext.aq.id(holder.shopImg))
					.image(getItem(position).getLogourl(), true, true, 0,
							R.drawable.default_pic);
		else
			holder.shopImg.setVisibility(View.GONE);
		holder.shopTitle.setText(getItem(position).getName());
		holder.shopDes.setText(activity.getString(R.string.str_dizhi)
				+ getItem(position).getAddress());
		if(StringUtils.isEmpty(getItem(position).getDistance())) {
			holder.distance.setVisibility(View.GONE);
		}
		else {
			holder.distance.setVisibility(View.VISIBLE);
			try {
				
				// Only the digits before the first decimal point are parsed. For example, "1530.7"
				// gives 1530, then 1530 / 100.0 = 15.3, which rounds to 15, and 15 / 10.0 = 1.5,
				// shown as "1.5km".
				int dist = Integer.parseInt(getItem(position).getDistance().split("\\.")[0]);
				double dis = (double)Math.round(dist / 100.0) / 10.0;
				holder.distance.setText(Double.toString(dis) + "km");
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	class ViewHolder {
		ImageView shopImg;
		TextView shopTitle, shopDes, time, distance;
	}

}
