/*
 * Binds rent and sale listings to list rows. Each new row comes from makeView, and its child views
 * are cached in a Holder tag so recycled rows skip the findViewById lookups. The price text
 * depends on the demand type: type 2 is a sale and shows in units of ten thousand with a 万 suffix,
 * and any other type shows as a monthly rent. Logos load through the shared AQuery instance, with
 * a default picture as the fallback.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.renvelor.brc.AppContext;
import com.renvelor.brc.bean.RentAndSale;
import com.vallevel.life.R;

import java.util.List;

public class RentAndSaleAdapter extends SimpleAdapter<RentAndSale> {

	public RentAndSaleAdapter(List<RentAndSale> data, Activity activity,
			int layoutId) {
		super(data, activity, layoutId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means there is no recycled row to reuse, so a new one is built and
		// its Holder is stored as the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = this.makeView();
			holder.demandTitle = (TextView) convertView
					.findViewById(R.id.item_realty_name);
			holder.housetype = (TextView) convertView
					.findViewById(R.id.tv_entrust_housetype);

			holder.housearea = (TextView) convertView
					.findViewById(R.id.tv_entrust_housearea);

			holder.housedecorate = (TextView) convertView
					.findViewById(R.id.tv_entrust_housedecorate);

			holder.housprice = (TextView) convertView
					.findViewById(R.id.tv_entrust_price);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		RentAndSale vo = this.getItem(position);

		// A null item leaves a recycled row showing the previous item's text.
		if (vo != null) {
			holder.demandTitle.setText(vo.getHouseTitle());// 标题
			holder.housetype.setText(vo.gethouseUnits());// 房型

			holder.housearea.setText(Double.toString(vo.getMeter())+"平米");// 面积

			holder.housedecorate.setText(vo.getDecorate());// 装修
			String price=Double.toString(vo.getPrice());
			if(vo.getDemandType()==2){//售房
				// The price is divided by ten thousand, for example 1500000.0 becomes 150.0 and
				// shows as "150.0万".
				Double p = vo.getPrice()/10000;
				price = Double.toString(p);
				holder.housprice.setText(Double.toString(p)+"万");// 价格
			}else{ //租房 
				holder.housprice.setText(price+"元/月");
			}

			// A logo URL of ten characters or fewer counts as absent, so the default picture is
			// set without a network load.
			if(vo.getLogoUrl() == null || vo.getLogoUrl().length() <= 10){
				holder.image.setImageResource(R.drawable.default_pic);
			}
			else {
				// The two true flags turn on memory and file caching, the 0 requests no target
				// width, and default_pic is the fallback image.
				holder.image.setVisibility(View.VISIBLE);
				((AQuery) AppContext.aq.id(holder.image)).image(vo.getLogoUrl(),true,true,0,R.drawable.default_pic);
			}
		}

		return convertView;
	}

	static class Holder {
		private TextView housedecorate, housearea, housprice, demandTitle,housetype;
		private ImageView image;
	}

}
