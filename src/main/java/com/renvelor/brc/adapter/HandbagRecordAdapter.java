/*
 * Shows one handbag payment per row in the layout given at construction, filling pay time, amount
 * and comment from the Handbag item. The layout must contain the handbag_paytime, handbag_paymoney
 * and handbag_paycomment TextViews.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvelor.brc.bean.Handbag;
import com.vallevel.life.R;

import java.util.List;

public class HandbagRecordAdapter extends SimpleAdapter<Handbag> {

	public HandbagRecordAdapter(List<Handbag> data, Activity activity, int layoutId) {
		super(data, activity, layoutId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when none is passed in for reuse. A reused row has all
			// three fields overwritten, so no stale text remains.
			convertView = makeView();
		}
		Handbag item = getItem(position);
		((TextView) convertView.findViewById(R.id.handbag_paytime)).setText(item.getPaytime());
		((TextView) convertView.findViewById(R.id.handbag_paymoney)).setText(item.getPaymoney());
		((TextView) convertView.findViewById(R.id.handbag_paycomment)).setText(item.getPaycomment());
		return convertView;
	}
}
