/*
 * Binds news items to rows with a title, image, pinned badge, update time and type label. Each
 * row's views are found once and cached in a ViewHolder tag. Each bind then sets the title color
 * from the read status, the image from the item's picture or a placeholder for its type, and the
 * badge visibility from the top flag.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.bean.News;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;

import java.util.List;

public class NewsListAdapter extends SimpleAdapter<News> {
	public NewsListAdapter(List<News> data, Activity context, int layoutResId) {
		super(data, context, layoutResId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = makeView();

			holder.newsStatus = (ImageView) convertView.findViewById(R.id.news_status);
			
			// 资讯图片
			holder.newsImg = (ImageView) convertView.findViewById(R.id.news_image);

			// 置顶
			holder.news_top = (Button) convertView.findViewById(R.id.news_top);
			// 标题
			holder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
			// 简述
			holder.newsIntro = (TextView) convertView.findViewById(R.id.news_intro);

			holder.newsTime = (TextView) convertView.findViewById(R.id.news_time);
			holder.newsFlag = (ImageView) convertView.findViewById(R.id.news_image_flag);

			// 类型
			holder.news_type = (TextView) convertView.findViewById(R.id.news_type);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Status "1" greys the title, and comparing from the literal side treats a null status as
		// not "1". Both branches set a color, so a recycled row never keeps the previous item's
		// shade.
		if("1".equals(getItem(position).getStatus())){
			holder.newsTitle.setTextColor(Color.parseColor("#999999"));
		}else{
			holder.newsTitle.setTextColor(Color.parseColor("#222222"));
		}
		
		// Without a picture, the type code picks a bundled placeholder; for example, type "3"
		// gives pic_remind. An unknown or missing type falls back to pic_bulletin, the same as
		// type "1".
		if (StringUtils.isEmpty(getItem(position).getPic())) {
			String type=getItem(position).getType();
			if("1".equals(type)){
				holder.newsImg.setImageResource(R.drawable.pic_bulletin);
			}else if("2".equals(type)){
				holder.newsImg.setImageResource(R.drawable.pic_classroom);
			}else if("3".equals(type)){
				holder.newsImg.setImageResource(R.drawable.pic_remind);
			}else if("4".equals(type)){
				holder.newsImg.setImageResource(R.drawable.pic_coming);
			}else if("5".equals(type)){
				holder.newsImg.setImageResource(R.drawable.pic_lost);
			}else{
				holder.newsImg.setImageResource(R.drawable.pic_bulletin);
			}
		} else {
			PhotoLoadUtil.loadImageView(getItem(position).getPic(), holder.newsImg);
		}
		
		// The pinned badge is shown only for isTop "1" and hidden otherwise, which resets it on
		// recycled rows.
		if ("1".equals(getItem(position).getIsTop())) {
			holder.news_top.setVisibility(View.VISIBLE);
		} else {
			holder.news_top.setVisibility(View.GONE);
		}
		
		holder.newsTitle.setText(getItem(position).getTitle());
		
		holder.newsTime.setText(getItem(position).getUptateTime());
		
		holder.news_type.setText(getItem(position).getClassName());
		
		return convertView;
	}

	static class ViewHolder {
		ImageView newsStatus;
		// 头图
		ImageView newsImg;
		Button news_top;
		TextView newsTitle;
		TextView newsIntro;
		TextView newsTime;
		ImageView newsFlag;
		// 类型标签
		TextView news_type;
	}
}
