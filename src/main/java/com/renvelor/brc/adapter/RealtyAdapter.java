/*
 * Binds Realty items to rows with time, name, intro and an optional logo image, caching the child
 * views in a Holder tag.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.bean.Realty;
import com.vallevel.life.R;

import java.util.List;

public class RealtyAdapter extends SimpleAdapter<Realty> {

	public RealtyAdapter(List<Realty> data, Activity context, int layoutResId) {
		super(data, context, layoutResId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			holder = new Holder();
			convertView=makeView();
			holder.time=(TextView) convertView.findViewById(R.id.item_realty_time);
			holder.name=(TextView) convertView.findViewById(R.id.item_realty_name);
			holder.intro=(TextView) convertView.findViewById(R.id.item_realty_intro);
			holder.image=(ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		
		Realty vo=getItem(position);
		// A null item leaves the row as it was found, which for a recycled row means the earlier
		// item's text.
		if(vo!=null){
			holder.time.setText(vo.getTime());
			holder.name.setText(vo.getName());
			holder.intro.setText(vo.getIntro());
			// The logo is shown only when its URL is longer than 10 characters. A value of 10
			// characters or fewer, or null, hides the image view, and the visible branch restores
			// visibility on recycled rows.
			if(vo.getLogoUrl()!=null&&vo.getLogoUrl().length()>10){
				holder.image.setVisibility(View.VISIBLE);
				PhotoLoadUtil.loadImageView(vo.getLogoUrl(), holder.image);
			}else{
				holder.image.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * The fields are private but getView can still use them, because Java lets an enclosing class
	 * access a nested class's private members.
	 */
	static class Holder{
		private TextView time,name,intro;
		private ImageView image;
	}

}
