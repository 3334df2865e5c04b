/*
 * Binds HouseListInfo items to listing rows with a type badge, title, layout, area, decoration,
 * price and photo. Rows are recycled through a Holder tag, so getView resets visibility and text
 * for every item it binds. The targetType value decides the badge text and background, whether the
 * rent-mode label is shown and how the price is formatted.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsalin.community.utils.PhotoLoadUtil;
import com.renvelor.brc.util.StringUtils;
import com.vallevel.life.R;

import java.util.List;

public class HouseListInfoAdapter extends SimpleAdapter<HouseListInfo> {

    public HouseListInfoAdapter(List<HouseListInfo> data, Activity activity, int i) {
	super(data, activity, i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	Holder holder;
	if (convertView == null) {
	    holder = new Holder();
	    convertView = makeView();
	    holder.house_type_image = (TextView) convertView.findViewById(R.id.house_type);
	    holder.demandTitle = (TextView) convertView.findViewById(R.id.item_realty_name);
	    holder.housetype = (TextView) convertView.findViewById(R.id.tv_entrust_housetype);
	    holder.housearea = (TextView) convertView.findViewById(R.id.tv_entrust_housearea);
	    holder.housedecorate = (TextView) convertView.findViewById(R.id.tv_entrust_housedecorate);
	    holder.housprice = (TextView) convertView.findViewById(R.id.tv_entrust_price);
	    holder.image = (ImageView) convertView.findViewById(R.id.image);
	    holder.tv_rent_type = (TextView) convertView.findViewById(R.id.tv_rent_type);
	    convertView.setTag(holder);

	} else {
	    holder = (Holder) convertView.getTag();
	}

	HouseListInfo vo = getItem(position);
	if (vo != null) {
	    // Reset on every bind because a recycled row may have shown the rent-mode label for a
	    // rental.
	    holder.house_type_image.setVisibility(View.VISIBLE);
	    holder.tv_rent_type.setVisibility(View.GONE);
	    // "1", "2", "3" and "-1" each pick their own badge text and background. Only a rental
	    // ("3") shows the payment-mode label.
	    if (vo.getTargetType().equals("1")) {
		holder.house_type_image.setText("新房");
		holder.house_type_image.setBackgroundResource(R.drawable.ic_house_n);
	    } else if (vo.getTargetType().equals("2")) {
		holder.house_type_image.setText("二手");
		holder.house_type_image.setBackgroundResource(R.drawable.ic_house_e);

	    } else if (vo.getTargetType().equals("3")) {
		holder.house_type_image.setText("出租");
		holder.house_type_image.setBackgroundResource(R.drawable.ic_house_c);

		holder.tv_rent_type.setVisibility(View.VISIBLE);
		holder.tv_rent_type.setText(vo.getPaymentModeStr());
	    } else if (vo.getTargetType().equals("-1")) {
		holder.house_type_image.setText("求租/售");
		holder.house_type_image.setBackgroundResource(R.drawable.blue_rectangle);

	    }
	    holder.demandTitle.setText(vo.getHouseTitle());

	    holder.housetype.setText(vo.getHouseUnits());
	    // The area is shown with a square-metre suffix, so "89" becomes "89平米".
	    holder.housearea.setText(vo.getMeter() + "平米");
	    holder.housedecorate.setText(vo.getDecorate());
	    String price = vo.getPrice();
	    // Sale prices are shown in units of ten thousand: "1500000" gives "¥150.0万"; one that is
	    // not a number is shown as given. Rentals show the raw monthly figure, e.g. "¥2500元/月".
	    if (StringUtils.isEmpty(price)) {
		holder.housprice.setText("");
	    } else if (!vo.getTargetType().equals("3")) {
		try {
		    holder.housprice
		    .setText("¥" + Double.toString(Double.parseDouble(price) / 10000) + "万");
		} catch (NumberFormatException e) {
		    holder.housprice.setText(price);
		}
	    } else {
		holder.housprice.setText("¥" + price + "元/月");
	    }

	    // Only image paths longer than ten characters are loaded. Null or shorter values get the
	    // default picture directly.
	    if (vo.getHouseHeadPic() != null && vo.getHouseHeadPic().length() > 10) {
		holder.image.setVisibility(View.VISIBLE);
		PhotoLoadUtil.loadImageView(vo.getHouseHeadPic(), holder.image,
			R.drawable.default_pic);
	    } else {
		holder.image.setImageResource(R.drawable.default_pic);
	    }

	}
	return convertView;
    }

    static class Holder {
	private TextView demandTitle;
	private TextView housearea;
	private TextView housedecorate;
	private ImageView image;
	private TextView housetype;
	private TextView housprice;
	private TextView house_type_image;
	private TextView tv_rent_type;
    }

}
