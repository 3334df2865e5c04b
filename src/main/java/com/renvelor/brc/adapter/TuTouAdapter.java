/*
 * Shows land-transfer Model entries as rows, where each row joins the title and content of the
 * first four DataItems with a full-width colon. Items 0 to 3 go, in order, to the location, notice
 * time, area and lowest price fields. New models are appended through addTuTouItem, which writes
 * to the caller's list.
 */
package com.renvelor.brc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvelor.brc.bean.DataItem;
import com.renvelor.brc.bean.Model;
import com.vallevel.life.R;

import java.util.ArrayList;

public class TuTouAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Model> models;

	public TuTouAdapter(Context context, ArrayList<Model> models) {
		this.context = context;
		this.models = models;
	}

	@Override
	public int getCount() {
		// A null models list would throw here, because the constructor accepts one without
		// checking it.
		return models.size();
	}

	@Override
	public Model getItem(int position) {
		return models.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing the parent with attachToRoot false applies the row's layout parameters
			// without adding the row to the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tutou_item, parent, false);
			holder.location = (TextView) convertView
					.findViewById(R.id.tutou_title);
			holder.noticeTime = (TextView) convertView
					.findViewById(R.id.tutou_time);
			holder.area = (TextView) convertView
					.findViewById(R.id.tutou_acreage);
			holder.lowestPrice = (TextView) convertView
					.findViewById(R.id.tutou_price);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every Model must hold at least four entries in its data item list, or get throws
		// IndexOutOfBoundsException. Each entry is cast to DataItem.
		holder.location.setText(((DataItem) getItem(position).getDataItemList().get(0)).getTitle()
				+ "："
				+ ((DataItem) getItem(position).getDataItemList().get(0)).getContent());
		holder.noticeTime.setText(((DataItem) getItem(position).getDataItemList().get(1)).getTitle()
				+ "："
				+ ((DataItem) getItem(position).getDataItemList().get(1)).getContent());
		holder.area.setText(((DataItem) getItem(position).getDataItemList().get(2)).getTitle()
				+ "："
				+ ((DataItem) getItem(position).getDataItemList().get(2)).getContent());
		holder.lowestPrice.setText(((DataItem) getItem(position).getDataItemList().get(3)).getTitle()
				+ "："
				+ ((DataItem) getItem(position).getDataItemList().get(3)).getContent()
				);
		return convertView;
	}

	class ViewHolder {
		TextView location, noticeTime, area, lowestPrice;
	}
	
	public void addTuTouItem(Model model) {
		// The adapter does not notify the list, so the new row appears only after a
		// notifyDataSetChanged call.
		this.models.add(model);
	}
}
