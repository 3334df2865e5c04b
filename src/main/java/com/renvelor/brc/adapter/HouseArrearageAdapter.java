/*
 * Shows one arrearage entry per row, with project name, resource name and total fee. The layout
 * passed at construction must contain the arrearage_project, arrearage_resource and
 * arrearage_total TextViews.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallevel.life.R;

import java.util.List;

public class HouseArrearageAdapter extends SimpleAdapter<HouseArrearageInfo> {

	public HouseArrearageAdapter(List<HouseArrearageInfo> data, Activity activity, int layoutId) {
		super(data, activity, layoutId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = makeView();
		}
		// Every field is set on each call, so a recycled row never shows the previous entry's
		// values.
		HouseArrearageInfo item = getItem(position);
		((TextView) convertView.findViewById(R.id.arrearage_project)).setText(item.getprojectName());
		((TextView) convertView.findViewById(R.id.arrearage_resource)).setText(item.getresourceName());
		((TextView) convertView.findViewById(R.id.arrearage_total)).setText(item.gettotalFee());
		return convertView;
	}
}
