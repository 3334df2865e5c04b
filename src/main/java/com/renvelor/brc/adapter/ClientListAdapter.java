/*
 * Fills list rows for CustomerRep records. Each row shows an optional photo, then the name, intro
 * and mobile number, each after a string-resource prefix. Item lookup and the row view come from
 * the generic SimpleAdapter base. Row views are reused through a ViewHolder in the row tag.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.bean.CustomerRep;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;

import java.util.List;

public class ClientListAdapter extends SimpleAdapter<CustomerRep> {
	

	public ClientListAdapter(List<CustomerRep> data, Activity activity,
			int layoutId) {
		super(data, activity, layoutId);
	}

	/**
	 * getItem(position) returns a CustomerRep directly, so no cast is needed. The holder fields
	 * are filled once, when makeView supplies a new row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = makeView();
			holder.newsImg = (ImageView) convertView.findViewById(R.id.news_image);
			holder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
			holder.newsIntro = (TextView) convertView.findViewById(R.id.news_intro);
			holder.newsTime = (TextView) convertView.findViewById(R.id.news_time);
			holder.newsFlag = (ImageView) convertView.findViewById(R.id.news_image_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty photo hides the image instead of loading it. A non-empty photo sets the image
		// back to visible.
		if (StringUtils.isEmpty(getItem(position).getPhoto())) {
			holder.newsImg.setVisibility(View.GONE);
		} else {
			holder.newsImg.setVisibility(View.VISIBLE);
			PhotoLoadUtil.loadImageView(getItem(position).getPhoto(), holder.newsImg);
		}
			// The flag image is hidden on every row, whatever the record holds.
			holder.newsFlag.setVisibility(View.GONE);
		// The text is built by plain concatenation, so a null name shows as the word "null" after
		// the prefix.
		holder.newsTitle.setText(activity.getString(R.string.str_xingming) + getItem(position).getName());
		holder.newsIntro.setText(activity.getString(R.string.str_jianjie) + getItem(position).getIntro());
		holder.newsTime.setText(activity.getString(R.string.str_shouji) + getItem(position).getMobileNo());
		return convertView;
	}

	static class ViewHolder {
		ImageView newsImg;
		TextView newsTitle;
		ImageView newsFlag;
		TextView newsIntro;
		TextView newsTime;
	}

}
