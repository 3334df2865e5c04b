/*
 * Binds each Customer to a row showing a name, content text and creation time. Rows are recycled:
 * a fresh view from makeView gets its three TextViews looked up once and stored as a ViewHolder
 * tag, and reused views take the holder from that tag.
 */
package com.renvelor.brc.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvelor.brc.bean.Customer;
import com.vallevel.life.R;

import java.util.List;

public class CustomerAdapter extends SimpleAdapter<Customer> {

	public CustomerAdapter(List<Customer> data, Activity activity, int i) {
		super(data, activity, i);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so the lookups run only here.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = makeView();
			holder.name = (TextView) convertView.findViewById(R.id.customer_name);
			holder.content = (TextView) convertView.findViewById(R.id.customer_content);
			holder.time = (TextView) convertView.findViewById(R.id.customer_time);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A reply row (isReply equal to 1) shows the representative's name; any other value shows
		// the customer's own name.
		if (1 == getItem(position).getIsReply()) {
			holder.name.setText(getItem(position).getRepresentativename());
		} else {
			holder.name.setText(getItem(position).getName());
		}
		holder.content.setText(getItem(position).getContent());
		holder.time.setText(getItem(position).getCreateTime());

		return convertView;
	}

	private class ViewHolder {
		TextView name;
		TextView content;
		TextView time;
	}

}
