/*
 * Shows repair requests as list rows, putting localized labels before the project, content and
 * time. A status of "1" shows in red as still being handled, and any other value shows in the
 * normal item colour as handled. An isJudged value of "1" shows the star rating and hides the
 * no-appraisal text, and any other value does the reverse. Each branch sets every view it
 * controls, so a recycled row never carries over the previous row's state.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renvelor.brc.bean.Repair;
import com.vallevel.life.R;

import java.util.List;

public class RepairsListAdapter extends SimpleAdapter<Repair>
{

	public RepairsListAdapter(List<Repair> data, Activity activity, int layoutId)
	{
		super(data, activity, layoutId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = this.makeView();
			holder.newsTitle = (TextView) convertView.findViewById(R.id.groupon_title);
			// The groupon_old_price view holds the repair content text in this layout.
			holder.newsIntro = (TextView) convertView.findViewById(R.id.groupon_old_price);
			holder.newsTime = (TextView) convertView.findViewById(R.id.groupon_time);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.appraiseStatus = (TextView) convertView.findViewById(R.id.appraise_status);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.newsTitle.setText(activity.getString(R.string.str_baoxiuxiangmu) + getItem(position).getProject());
		holder.newsIntro.setText(activity.getString(R.string.str_baoxiuneirong) + getItem(position).getContent());
		holder.newsTime.setText(activity.getString(R.string.str_baoxiushijian) + getItem(position).getTime());
		// The status view is always made visible, and its text and colour are then set by one of
		// the two branches.
		holder.status.setVisibility(View.VISIBLE);
		// equals is called on the status value itself, so a null status throws here, and the same
		// holds for isJudged below.
		if (getItem(position).getStatus().equals("1"))
		{
			holder.status.setText(activity.getString(R.string.dealing));
			holder.status.setTextColor(activity.getResources().getColor(R.color.red));
		}
		else
		{
			holder.status.setText(activity.getString(R.string.dealed));
			holder.status.setTextColor(activity.getResources().getColor(R.color.item_content_color));
		}
		if (getItem(position).getIsJudged().equals("1"))
		{// isjudged为1，需要显示星级，不显示内容
			holder.ratingBar.setVisibility(View.VISIBLE);
			holder.appraiseStatus.setVisibility(View.GONE);
			int star = getItem(position).getStarNum();
			// The integer star count becomes the float rating, so only whole stars show.
			holder.ratingBar.setRating(star);
		}
		else
		{
			holder.appraiseStatus.setVisibility(View.VISIBLE);
			holder.appraiseStatus.setText(activity.getString(R.string.text_no_appraise));
			holder.appraiseStatus.setTextColor(activity.getResources().getColor(R.color.red));
			holder.ratingBar.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder
	{
		TextView newsTitle;
		TextView newsIntro;
		TextView newsTime;
		TextView status;
		TextView appraiseStatus;
		RatingBar ratingBar;
	}

}
