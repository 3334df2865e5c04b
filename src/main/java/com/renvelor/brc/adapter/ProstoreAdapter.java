/*
 * Shows one prestore payment per row, with pay time and amount. The layout passed at construction
 * must contain the prestore_paytime and prestore_paymoney TextViews.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallevel.life.R;

import java.util.List;

public class ProstoreAdapter extends SimpleAdapter<ProstoreInfo> {

	public ProstoreAdapter(List<ProstoreInfo> data, Activity activity, int layoutId) {
		super(data, activity, layoutId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = makeView();
		}
		// Both fields are written on every call, so reused rows show the current item only.
		ProstoreInfo item = getItem(position);
		((TextView) convertView.findViewById(R.id.prestore_paytime)).setText(item.getpaytime());
		((TextView) convertView.findViewById(R.id.prestore_paymoney)).setText(item.getpaymoney());
		return convertView;
	}
}
