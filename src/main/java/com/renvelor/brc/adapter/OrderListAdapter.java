/*
 * Binds orders to rows of three labelled lines: a name, a contact number and a purchase time. Each
 * line is the order value appended to a label from string resources.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvelor.brc.bean.Order;
import com.vallevel.life.R;

import java.util.List;

public class OrderListAdapter extends SimpleAdapter<Order> {
	public OrderListAdapter(List<Order> data, Activity context, int layoutResId) {
		super(data, context, layoutResId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = makeView();

			holder.newsTitle = (TextView) convertView.findViewById(R.id.groupon_title);
			holder.newsIntro = (TextView) convertView.findViewById(R.id.groupon_old_price);
			holder.newsTime = (TextView) convertView.findViewById(R.id.groupon_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The bizCode "GroupBuying" picks the str_tuangoumingcheng label for the name line, and
		// any other code, including null, gets str_shangpinmingcheng.
		if("GroupBuying".equals(getItem(position).getBizCode())){
			holder.newsTitle.setText(activity.getString(R.string.str_tuangoumingcheng)+ getItem(position).getBuyName());
		}else{
			holder.newsTitle.setText(activity.getString(R.string.str_shangpinmingcheng)+ getItem(position).getBuyName());
		}
		// The views found under groupon_old_price and groupon_time carry the contact number and
		// purchase time, following the lookups above.
		holder.newsIntro.setText(activity.getString(R.string.str_lianxidianhua)+ getItem(position).getMobileNo());
		holder.newsTime.setText(activity.getString(R.string.str_goumaishijian)+ getItem(position).getTime());
		return convertView;
	}

	static class ViewHolder {
		TextView newsTitle;
		TextView newsIntro;
		TextView newsTime;
	}
}
