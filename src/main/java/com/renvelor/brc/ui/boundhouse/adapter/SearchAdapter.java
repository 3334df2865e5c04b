/*
 * Plain adapter that shows each SearchBean's name in a one-text row layout, using the position as
 * item id.
 */
package com.renvelor.brc.ui.boundhouse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvelor.brc.ui.boundhouse.bean.SearchBean;
import com.vallevel.life.R;

import java.util.ArrayList;

/**
 * 搜索结果列表：每行显示名称
 */
public class SearchAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SearchBean> items;

	public SearchAdapter(Context context, ArrayList<SearchBean> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public SearchBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without attaching to parent, since the ListView adds it; recycled rows only
			// get their text replaced.
			convertView = LayoutInflater.from(context).inflate(R.layout.slidebar_text_item_layout, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(getItem(position).getName());
		return convertView;
	}
}
